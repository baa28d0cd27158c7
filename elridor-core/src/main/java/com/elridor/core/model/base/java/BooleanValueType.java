/*
 * The value type named "boolean", with nothing added to ValueTypeImpl.
 */
package com.elridor.core.model.base.java;

public class BooleanValueType extends ValueTypeImpl {
	public BooleanValueType() {
		super("boolean");
	}
}
