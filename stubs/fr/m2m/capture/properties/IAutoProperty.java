/*
 * Stand-in for the acquisition software's property that may be set automatically.
 */
package fr.m2m.capture.properties;

public interface IAutoProperty<T> {

	boolean isAutoMode();

	T getValue();
}
