/*
 * Implements the typed getters once for both forms. Each calls the subclass's get with a null
 * default, so an absent field can be told from a present one, and then converts the value: numbers
 * and booleans pass through, while strings, as the XML form gives them, are trimmed and parsed.
 * isDefault is the shared test both put methods use to skip a field.
 */
package com.elridor.core.serialization.java;

import com.elridor.core.serialization.api.IPortable.FieldPlacement;
import com.elridor.core.serialization.api.IPortableSerializer;

/**
 * Typed getters over get(); a String value (as the XML form gives) is parsed.
 */
public abstract class PortableSerializerBase implements IPortableSerializer {

	@Override
	public String getString(int id, String name, FieldPlacement placement, String defaultValue) {
		Object value = get(id, name, placement, null);
		return value == null ? defaultValue : value.toString();
	}

	@Override
	public int getInt(int id, String name, FieldPlacement placement, int defaultValue) {
		Object value = get(id, name, placement, null);
		if (value == null) {
			return defaultValue;
		}
		// Example: XML text " 42 " becomes 42, while non-numeric text throws
		// NumberFormatException. A Long read as int keeps only its low 32 bits.
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
	}

	@Override
	public long getLong(int id, String name, FieldPlacement placement, long defaultValue) {
		Object value = get(id, name, placement, null);
		if (value == null) {
			return defaultValue;
		}
		return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
	}

	@Override
	public boolean getBoolean(int id, String name, FieldPlacement placement, Boolean defaultValue) {
		Object value = get(id, name, placement, null);
		if (value == null) {
			return defaultValue != null && defaultValue.booleanValue();
		}
		// parseBoolean gives true only for "true" in any letter case; any other text reads as
		// false.
		return value instanceof Boolean ? ((Boolean) value).booleanValue() : Boolean.parseBoolean(value.toString().trim());
	}

	/**
	 * Enums are written by name.
	 */
	protected static boolean isDefault(Object value, Object defaultValue) {
		if (value == null) {
			return true;
		}
		// Lets an enum field use its name as the default, so Color.RED with default "RED" is
		// skipped. Other values use equals, so Integer 0 against a Long 0 default is still
		// written.
		if (value instanceof Enum && defaultValue instanceof String) {
			return ((Enum<?>) value).name().equals(defaultValue);
		}
		return value.equals(defaultValue);
	}
}
