/*
 * Declares the value type named "dateTime"; ValueTypeImpl holds its constraints, which start
 * empty.
 */
package com.elridor.core.model.base.java;

public class DateTimeValueType extends ValueTypeImpl {
	public DateTimeValueType() {
		super("dateTime");
	}
}
