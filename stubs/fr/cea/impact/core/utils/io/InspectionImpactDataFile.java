/*
 * Stand-in for the acquisition software's inspection data file.
 */
package fr.cea.impact.core.utils.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class InspectionImpactDataFile extends AImpactDataFile<InspectionImpactDataFile> {

	public InspectionImpactDataFile(File rootFolder) {
		super(rootFolder, InspectionImpactDataFileController.EXTENSION);
	}

	@Override
	public InspectionImpactDataFile createImpactDataFile(File rootFolder) {
		return new InspectionImpactDataFile(rootFolder);
	}

	/**
	 * Makes appRootFolder and writes the application's root file there from this inspection's
	 * root file.
	 */
	public void convertToApplication(File appRootFolder) throws IOException {
		Files.createDirectories(appRootFolder.toPath());
		Files.copy(getRootFile().toPath(), new ApplicationImpactDataFile(appRootFolder).getRootFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
