/*
 * The value type named "choice", with nothing added to ValueTypeImpl.
 */
package com.elridor.core.model.base.java;

public class ChoiceValueType extends ValueTypeImpl {
	public ChoiceValueType() {
		super("choice");
	}
}
