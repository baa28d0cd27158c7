package com.elridor.core.model.base.api;

import java.util.List;
import java.util.Map;

/**
 * A row of named values. As a map it gives each name's plain value.
 */
public interface INamedValueListValue extends IValue, Map<String, Object> {
	void addNamedValue(INamedValue namedValue);

	List<INamedValue> getNamedValues();

	INamedValue getNamedValue(String name);
}
