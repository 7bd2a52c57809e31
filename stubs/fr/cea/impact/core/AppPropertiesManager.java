/*
 * Stand-in for the acquisition software's settings manager; nothing is read from the properties
 * file.
 */
package fr.cea.impact.core;

import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;

import java.io.File;

public class AppPropertiesManager implements IAppProperties {

	public AppPropertiesManager(File propertiesFile, boolean readOnly, EnumPlatform enumPlatform, EnumMuxUS enumMuxUS) {
	}
}
