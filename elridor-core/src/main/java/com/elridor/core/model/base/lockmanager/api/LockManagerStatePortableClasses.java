/*
 * Registers the five types that make up a domain's lock state with the portable serializer. Each
 * gets a number and a tag name. The lease is ResourceLease here, not the granted or queued lease
 * types sent over sockets.
 */
package com.elridor.core.model.base.lockmanager.api;

import com.elridor.core.model.base.lockmanager.java.LockManager;
import com.elridor.core.model.base.lockmanager.java.LockManagerState;
import com.elridor.core.model.base.lockmanager.java.LockOptionsImpl;
import com.elridor.core.model.base.lockmanager.java.LockRequestorImpl;
import com.elridor.core.model.base.lockmanager.java.ResourceLease;
import com.elridor.core.serialization.api.IPortableClassDetails;
import com.elridor.core.serialization.api.PortableSerializerFactory;

/**
 * The classes of a domain's .lockState file.
 */
public class LockManagerStatePortableClasses {

	/**
	 * Builds a new array on every call.
	 */
	public static IPortableClassDetails[] getPortableClasses() {
		PortableSerializerFactory factory = PortableSerializerFactory.getInstance();
		// LockManagerState takes number 1 and ResourceLease takes number 3, the two numbers the
		// socket list leaves free.
		return new IPortableClassDetails[] {
			factory.makePortableClassDetails(1, "LockManagerState", LockManagerState.class),
			factory.makePortableClassDetails(2, "LockManager", LockManager.class),
			factory.makePortableClassDetails(3, "ResourceLease", ResourceLease.class),
			factory.makePortableClassDetails(4, "LockRequestor", LockRequestorImpl.class),
			factory.makePortableClassDetails(5, "LockOptions", LockOptionsImpl.class),
		};
	}
}
