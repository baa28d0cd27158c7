/*
 * The value type named "numeric", with no constraints until some are added.
 */
package com.elridor.core.model.base.java;

public class NumericValueType extends ValueTypeImpl {
	public NumericValueType() {
		super("numeric");
	}
}
