/*
 * Stand-in for the acquisition software's data file: a folder "<name><extension>" holding its
 * root file "<name>.xml".
 */
package fr.cea.impact.core.utils.io;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public abstract class AImpactDataFile<T extends AImpactDataFile<T>> {
	private final File rootFolder;
	private final String extension;

	protected AImpactDataFile(File rootFolder, String extension) {
		this.rootFolder = rootFolder;
		this.extension = extension;
	}

	/**
	 * A data file of the same kind at rootFolder.
	 */
	public abstract T createImpactDataFile(File rootFolder);

	public File getRootFolder() {
		return rootFolder;
	}

	public File getRootFile() {
		return new File(rootFolder, getNameWithoutDecoration() + ".xml");
	}

	public String getNameWithoutDecoration() {
		String name = rootFolder.getName();
		return name.endsWith(extension) ? name.substring(0, name.length() - extension.length()) : name;
	}

	/**
	 * Adds to found, sorted by name, every folder under folder whose name ends with extension, at
	 * any depth, without looking inside those folders.
	 */
	static List<File> findRootFolders(File folder, String extension, List<File> found) {
		File[] children = folder.listFiles(File::isDirectory);
		if (children != null) {
			Arrays.sort(children);
			for (File child : children) {
				if (child.getName().endsWith(extension))
					found.add(child);
				else
					findRootFolders(child, extension, found);
			}
		}
		return found;
	}
}
