/*
 * Runs a regression check on stored application (APP) or acquisition (ACQ) data files. It runs in
 * one of two modes, chosen from JVM system properties. In reference mode, every file under the
 * source is loaded through the shared ImpactModelFacade and saved again under the destination
 * folder. In comparison mode, reference and candidate files are taken from version-named
 * subfolders up to a given version. Each candidate is reloaded and saved the same way, then
 * matched by root-folder name to a reference and compared by ReportGenerator. Unmatched candidates
 * are reported as added and unmatched references as removed.
 */
package fr.m2m.capture.testing.coherency;

import fr.cea.impact.core.AppPropertiesManager;
import fr.cea.impact.core.IAppProperties;
import fr.cea.impact.core.ImpactModelFacade;
import fr.cea.impact.core.LogSettings;
import fr.cea.impact.core.utils.io.AImpactDataFile;
import fr.cea.impact.core.utils.io.ApplicationImpactDataFile;
import fr.cea.impact.core.utils.io.ApplicationImpactDataFileController;
import fr.cea.impact.core.utils.io.InspectionImpactDataFile;
import fr.cea.impact.core.utils.io.InspectionImpactDataFileController;
import fr.cea.impact.presenter.tools.HALHelper;
import fr.m2m.capture.properties.IAutoProperty;
import fr.m2m.capture.testing.common.ReportGenerator;
import fr.m2m.capture.testing.gui.enumcapturetest.EnumTestType;
import fr.m2m.hal.CaptureHalApiProvider;
import fr.m2m.hal.IHAL;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.resources.LangManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

public class CoherencyTesting {

	/**
	 * Picks the APP or ACQ branch in main; any other value makes main exit the process with status
	 * -1.
	 */
	private final EnumTestType enumTestType;
	private final File source;
	/**
	 * Null in reference mode; the comparison methods pass it to ReportGenerator as the report
	 * target.
	 */
	private File reportDestination; // coherency
	private final File referenceSource; // coherency
	/**
	 * Built once by getFacade and reused for every file, so it carries the model loaded by
	 * loadModel until save writes it out.
	 */
	private ImpactModelFacade impactModelFacade_Gekko;
	private final String[] tagToSkip;
	private final File destinationFolder;
	/**
	 * Stays 0 unless a report destination is given, and is then the construction time in
	 * milliseconds used as the report header timestamp.
	 */
	private long testDateTime;

	public CoherencyTesting(EnumTestType enumTestType, File source, File destination) {
		this(enumTestType, source, null, null, destination);
	}

	/**
	 * Passing a null reportDestination leaves testDateTime at 0; the facade is built here rather
	 * than on first use, so setup failures surface at construction.
	 */
	public CoherencyTesting(EnumTestType enumTestType, File source, File reportDestination, File referenceSource, File destinationFolder) {
		this.enumTestType = enumTestType;
		this.source = source;
		this.reportDestination = null;
		if (reportDestination != null){
			this.testDateTime = System.currentTimeMillis();
			this.reportDestination = reportDestination;
		}
		this.referenceSource = referenceSource;
		this.destinationFolder = destinationFolder;
		// Handed unchanged to every ReportGenerator created by the comparison methods.
		this.tagToSkip = new String[]{"softwareDate", "softwareVersion"};
		getFacade();
	}

	/**
	 * Defers all work to the Swing event thread; the private main below reads its whole
	 * configuration from system properties and environment variables, not from args.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				CoherencyTesting.main();
			}
		});
	}

	private static void main() {
		String type = System.getProperty("CAPTURE_TESTING_TYPE");
		String src = System.getProperty("CAPTURE_TESTING_SRC");
		String reportDst = System.getProperty("CAPTURE_TESTING_REPORT_DST");
		String refSrc = System.getProperty("CAPTURE_TESTING_REF_SRC");
		String dst = System.getProperty("CAPTURE_TESTING_TMPFOLDER");
		String majorVersionIndex = System.getenv("CTR_VERSION_MAJOR");
		String minorVersionIndex = System.getenv("CTR_VERSION_MINOR");

		// Type, source and temporary folder are always required; without them nothing runs.
		if (type == null || src == null || dst == null) {
			System.err.println("Wrong usage");
			return;
		}

		EnumTestType enumTestType = EnumTestType.fromValue(type);
		File source = new File(src);

		if (!source.exists()){
			System.err.println("Source doesn't exist");
			return;
		}
		File tmpDestination = new File(dst);

		if (!tmpDestination.exists())
			tmpDestination.mkdir();

		// Reference mode needs both report and reference paths to be absent, and comparison mode
		// needs both present; giving only one of them matches neither branch and main ends without
		// output.
		if (reportDst == null && refSrc == null){
			CoherencyTesting coherencyTesting = new CoherencyTesting(enumTestType, source, tmpDestination);
			List<ApplicationImpactDataFile> apps;
			List<InspectionImpactDataFile> acqs;
			switch (coherencyTesting.getEnumTestType()){
				case APP:
					apps = ApplicationImpactDataFileController.getSingleton().getApplicationImpactDataFiles(coherencyTesting.getSource());
					coherencyTesting.createApplicationsReference(apps);
					break;
				case ACQ:
					acqs = InspectionImpactDataFileController.getSingleton().getInspectionImpactDataFiles(coherencyTesting.getSource());
					coherencyTesting.createInspectionsReference(acqs);
					break;
				default:
					System.exit(-1);
					break;
			}

			System.out.println("creation over");
		}
		else if (type != null && src != null && reportDst != null && refSrc != null && dst != null) {
			File reportDestination = new File(reportDst);
			File referenceSource = new File(refSrc);
			CoherencyTesting coherencyTesting = new CoherencyTesting(enumTestType, source, reportDestination, referenceSource, tmpDestination);
			List<File> appsRef;
			List<File> acqsRef;
			List<File> appsToCheck;
			List<File> acqsToCheck;

			switch (coherencyTesting.getEnumTestType()){
				case APP:
					// CTR_VERSION_MAJOR and CTR_VERSION_MINOR must be set to integers here;
					// Integer.parseInt throws NumberFormatException on null or non-numeric values.
					appsRef = getApplicationImpactDataFiles(coherencyTesting.getReferenceSource(), Integer.parseInt(majorVersionIndex), Integer.parseInt(minorVersionIndex));
					appsToCheck = getApplicationImpactDataFiles(coherencyTesting.getSource(), Integer.parseInt(majorVersionIndex), Integer.parseInt(minorVersionIndex));
					coherencyTesting.runApplicationsComparison(appsRef, appsToCheck);
					break;
				case ACQ:
					acqsRef = getInspectionImpactDataFiles(coherencyTesting.getReferenceSource(), Integer.parseInt(majorVersionIndex), Integer.parseInt(minorVersionIndex));
					acqsToCheck = getInspectionImpactDataFiles(coherencyTesting.getSource(), Integer.parseInt(majorVersionIndex), Integer.parseInt(minorVersionIndex));
					coherencyTesting.runInspectionsComparison(acqsRef, acqsToCheck);
					break;
				default:
					System.exit(-1);
					break;
			}

			System.out.println("comparison over");
		}
	}

	/**
	 * Every entry directly under source must be a folder named like "major.minor", and source must
	 * be a directory, since listFiles returns null otherwise. A folder is kept when its version is
	 * not newer than majorNb.minorNb: with 4.1, "3.7" is kept because 3 < 4, "4.1" is kept, and
	 * "4.2" is dropped. A non-numeric name throws NumberFormatException.
	 */
	private static List<File> getApplicationImpactDataFiles(File source, int majorNb, int minorNb) {
		ArrayList<File> appFiles = new ArrayList<>();

		for (File appsByVersion : source.listFiles()) {
			String versionStr = appsByVersion.getName();
			String[] versionNb = versionStr.split("\\.");

			// The minor part is only read when the majors are equal, so a folder named "3" passes
			// without a dot, while "4" with major 4 throws ArrayIndexOutOfBoundsException.
			if (Integer.parseInt(versionNb[0]) < majorNb || (Integer.parseInt(versionNb[0]) == majorNb && Integer.parseInt(versionNb[1]) <= minorNb) )
				for (ApplicationImpactDataFile aidf : ApplicationImpactDataFileController.getSingleton().getApplicationImpactDataFiles(appsByVersion)) {
					try {
						// Canonical paths let later lookups and the report label work from the
						// real root folder; an IOException aborts the whole listing.
						appFiles.add(new File(aidf.getRootFolder().getCanonicalPath()));
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
		}

		return appFiles;
	}

	/**
	 * Same version filter and path collection as getApplicationImpactDataFiles, applied to
	 * inspection files.
	 */
	private static List<File> getInspectionImpactDataFiles(File source, int majorNb, int minorNb) {
		ArrayList<File> acqFiles = new ArrayList<>();

		for (File acqsByVersion : source.listFiles()) {
			String versionStr = acqsByVersion.getName();
			String[] versionNb = versionStr.split("\\.");

			if (Integer.parseInt(versionNb[0]) < majorNb || (Integer.parseInt(versionNb[0]) == majorNb && Integer.parseInt(versionNb[1]) <= minorNb) )
				for (InspectionImpactDataFile iidf : InspectionImpactDataFileController.getSingleton().getInspectionImpactDataFiles(acqsByVersion)) {
					try {
						acqFiles.add(new File(iidf.getRootFolder().getCanonicalPath()));
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
		}

		return acqFiles;
	}

	/**
	 * Each app is written to destinationFolder under the same relative subfolder it had under
	 * source, which forms the reference tree for a later comparison run.
	 */
	private void createApplicationsReference(List<ApplicationImpactDataFile> apps) {
		for (ApplicationImpactDataFile app : apps) {

			System.out.println("creating reference app < " + app.getRootFolder().getName() + " >");

			loadAndSaveFromDbRef(app, getDestinationFolder());
			System.out.println("----");
		}
	}

	private ApplicationImpactDataFile getApplicationImpactDataFileFrom(File file) {
		return ApplicationImpactDataFileController.getSingleton().getImpactDataFileFrom(file);
	}

	private String getApplicationNameFrom(File file) {
		return getApplicationImpactDataFileFrom(file).getRootFolder().getName();
	}

	/**
	 * Consumes both lists. Matched pairs are removed as they are compared, so afterwards
	 * appsToCheck holds candidates with no same-named reference and appsRef holds references no
	 * candidate matched. Both lists must support Iterator.remove, which the ArrayLists built by
	 * getApplicationImpactDataFiles do.
	 */
	private void runApplicationsComparison(List<File> appsRef, List<File> appsToCheck) {
		ReportGenerator report = new ReportGenerator(reportDestination, getTagToSkip());
		LogSettings.Chrono chronoTotal = new LogSettings.Chrono();
		LogSettings.Chrono chrono = new LogSettings.Chrono();
		Iterator<File> appsRefIterator = appsRef.iterator();
		Iterator<File> appsToCheckIterator = appsToCheck.iterator();

		//------------------------------------------------------
		// Report header
		//------------------------------------------------------
		report.writeHeader("Coherency_Application", testDateTime, getEnumTestType().value().toUpperCase());

		//------------------------------------------------------
		// Files comparison to generated one
		//------------------------------------------------------
		chronoTotal.start();

		// Each candidate is regenerated with the current code before comparison, so the report
		// reflects what loading and saving produce now, not the stored file as-is.
		while (appsToCheckIterator.hasNext()){
			File app = appsToCheckIterator.next();
			String rootFolderToCheckName = getApplicationNameFrom(app);

			System.out.println("creating new model app < " + rootFolderToCheckName + " >");

			chrono.start();
			try {
				ApplicationImpactDataFile impactDataFileToCheck =
						new ApplicationImpactDataFile(
								loadAndSaveFromDbRef(getApplicationImpactDataFileFrom(app), getDestinationFolder()));

				// A fresh iterator on every pass, because earlier matches have removed entries
				// from appsRef.
				appsRefIterator = appsRef.iterator();
				while (appsRefIterator.hasNext()) {
					File impactDataFileRef = appsRefIterator.next();
					String rootFolderRefName = getApplicationNameFrom(impactDataFileRef);
					// Only the first reference whose root-folder name equals the candidate's is
					// used; later duplicates stay in appsRef and end up reported as removed.
					if (rootFolderRefName.equals(rootFolderToCheckName)) {// make a test only with identical files names

						System.out.println("comparing with reference new model app < " + rootFolderToCheckName + " >");

						// The label is the reference's parent folder name and file name joined by
						// a backslash, for example "4.1\name" for a reference under the 4.1
						// version folder.
						report.compareAndWriteStatus(getApplicationImpactDataFileFrom(impactDataFileRef).getRootFile(),
								impactDataFileToCheck.getRootFile(),
								chrono,
								impactDataFileRef.getParentFile().getName() + "\\" + impactDataFileRef.getName());

						System.out.println("----");

						// Removing both entries keeps a matched pair out of the added and removed
						// lists written at the end.
						appsToCheckIterator.remove();
						appsRefIterator.remove();
						break;
					}
				}
			} catch (RuntimeException e) {
				// Any RuntimeException from loading, saving or comparing lands here, including
				// wrapped IOExceptions and a bad path substring in loadAndSaveFromDbRef. The file
				// is then reported as corrupted with the time spent so far.
				chrono.stop();
				report.writeCorruptedFile(e, rootFolderToCheckName, chrono);
				appsToCheckIterator.remove();
			}
		}
		chronoTotal.stop();

		//------------------------------------------------------
		// Report conclusions
		//------------------------------------------------------
		for (File app : appsToCheck)
			report.writeAddedFile(app.toString(), 0.0);

		// What is left in each list after the loop is reported: candidates as added, with 0.0
		// passed as the value, and references as removed.
		for (File app : appsRef)
			report.writeRemovedFile(app.toString());

		report.writeFooter(chronoTotal.getDeltaMs());
	}

	/**
	 * Inspection counterpart of createApplicationsReference, using the same destination layout.
	 */
	private void createInspectionsReference(List<InspectionImpactDataFile> acqs) {
		for (InspectionImpactDataFile acq : acqs) {

			System.out.println("creating reference acq < " + acq.getRootFolder().getName() + " >");

			loadAndSaveFromDbRef(acq, getDestinationFolder());
			System.out.println("----");
		}
	}

	private InspectionImpactDataFile getInspectionImpactDataFileFrom(File file) {
		return InspectionImpactDataFileController.getSingleton().getImpactDataFileFrom(file);
	}

	private String getInspectionNameFrom(File file) {
		return getInspectionImpactDataFileFrom(file).getRootFolder().getName();
	}

	/**
	 * Same matching, removal and reporting flow as runApplicationsComparison, applied to
	 * inspection files, with its own report title.
	 */
	private void runInspectionsComparison(List<File> acqsRef, List<File> acqsToCheck) {
		ReportGenerator report = new ReportGenerator(reportDestination, getTagToSkip());
		LogSettings.Chrono chronoTotal = new LogSettings.Chrono();
		LogSettings.Chrono chrono = new LogSettings.Chrono();
		Iterator<File> acqsRefIterator = acqsRef.iterator();
		Iterator<File> acqsToCheckIterator = acqsToCheck.iterator();

		//------------------------------------------------------
		// Report header
		//------------------------------------------------------
		report.writeHeader("Coherency_Acquisition", testDateTime, getEnumTestType().value().toUpperCase());

		//------------------------------------------------------
		// Files comparison to generated one
		//------------------------------------------------------
		chronoTotal.start();

		while (acqsToCheckIterator.hasNext()){
			File acq = acqsToCheckIterator.next();
			String rootFolderToCheckName = getInspectionNameFrom(acq);

			System.out.println("creating new model acq < " + rootFolderToCheckName + " >");

			chrono.start();
			try {
				InspectionImpactDataFile impactDataFileToCheck =
						new InspectionImpactDataFile(
								loadAndSaveFromDbRef(getInspectionImpactDataFileFrom(acq), getDestinationFolder()));

				acqsRefIterator = acqsRef.iterator();
				while (acqsRefIterator.hasNext()) {
					File impactDataFileRef = acqsRefIterator.next();
					String rootFolderRefName = getInspectionNameFrom(impactDataFileRef);
					if (rootFolderRefName.equals(rootFolderToCheckName)) {// make a test only with identical files names

						System.out.println("comparing with reference new model acq < " + rootFolderToCheckName + " >");

						report.compareAndWriteStatus(getInspectionImpactDataFileFrom(impactDataFileRef).getRootFile(),
								impactDataFileToCheck.getRootFile(),
								chrono,
								impactDataFileRef.getParentFile().getName() + "\\" + impactDataFileRef.getName());

						System.out.println("----");

						acqsRefIterator.remove();
						acqsToCheckIterator.remove();
						break;
					}
				}
			} catch (RuntimeException e) {
				chrono.stop();
				report.writeCorruptedFile(e, rootFolderToCheckName, chrono);
				acqsToCheckIterator.remove();
			}
		}
		chronoTotal.stop();

		//------------------------------------------------------
		// Report conclusions
		//------------------------------------------------------
		for (File acq : acqsToCheck)
			report.writeAddedFile(acq.toString(), 0.0);

		for (File acq : acqsRef)
			report.writeRemovedFile(acq.toString());

		report.writeFooter(chronoTotal.getDeltaMs());
	}

	/**
	 * getDbRefTestNameFor gives the root folder's path relative to source, and the prefix before
	 * the first occurrence of the undecorated name becomes the output subfolder. For example,
	 * relative "4.1/foo.ext" with undecorated name "foo" gives "4.1/". If the name does not occur,
	 * indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
	 */
	private File loadAndSaveFromDbRef(AImpactDataFile<?> file, File destination) {
		String name = getDbRefTestNameFor(file);
		return loadAndSave(file, new File(destination, name.substring(0, name.indexOf(file.getNameWithoutDecoration()))));
	}

	/**
	 * Only one folder level is created; the parent must already exist, which main ensures for the
	 * top destination folder.
	 */
	private File loadAndSave(AImpactDataFile<?> file, File destination) {
		if (!destination.exists())
			destination.mkdir();

		File tmpFile = new File(destination, file.getRootFolder().getName());

		try {
			// loadModel must run before saveRootFile, because save writes whatever model the
			// shared facade currently holds.
			getFacade().loadModel(file);
			saveRootFile(file, tmpFile);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		return tmpFile;
	}

	private boolean isApplicationFile(AImpactDataFile<?> source) {
		return source instanceof ApplicationImpactDataFile;
	}

	private boolean isInspectionFile(AImpactDataFile<?> source) {
		return source instanceof InspectionImpactDataFile;
	}

	/**
	 * Builds a data file of the same kind as source at destination and saves the facade's current
	 * model into it. Any other subtype is rejected with a RuntimeException.
	 */
	private void saveRootFile(final AImpactDataFile<?> source, File destination) {
		final AImpactDataFile<?> impactDataFileDst;
		if (isApplicationFile(source)) {
			impactDataFileDst = ((ApplicationImpactDataFile) source).createImpactDataFile(destination);
		} else if (isInspectionFile(source)) {
			impactDataFileDst = ((InspectionImpactDataFile) source).createImpactDataFile(destination);
		} else {
			throw new RuntimeException("ImpactDataFile : unknown type");
		}
		// Deleting any existing root folder first means no output from an earlier run can mix into
		// the new files.
		try {
			// Start from an empty root folder
			if (impactDataFileDst.getRootFolder().exists()) {
				FileUtils.deleteDirectory(impactDataFileDst.getRootFolder());
			}
			if (!impactDataFileDst.getRootFolder().exists()) {
				impactDataFileDst.getRootFolder().mkdir();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		// Save failures are printed and logged, then rethrown, so a comparison reports the file as
		// corrupted and no empty or partial folder is kept as a reference.
		try {
			getFacade().save(impactDataFileDst.getRootFile().getAbsoluteFile(), false);
		} catch (Throwable t) {
			t.printStackTrace();
			LogSettings.printLn("Conversion failed ! (" + t.getMessage() + ")");
			throw new RuntimeException(t);
		}
	}

	/**
	 * Built on first call only. The GEK_APP_HOME environment variable locates both the properties
	 * file, via a backslash-separated path, and the HAL folder, with a fixed platform and mux
	 * setting.
	 */
	private ImpactModelFacade getFacade() {
		if (impactModelFacade_Gekko == null) {

			EnumPlatform enumPlatform = EnumPlatform.SALAMANDER_EMU;
			EnumMuxUS enumMuxUS = EnumMuxUS.MUX_64x128;
			IAppProperties appPropertiesManager_Gekko = new AppPropertiesManager(
					new File(System.getenv("GEK_APP_HOME") + "\\cfg\\application.properties"),
					false, enumPlatform, enumMuxUS) {

				// One shared property object that reports manual mode and a false value; both
				// overrides below return it, so those two options are always off.
				private final IAutoProperty<Boolean> autoPropertyFalse = new IAutoProperty<Boolean>() {
					public boolean isAutoMode() {
						return false;
					}

					@Override
					public Boolean getValue() {
						return false;
					}
				};

				public final IAutoProperty<Boolean> showFwFPS() {
					return autoPropertyFalse;
				}

				public final IAutoProperty<Boolean> showMemoryInfo() {
					return autoPropertyFalse;
				}
			};

			File halRootFile = new File(System.getenv("GEK_APP_HOME"), "HAL");

			IHAL hal = CaptureHalApiProvider.getHAL();
			// The same HAL folder is passed for all three root-folder arguments.
			hal.initialize(halRootFile, halRootFile, halRootFile,
					enumPlatform, enumMuxUS);
			impactModelFacade_Gekko = new ImpactModelFacade(
					appPropertiesManager_Gekko,
					new LangManager(appPropertiesManager_Gekko),
					new HALHelper(hal)
			);
		}
		return impactModelFacade_Gekko;
	}

	private String getCoherencyDbRefTestNameFor(AImpactDataFile<?> impactDataFile) {
		String absolutePath = impactDataFile.getRootFolder().getAbsolutePath();
		return absolutePath.substring(getReferenceSource().getAbsolutePath().length() + 1);
	}

	/**
	 * Requires the root folder to lie under source. The extra 1 drops the path separator, so root
	 * "/data/4.1/foo" with source "/data" gives "4.1/foo".
	 */
	private String getDbRefTestNameFor(AImpactDataFile<?> impactDataFile) {
		String absolutePath = impactDataFile.getRootFolder().getAbsolutePath();
		return absolutePath.substring(getSource().getAbsolutePath().length() + 1);
	}

	private EnumTestType getEnumTestType() {
		return enumTestType;
	}

	private File getSource() {
		return source;
	}

	private File getReferenceSource() {
		return referenceSource;
	}

	private File getDestinationFolder() {
		return destinationFolder;
	}

	private String[] getTagToSkip() {
		return tagToSkip;
	}
}
