/*
 * A fixed pair of a value name and its value object, printed as name=value using the value's own
 * toString.
 */
package com.elridor.core.model.base.java;

import com.elridor.core.model.base.api.INamedValue;
import com.elridor.core.model.base.api.IValue;

public class NamedValueImpl implements INamedValue {
	private final String valueName;
	private final IValue value;

	public NamedValueImpl(String valueName, IValue value) {
		this.valueName = valueName;
		this.value = value;
	}

	@Override
	public String getValueName() {
		return valueName;
	}

	@Override
	public IValue getValue() {
		return value;
	}

	@Override
	public String toString() {
		// A null value prints as "null" through string concatenation.
		return valueName + "=" + value;
	}
}
