/*
 * A fixed pair of a property name and a typed value, printed as name=value, with '=' appended as
 * text between them.
 */
package com.elridor.core.model.base.java;

import com.elridor.core.model.base.api.IPropertyValue;

public class PropertyValueImpl<T> implements IPropertyValue<T> {
	private final String propertyName;
	private final T value;

	public PropertyValueImpl(String propertyName, T value) {
		this.propertyName = propertyName;
		this.value = value;
	}

	@Override
	public String getPropertyName() {
		return propertyName;
	}

	@Override
	public T getValue() {
		return value;
	}

	@Override
	public String toString() {
		return propertyName + '=' + value;
	}
}
