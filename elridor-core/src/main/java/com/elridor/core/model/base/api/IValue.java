package com.elridor.core.model.base.api;

/**
 * A value of the test model: a primitive, a list of named values or an expression still to be
 * resolved.
 */
public interface IValue {
	/**
	 * The container that must release the value when its scope closes, or null.
	 */
	IReference getManagingTestExecutionContainerReference();
}
