/*
 * Stand-in for the acquisition software's logging settings: prints to standard output and times
 * work with a chrono.
 */
package fr.cea.impact.core;

public class LogSettings {

	public static void printLn(String message) {
		System.out.println(message);
	}

	public static class Chrono {
		private long startMs;
		private long stopMs;

		public void start() {
			startMs = System.currentTimeMillis();
		}

		public void stop() {
			stopMs = System.currentTimeMillis();
		}

		/**
		 * Milliseconds from the last start to the last stop.
		 */
		public long getDeltaMs() {
			return stopMs - startMs;
		}
	}
}
