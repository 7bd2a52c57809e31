/*
 * Stand-in for the acquisition software's application data file controller.
 */
package fr.cea.impact.core.utils.io;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ApplicationImpactDataFileController {
	public static final String EXTENSION = ".app";
	private static final ApplicationImpactDataFileController SINGLETON = new ApplicationImpactDataFileController();

	public static ApplicationImpactDataFileController getSingleton() {
		return SINGLETON;
	}

	public List<ApplicationImpactDataFile> getApplicationImpactDataFiles(File folder) {
		return AImpactDataFile.findRootFolders(folder, EXTENSION, new ArrayList<>()).stream().map(ApplicationImpactDataFile::new).collect(Collectors.toList());
	}

	public ApplicationImpactDataFile getImpactDataFileFrom(File rootFolder) {
		return new ApplicationImpactDataFile(rootFolder);
	}
}
