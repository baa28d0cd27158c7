/*
 * The value type named "text", with no constraints until some are added.
 */
package com.elridor.core.model.base.java;

public class TextValueType extends ValueTypeImpl {
	public TextValueType() {
		super("text");
	}
}
