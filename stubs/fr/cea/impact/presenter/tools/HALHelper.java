/*
 * Stand-in for the acquisition software's HAL helper; the HAL is not used.
 */
package fr.cea.impact.presenter.tools;

import fr.m2m.hal.IHAL;

public class HALHelper {

	public HALHelper(IHAL hal) {
	}
}
