/*
 * Stand-in for the acquisition device's HAL provider: the device is not rebuilt, so the HAL it
 * gives does nothing.
 */
package fr.m2m.hal;

public class CaptureHalApiProvider {

	public static IHAL getHAL() {
		return (halRootFolder, firmwareRootFolder, configurationRootFolder, enumPlatform, enumMuxUS) -> {
		};
	}
}
