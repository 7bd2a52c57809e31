/*
 * Stand-in for the acquisition device's hardware abstraction layer.
 */
package fr.m2m.hal;

import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;

import java.io.File;

public interface IHAL {

	void initialize(File halRootFolder, File firmwareRootFolder, File configurationRootFolder, EnumPlatform enumPlatform, EnumMuxUS enumMuxUS);
}
