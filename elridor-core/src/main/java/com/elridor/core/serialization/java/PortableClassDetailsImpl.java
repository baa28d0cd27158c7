/*
 * Holds one class's binary id, XML name and class. The readers call newInstance and then
 * fromPortable on the result.
 */
package com.elridor.core.serialization.java;

import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableClassDetails;

import java.lang.reflect.Constructor;

public class PortableClassDetailsImpl implements IPortableClassDetails {

	private int classId;
	private String name;
	private Class<? extends IPortable> portableClass;

	public PortableClassDetailsImpl(int classId, String name, Class<? extends IPortable> portableClass) {
		this.classId = classId;
		this.name = name;
		this.portableClass = portableClass;
	}

	@Override
	public int getClassId() {
		return classId;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Class<? extends IPortable> getPortableClass() {
		return portableClass;
	}

	@Override
	public IPortable newInstance() {
		try {
			// Uses the declared constructor with setAccessible, so a private or package-private
			// no-argument constructor works. A missing constructor, or one that throws, is
			// reported as IllegalStateException with the cause kept.
			Constructor<? extends IPortable> constructor = portableClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		}
		catch (ReflectiveOperationException ex) {
			throw new IllegalStateException("Cannot create portable class " + portableClass.getName() + ".  Cause: " + ex.getMessage(), ex);
		}
	}
}
