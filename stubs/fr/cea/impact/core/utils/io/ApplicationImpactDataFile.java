/*
 * Stand-in for the acquisition software's application data file.
 */
package fr.cea.impact.core.utils.io;

import java.io.File;

public class ApplicationImpactDataFile extends AImpactDataFile<ApplicationImpactDataFile> {

	public ApplicationImpactDataFile(File rootFolder) {
		super(rootFolder, ApplicationImpactDataFileController.EXTENSION);
	}

	@Override
	public ApplicationImpactDataFile createImpactDataFile(File rootFolder) {
		return new ApplicationImpactDataFile(rootFolder);
	}
}
