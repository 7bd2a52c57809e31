/*
 * Writes the plain-text report of a comparison run: a header, one status line per data file
 * (IDENTICAL, DIFFERENT, CORRUPTED, ADDED or REMOVED) and a footer with the total time and the
 * count of each status. Root files are compared with XMLUnit, leaving out whitespace and the
 * elements named in tagToSkip. No checked exception escapes, since the callers only catch
 * RuntimeException.
 */
package fr.m2m.capture.testing.common;

import fr.cea.impact.core.LogSettings;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.xmlunit.builder.DiffBuilder;
import org.xmlunit.builder.Input;
import org.xmlunit.diff.Diff;
import org.xmlunit.diff.Difference;

public class ReportGenerator {
	private static final String[] STATUSES = {"IDENTICAL", "DIFFERENT", "CORRUPTED", "ADDED", "REMOVED"};
	private final PrintWriter writer;
	private final List<String> tagToSkip;
	private final Map<String, Integer> statusCounts = new HashMap<>();

	/**
	 * Opens the report file, making its missing parent folders.
	 */
	public ReportGenerator(File report, String[] tagToSkip) {
		this.tagToSkip = Arrays.asList(tagToSkip);
		try {
			FileUtils.forceMkdirParent(report);
			this.writer = new PrintWriter(report, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void writeHeader(String title, long dateTime, String type) {
		writer.println(title);
		writer.println("Date: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(dateTime)));
		writer.println("Type: " + type);
		writer.println();
	}

	/**
	 * Stops chrono once both files are compared, then writes IDENTICAL or DIFFERENT with every
	 * difference found. An unreadable file throws an unchecked XMLUnitException.
	 */
	public void compareAndWriteStatus(File refRootFile, File checkRootFile, LogSettings.Chrono chrono, String label) {
		Diff diff = DiffBuilder.compare(Input.fromFile(refRootFile))
				.withTest(Input.fromFile(checkRootFile))
				.ignoreWhitespace()
				.withNodeFilter(node -> !tagToSkip.contains(node.getNodeName()))
				.checkForSimilar()
				.build();
		chrono.stop();
		writeStatus(diff.hasDifferences() ? "DIFFERENT" : "IDENTICAL", label + " (" + chrono.getDeltaMs() + " ms)");
		for (Difference difference : diff.getDifferences())
			writer.println("\t" + difference);
	}

	public void writeCorruptedFile(Exception e, String name, LogSettings.Chrono chrono) {
		writeStatus("CORRUPTED", name + " (" + chrono.getDeltaMs() + " ms): " + e.getMessage());
	}

	public void writeAddedFile(String path, double value) {
		writeStatus("ADDED", path + " " + value);
	}

	public void writeRemovedFile(String path) {
		writeStatus("REMOVED", path);
	}

	/**
	 * Writes the total time and the count of each status, then closes the report.
	 */
	public void writeFooter(long totalMs) {
		writer.println();
		writer.println("Total: " + totalMs + " ms");
		for (String status : STATUSES)
			writer.println(status + ": " + statusCounts.getOrDefault(status, 0));
		writer.close();
	}

	private void writeStatus(String status, String line) {
		statusCounts.merge(status, 1, Integer::sum);
		writer.println(status + " " + line);
	}
}
