/*
 * Converts every inspection data file in each subfolder of the source into an application data
 * file. Each result goes into a same-named subfolder of the destination, with the application file
 * extension added to its name. Source and destination come from system properties.
 */
package fr.m2m.capture.testing.coherency;

import fr.cea.impact.core.LogSettings;
import fr.cea.impact.core.utils.io.ApplicationImpactDataFileController;
import fr.cea.impact.core.utils.io.InspectionImpactDataFile;
import fr.cea.impact.core.utils.io.InspectionImpactDataFileController;

import java.io.File;
import java.util.List;

public class InspectionToApplication {

	public static void main(String[] args) {
		InspectionToApplication convertor = new InspectionToApplication();
		String src = System.getProperty("CAPTURE_TESTING_SRC");
		String dst = System.getProperty("CAPTURE_TESTING_DST");
		File source = new File(src);
		File destination = new File(dst);
		convertor.convert(source, destination);
	}

	private void convert(File source, File destination) {
		// Source must be a directory, since listFiles returns null otherwise; every entry is
		// treated as a folder of inspections.
		for (File acqsByVersion : source.listFiles()) {
			List<InspectionImpactDataFile> inspections = InspectionImpactDataFileController.getSingleton().getInspectionImpactDataFiles(acqsByVersion);
			for (InspectionImpactDataFile inspection : inspections) {

				String name = inspection.getNameWithoutDecoration();
				try {
					LogSettings.printLn("Convert from <" + name + ">");
					// For example, inspection "foo" under "4.1" is written to destination/4.1/foo
					// plus the application extension.
					inspection.convertToApplication(new File(destination + "/" + acqsByVersion.getName(), getNameWithApplicationDecoration(name)));
				} catch (Throwable t) {
					// A failed conversion is only logged, and the loop moves on to the next
					// inspection.
					t.printStackTrace();
					LogSettings.printLn("Conversion failed ! (" + t.getMessage() + ")");
				}
			}
		}
		LogSettings.printLn("Conversion done.");
	}

	private String getNameWithApplicationDecoration(String s) {
		return s + ApplicationImpactDataFileController.EXTENSION;
	}
}
