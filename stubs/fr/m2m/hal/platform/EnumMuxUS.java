/*
 * Stand-in for the acquisition software's multiplexer list.
 */
package fr.m2m.hal.platform;

public enum EnumMuxUS {
	MUX_64x128
}
