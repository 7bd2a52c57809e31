/*
 * Stand-in for the acquisition software's inspection data file controller.
 */
package fr.cea.impact.core.utils.io;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class InspectionImpactDataFileController {
	public static final String EXTENSION = ".acq";
	private static final InspectionImpactDataFileController SINGLETON = new InspectionImpactDataFileController();

	public static InspectionImpactDataFileController getSingleton() {
		return SINGLETON;
	}

	public List<InspectionImpactDataFile> getInspectionImpactDataFiles(File folder) {
		return AImpactDataFile.findRootFolders(folder, EXTENSION, new ArrayList<>()).stream().map(InspectionImpactDataFile::new).collect(Collectors.toList());
	}

	public InspectionImpactDataFile getImpactDataFileFrom(File rootFolder) {
		return new InspectionImpactDataFile(rootFolder);
	}
}
