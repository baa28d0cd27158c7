/*
 * Pairs a value with the name it is known by.
 */
package com.elridor.core.model.base.api;

public interface INamedValue {
	String getValueName();

	IValue getValue();
}
