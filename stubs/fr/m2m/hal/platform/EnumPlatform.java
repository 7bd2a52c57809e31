/*
 * Stand-in for the acquisition software's platform list.
 */
package fr.m2m.hal.platform;

public enum EnumPlatform {
	SALAMANDER_EMU
}
