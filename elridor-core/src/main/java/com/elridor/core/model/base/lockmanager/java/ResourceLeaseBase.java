/*
 * Holds the fields common to granted and queued leases: lease id, lock manager id, resource and
 * options. Subclasses decide isGranted, and QueuedResourceLeaseImpl adds a requestor.
 * Serialization writes numbers 1 to 4; subclasses call these methods first and use higher numbers
 * for their own fields.
 */
package com.elridor.core.model.base.lockmanager.java;

import com.elridor.core.model.base.lockmanager.api.ILockOptions;
import com.elridor.core.model.base.lockmanager.api.ILockableResource;
import com.elridor.core.model.base.lockmanager.api.IResourceLease;
import com.elridor.core.serialization.api.IPortableSerializer;
import com.elridor.core.serialization.api.IPortable.FieldPlacement;

/**
 * What the master hands back for a lease: its id, the resource and the options. The lock manager
 * id is the master's.
 */
public abstract class ResourceLeaseBase implements IResourceLease {

	private String leaseId;
	/**
	 * Given by whoever builds the lease; not checked here.
	 */
	private String lockManagerId;
	private ILockableResource lockableResource;
	private ILockOptions lockOptions;

	/**
	 * Used when deserializing; fromPortable fills the fields.
	 */
	public ResourceLeaseBase() {
	}

	public ResourceLeaseBase(String leaseId, String lockManagerId, ILockableResource lockableResource, ILockOptions lockOptions) {
		this.leaseId = leaseId;
		this.lockManagerId = lockManagerId;
		this.lockableResource = lockableResource;
		this.lockOptions = lockOptions;
	}

	@Override
	public String getLeaseId() {
		return leaseId;
	}

	public String getLockManagerId() {
		return lockManagerId;
	}

	@Override
	public ILockableResource getLockableResource() {
		return lockableResource;
	}

	@Override
	public ILockOptions getLockOptions() {
		return lockOptions;
	}

	@Override
	public Object fromPortable(IPortableSerializer serializer) {
		// Numbers 1 to 4 belong to this base; a subclass reusing them would collide.
		leaseId = serializer.getString(1, "leaseId", FieldPlacement.AsAttribute, null);
		lockManagerId = serializer.getString(2, "lockManagerId", FieldPlacement.AsAttribute, null);
		// The resource and options are read through their tags as nested elements.
		lockableResource = (ILockableResource) serializer.getPortable(3, "resource", "LockableResource", FieldPlacement.AsElement, null);
		lockOptions = (ILockOptions) serializer.getPortable(4, "options", "LockOptions", FieldPlacement.AsElement, null);
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer) {
		serializer.put(leaseId, 1, "leaseId", FieldPlacement.AsAttribute, null);
		serializer.put(lockManagerId, 2, "lockManagerId", FieldPlacement.AsAttribute, null);
		// Nested elements, so the resource's domain is written with it.
		serializer.put(lockableResource, 3, "resource", FieldPlacement.AsElement, null);
		serializer.put(lockOptions, 4, "options", FieldPlacement.AsElement, null);
	}

	@Override
	public String toString() {
		// The runtime class name is printed, so each subclass shows its own name without
		// overriding.
		return getClass().getSimpleName() + " [leaseId=" + leaseId + ", lockableResource=" + lockableResource + ", lockOptions=" + lockOptions + "]";
	}
}
