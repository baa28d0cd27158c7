/*
 * Wraps one object as a value; the wrapped object is fixed at construction, while the managing
 * container reference stays null until set.
 */
package com.elridor.core.model.base.java;

import com.elridor.core.model.base.api.IPrimitiveValue;
import com.elridor.core.model.base.api.IReference;

/**
 * A plain value: a string, number, boolean, date, list or null.
 */
public class PrimitiveValueImpl implements IPrimitiveValue {
	private final Object value;
	private IReference managingTestExecutionContainerReference;

	public PrimitiveValueImpl(Object value) {
		this.value = value;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public IReference getManagingTestExecutionContainerReference() {
		return managingTestExecutionContainerReference;
	}

	public void setManagingTestExecutionContainerReference(IReference reference) {
		managingTestExecutionContainerReference = reference;
	}

	@Override
	public String toString() {
		// String.valueOf prints a null value as "null" rather than throwing.
		return String.valueOf(value);
	}
}
