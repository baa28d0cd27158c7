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

	/**
	 * The value as a boolean: a Boolean, or text "true" or "false" in any case; otherwise the
	 * default.
	 */
	public static boolean getBooleanValue(IValue value, boolean defaultValue) {
		String text = getStringValue(value);
		if ("true".equalsIgnoreCase(text)) {
			return true;
		}
		if ("false".equalsIgnoreCase(text)) {
			return false;
		}
		return defaultValue;
	}
}
