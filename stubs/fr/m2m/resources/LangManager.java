/*
 * Stand-in for the acquisition software's language manager; no translation is loaded.
 */
package fr.m2m.resources;

import fr.cea.impact.core.IAppProperties;

public class LangManager {

	public LangManager(IAppProperties appProperties) {
	}
}
