/*
 * A fixed constraint of a value type: an id with a string value, as
 * ValueTypeImpl.addValueTypeConstraint creates from its two arguments.
 */
package com.elridor.core.model.base.java;

import com.elridor.core.model.base.api.IValueTypeConstraint;

public class ValueTypeConstraintImpl implements IValueTypeConstraint {
	private final String id;
	private final String value;

	public ValueTypeConstraintImpl(String id, String value) {
		this.id = id;
		this.value = value;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getValue() {
		return value;
	}
}
