package com.elridor.core.serialization.api;

import com.elridor.core.serialization.api.IPortable.FieldPlacement;

import java.util.List;

/**
 * Writes and reads the fields of one portable object. A field has a numeric id, unique within its
 * class, which keys it in the binary form, and a name, which keys it in the XML form. A value is
 * null, a String, Boolean, Integer, Long, Double, an enum (read back as its name), a registered
 * IPortable, a List or a Map with String keys of such values. A value equal to the default is not
 * written, and a getter returns the default for a field that is absent.
 */
public interface IPortableSerializer {

	public void put(Object value, int id, String name, FieldPlacement placement, Object defaultValue);

	/**
	 * The value as written. In the XML form a simple value reads back as a String; use the typed
	 * getters for numbers and booleans.
	 */
	public Object get(int id, String name, FieldPlacement placement, Object defaultValue);

	/**
	 * Reads a portable. In the XML form elementName is the registered name of its class, used when
	 * the element does not name its type itself.
	 */
	public Object getPortable(int id, String name, String elementName, FieldPlacement placement, Object defaultValue);

	public String getString(int id, String name, FieldPlacement placement, String defaultValue);

	public int getInt(int id, String name, FieldPlacement placement, int defaultValue);

	public long getLong(int id, String name, FieldPlacement placement, long defaultValue);

	public boolean getBoolean(int id, String name, FieldPlacement placement, Boolean defaultValue);

	public List<?> getList(int id, String name, FieldPlacement placement, List<?> defaultValue);
}
