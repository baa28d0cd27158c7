/*
 * One constraint of a value type: an id paired with its value.
 */
package com.elridor.core.model.base.api;

public interface IValueTypeConstraint {
	String getId();

	String getValue();
}
