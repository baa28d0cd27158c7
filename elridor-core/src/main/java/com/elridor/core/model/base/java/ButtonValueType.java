/*
 * The value type named "button", with nothing added to ValueTypeImpl.
 */
package com.elridor.core.model.base.java;

public class ButtonValueType extends ValueTypeImpl {
	public ButtonValueType() {
		super("button");
	}
}
