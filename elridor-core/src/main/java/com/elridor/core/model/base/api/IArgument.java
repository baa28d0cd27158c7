/*
 * A value given for a parameter, which it names by its id.
 */
package com.elridor.core.model.base.api;

public interface IArgument {
	IIdentifier getParameterId();

	IValue getValue();
}
