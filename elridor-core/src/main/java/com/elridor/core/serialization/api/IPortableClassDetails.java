package com.elridor.core.serialization.api;

/**
 * Registration of one portable class: its id in the binary form and its name (element name or
 * type attribute) in the XML form.
 */
public interface IPortableClassDetails {

	public int getClassId();

	public String getName();

	public Class<? extends IPortable> getPortableClass();

	public IPortable newInstance();
}
