/*
 * Declares the value type named "date"; ValueTypeImpl holds its constraints, which start empty.
 */
package com.elridor.core.model.base.java;

public class DateValueType extends ValueTypeImpl {
	public DateValueType() {
		super("date");
	}
}
