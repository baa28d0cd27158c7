package com.elridor.core.model.base.java;

import com.elridor.core.model.base.api.IPrimitiveValue;
import com.elridor.core.model.base.api.IValue;

/**
 * Common helpers for model values.
 */
public class BaseModelSupport {

	/**
	 * Turns "\r\n" and "\r" into "\n", optionally trims each line and optionally collapses runs
	 * of spaces and tabs into a single space. Null gives null.
	 */
	public static String normalize(String sourceString, boolean trimLines, boolean collapseConsecutiveSpaces) {
		if (sourceString == null) {
			return null;
		}
		String result = sourceString.replace("\r\n", "\n").replace('\r', '\n');
		if (collapseConsecutiveSpaces) {
			result = result.replaceAll("[ \t]+", " ");
		}
		if (trimLines) {
			result = result.replaceAll("(?m)^[ \t]+|[ \t]+$", "");
		}
		return result;
	}

	/**
	 * The plain value of a primitive value as text; null for null and for other values.
	 */
	public static String getStringValue(IValue value) {
		if (!(value instanceof IPrimitiveValue) || ((IPrimitiveValue) value).getValue() == null) {
			return null;
		}
		return ((IPrimitiveValue) value).getValue().toString();
	}
}
