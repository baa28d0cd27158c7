package com.elridor.core.model.base.api;

/**
 * Copies an output parameter of a called test case into a variable of the caller.
 */
public interface IOutputArgument {
	IIdentifier getParameterId();

	IValue getResultName();

	ValueScope getResultScope();
}
