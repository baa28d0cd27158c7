package com.elridor.core.serialization.api;

/**
 * The portable classes one serializer knows, looked up by binary id, XML name or class.
 */
public interface IPortableClassRegistry {

	public IPortableClassDetails getClassDetails(int classId);

	public IPortableClassDetails getClassDetails(String name);

	public IPortableClassDetails getClassDetails(Class<?> portableClass);
}
