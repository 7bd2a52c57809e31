/*
 * Runs the jobs of CoherencyTesting and InspectionToApplication through their main methods on data
 * files written in a temporary folder. The build sets CTR_VERSION_MAJOR to 4 and
 * CTR_VERSION_MINOR to 1.
 */
package fr.m2m.capture.testing.coherency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class CoherencyTestingTest {
	/**
	 * Folder settings in the order runCoherencyTesting assigns them by position: candidate source,
	 * temporary folder, reference source, then the report file.
	 */
	private static final String[] FOLDER_PROPERTIES = {"CAPTURE_TESTING_SRC", "CAPTURE_TESTING_TMPFOLDER", "CAPTURE_TESTING_REF_SRC", "CAPTURE_TESTING_REPORT_DST"};

	/**
	 * JUnit gives each test, and each parameter of a parameterized test, a fresh empty folder, so
	 * data files from one run never reach another.
	 */
	@TempDir
	File dir;

	/**
	 * Writes the root file of data file "<name>.<extension>" in folder/version.
	 */
	private void write(String folder, String version, String name, String extension, String xml) throws IOException {
		// For example, write("ref", "4.1", "same", "app", xml) creates
		// dir/ref/4.1/same.app/same.xml, the same layout as a data file folder "<name><extension>"
		// holding "<name>.xml".
		FileUtils.writeStringToFile(new File(dir, folder + "/" + version + "/" + name + "." + extension + "/" + name + ".xml"), xml, StandardCharsets.UTF_8);
	}

	private String read(String path) throws IOException {
		return FileUtils.readFileToString(new File(dir, path), StandardCharsets.UTF_8);
	}

	/**
	 * Sets the folder properties, in the order of FOLDER_PROPERTIES, to the given folders under dir,
	 * clears the others, then runs main and waits for it on the Swing thread.
	 */
	private void runCoherencyTesting(String type, String... folders) throws Exception {
		// System properties are shared by the whole JVM, so every run sets all of them again
		// rather than relying on what an earlier test left.
		System.setProperty("CAPTURE_TESTING_TYPE", type);
		for (int i = 0; i < FOLDER_PROPERTIES.length; i++) {
			// Folders past the number given clear their property; createsStampedReference passes
			// two, so no reference or report setting is left over from another test.
			if (i < folders.length)
				System.setProperty(FOLDER_PROPERTIES[i], new File(dir, folders[i]).getPath());
			else
				System.clearProperty(FOLDER_PROPERTIES[i]);
		}
		CoherencyTesting.main(new String[0]);
		// An empty task run with invokeAndWait returns only after every event already queued on
		// the Swing thread has run, so the files are complete before the assertions read them.
		SwingUtilities.invokeAndWait(() -> { });
	}

	@Test
	void convertsInspectionsToApplications() throws IOException {
		write("acqs", "4.1", "x", "acq", "<inspection><gain>5</gain></inspection>");
		System.setProperty("CAPTURE_TESTING_SRC", new File(dir, "acqs").getPath());
		System.setProperty("CAPTURE_TESTING_DST", new File(dir, "apps").getPath());

		InspectionToApplication.main(new String[0]);

		// The application keeps the version folder and the name of the inspection, and its root
		// file keeps the same content.
		assertEquals("<inspection><gain>5</gain></inspection>", read("apps/4.1/x.app/x.xml"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"app", "acq"})
	void createsStampedReference(String type) throws Exception {
		// No reference folder is set for this run, so the candidate is only saved into the
		// temporary folder.
		write("src", "4.1", "a", type, "<model><value>1</value></model>");

		runCoherencyTesting(type, "src", "tmp");

		String saved = read("tmp/4.1/a." + type + "/a.xml");
		assertTrue(saved.contains("<value>1</value>"), saved);
		// The saved copy keeps the original content and gains the two stamp elements.
		assertTrue(saved.contains("<softwareDate>") && saved.contains("<softwareVersion>"), saved);
	}

	/**
	 * The reference of "same" has other softwareDate and softwareVersion values, which are skipped;
	 * version 4.2 is newer than 4.1 and is not read.
	 */
	@ParameterizedTest
	@ValueSource(strings = {"app", "acq"})
	void comparesCandidatesUpToVersion(String type) throws Exception {
		write("ref", "3.7", "same", type, "<model><softwareDate>2000</softwareDate><softwareVersion>0</softwareVersion><value>1</value></model>");
		write("ref", "4.1", "changed", type, "<model><value>1</value></model>");
		write("ref", "4.1", "gone", type, "<model/>");
		write("cand", "3.7", "same", type, "<model><value>1</value></model>");
		write("cand", "4.1", "changed", type, "<model><value>2</value></model>");
		write("cand", "4.1", "new", type, "<model/>");
		write("cand", "4.2", "later", type, "<model/>");

		// The report path names a file; its missing parent folder "out" is created when the report
		// is opened.
		runCoherencyTesting(type, "cand", "tmp", "ref", "out/report.txt");

		String report = read("out/report.txt");
		// The header shows the type in upper case.
		assertTrue(report.contains("Type: " + type.toUpperCase()), report);
		// IDENTICAL and DIFFERENT lines name the version folder and the data file folder, joined
		// here by a backslash.
		assertTrue(report.contains("IDENTICAL 3.7\\same." + type), report);
		assertTrue(report.contains("DIFFERENT 4.1\\changed." + type), report);
		// The XMLUnit description of each difference is printed on an indented line after its
		// DIFFERENT line.
		assertTrue(report.contains("Expected text value '1' but was '2'"), report);
		// ADDED and REMOVED lines give canonical paths, from the candidate side for added files
		// and from the reference side for removed ones.
		assertTrue(report.contains("ADDED " + new File(dir, "cand/4.1/new." + type).getCanonicalPath()), report);
		assertTrue(report.contains("REMOVED " + new File(dir, "ref/4.1/gone." + type).getCanonicalPath()), report);
		assertFalse(report.contains("later"), report);
		// The footer lists the counts in the fixed order IDENTICAL, DIFFERENT, CORRUPTED, ADDED,
		// REMOVED, each shown even when it is zero.
		assertTrue(report.contains("IDENTICAL: 1\nDIFFERENT: 1\nCORRUPTED: 0\nADDED: 1\nREMOVED: 1"), report);
	}

	@ParameterizedTest
	@ValueSource(strings = {"app", "acq"})
	void reportsCorruptedCandidateAndGoesOn(String type) throws Exception {
		write("ref", "4.1", "a", type, "<model/>");
		write("ref", "4.1", "b", type, "<model/>");
		// The unclosed element makes this root file malformed XML.
		write("cand", "4.1", "a", type, "<model>");
		write("cand", "4.1", "b", type, "<model/>");

		runCoherencyTesting(type, "cand", "tmp", "ref", "out/report.txt");

		String report = read("out/report.txt");
		// A corrupted candidate is reported by its data file name only, without the version
		// folder.
		assertTrue(report.contains("CORRUPTED a." + type), report);
		assertTrue(report.contains("IDENTICAL 4.1\\b." + type), report);
		// After the corrupted candidate is reported, reference a is still counted as REMOVED, and
		// the run goes on to compare b.
		assertTrue(report.contains("REMOVED " + new File(dir, "ref/4.1/a." + type).getCanonicalPath()), report);
		assertTrue(report.contains("IDENTICAL: 1\nDIFFERENT: 0\nCORRUPTED: 1\nADDED: 0\nREMOVED: 1"), report);
	}
}
