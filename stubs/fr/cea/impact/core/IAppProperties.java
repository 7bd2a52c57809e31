/*
 * Stand-in for the acquisition software's application settings; no setting is read here.
 */
package fr.cea.impact.core;

public interface IAppProperties {
}
