/*
 * Indexes class details three ways: the binary reader finds classes by id, the XML reader by name,
 * and both writers by an object's class. The maps are filled once in the constructor and only read
 * afterwards.
 */
package com.elridor.core.serialization.java;

import com.elridor.core.serialization.api.IPortableClassDetails;
import com.elridor.core.serialization.api.IPortableClassRegistry;

import java.util.HashMap;
import java.util.Map;

public class PortableClassRegistryImpl implements IPortableClassRegistry {

	private Map<Integer, IPortableClassDetails> byId = new HashMap<Integer, IPortableClassDetails>();
	private Map<String, IPortableClassDetails> byName = new HashMap<String, IPortableClassDetails>();
	private Map<Class<?>, IPortableClassDetails> byClass = new HashMap<Class<?>, IPortableClassDetails>();

	public PortableClassRegistryImpl(IPortableClassDetails[][] classDetails) {
		for (IPortableClassDetails[] group : classDetails) {
			for (IPortableClassDetails details : group) {
				// put returns the earlier entry, so a repeated id or a repeated name throws. The
				// same class under two ids is not checked, and byClass keeps the later entry.
				if (byId.put(details.getClassId(), details) != null || byName.put(details.getName(), details) != null) {
					throw new IllegalArgumentException("Duplicate portable class id or name.  id: " + details.getClassId() + 
						", name: " + details.getName());
				}
				byClass.put(details.getPortableClass(), details);
			}
		}
	}

	@Override
	public IPortableClassDetails getClassDetails(int classId) {
		return byId.get(classId);
	}

	@Override
	public IPortableClassDetails getClassDetails(String name) {
		return byName.get(name);
	}

	/**
	 * An unregistered subclass (an anonymous class, say) is written as its nearest registered
	 * superclass.
	 */
	@Override
	public IPortableClassDetails getClassDetails(Class<?> portableClass) {
		// Walks superclasses only and never consults interfaces. If the chain ends at Object with
		// no match, the result is null, and both writers reject a portable value for which this
		// returns null.
		for (Class<?> c = portableClass; c != null; c = c.getSuperclass()) {
			IPortableClassDetails details = byClass.get(c);
			if (details != null) {
				return details;
			}
		}
		return null;
	}
}
