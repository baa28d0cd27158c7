package com.elridor.core.model.base.api;

/**
 * A named property value.
 */
public interface IPropertyValue<T> {
	String getPropertyName();

	T getValue();
}
