/*
 * The kinds of data file a test runs on, each with the value that CAPTURE_TESTING_TYPE takes for
 * it.
 */
package fr.m2m.capture.testing.gui.enumcapturetest;

public enum EnumTestType {
	APP("app"),
	ACQ("acq");

	private final String value;

	EnumTestType(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	/**
	 * Any value that names no type throws IllegalArgumentException.
	 */
	public static EnumTestType fromValue(String value) {
		for (EnumTestType enumTestType : values()) {
			if (enumTestType.value.equals(value))
				return enumTestType;
		}
		throw new IllegalArgumentException("Unknown test type: " + value);
	}
}
