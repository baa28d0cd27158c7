/*
 * Lists the types that travel between lock managers over a socket, each registered with the
 * portable serializer under a number and a tag name. LockManagerStatePortableClasses keeps a
 * separate list for the state file. The two lists share the numbers and tags of LockManager,
 * LockRequestor and LockOptions. Numbers 1 and 3 are not used in this list.
 */
package com.elridor.core.model.base.lockmanager.api;

import com.elridor.core.model.base.lockmanager.java.FolderLockingDomain;
import com.elridor.core.model.base.lockmanager.java.GrantedResourceLeaseImpl;
import com.elridor.core.model.base.lockmanager.java.LockManager;
import com.elridor.core.model.base.lockmanager.java.LockOptionsImpl;
import com.elridor.core.model.base.lockmanager.java.LockRequestorImpl;
import com.elridor.core.model.base.lockmanager.java.LockableResourceImpl;
import com.elridor.core.model.base.lockmanager.java.QueuedResourceLeaseImpl;
import com.elridor.core.model.base.lockmanager.java.ResourceLeaseWaitResponseImpl;
import com.elridor.core.serialization.api.IPortableClassDetails;
import com.elridor.core.serialization.api.PortableSerializerFactory;

/**
 * The classes sent between lock managers.
 */
public class LockManagerSocketPortableClasses {

	/**
	 * Builds a new array on every call, so a caller may change its copy without affecting any
	 * other caller.
	 */
	public static IPortableClassDetails[] getPortableClasses() {
		// The serializer factory is a shared singleton; the details it makes are only descriptions
		// and hold no connection state.
		PortableSerializerFactory factory = PortableSerializerFactory.getInstance();
		// Numbers 2, 4 and 5, with their tags, match the state-file list, so those three types
		// carry the same labels on the wire and on disk.
		return new IPortableClassDetails[] {
			factory.makePortableClassDetails(2, "LockManager", LockManager.class),
			factory.makePortableClassDetails(4, "LockRequestor", LockRequestorImpl.class),
			factory.makePortableClassDetails(5, "LockOptions", LockOptionsImpl.class),
			factory.makePortableClassDetails(6, "FolderLockingDomain", FolderLockingDomain.class),
			factory.makePortableClassDetails(7, "LockableResource", LockableResourceImpl.class),
			factory.makePortableClassDetails(8, "GrantedResourceLease", GrantedResourceLeaseImpl.class),
			factory.makePortableClassDetails(9, "QueuedResourceLease", QueuedResourceLeaseImpl.class),
			factory.makePortableClassDetails(10, "ResourceLeaseWaitResponse", ResourceLeaseWaitResponseImpl.class),
		};
	}
}
