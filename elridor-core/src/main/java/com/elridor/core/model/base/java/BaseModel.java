package com.elridor.core.model.base.java;

import com.elridor.core.model.base.api.INamedValue;
import com.elridor.core.model.base.api.INamedValueListValue;
import com.elridor.core.model.base.api.IPrimitiveValue;
import com.elridor.core.model.base.api.IValue;

public class BaseModel {

	/**
	 * The text of a value: a primitive's plain value, any other value's own text, or nullValue for
	 * null.
	 */
	public static String getValueAsString(IValue value, String nullValue) {
		Object plainValue = value instanceof IPrimitiveValue ? ((IPrimitiveValue) value).getValue() : value;
		return plainValue == null ? nullValue : plainValue.toString();
	}

	/**
	 * The text of the named value in the list, or nullValue when the name is missing or its value
	 * is null.
	 */
	public static String getNamedValueAsString(INamedValueListValue namedValues, String name, String nullValue) {
		INamedValue namedValue = namedValues == null ? null : namedValues.getNamedValue(name);
		return getValueAsString(namedValue == null ? null : namedValue.getValue(), nullValue);
	}
}
