/*
 * Marks a lease that is still waiting; isGranted is fixed at false. It adds the requestor it waits
 * behind to the fields of ResourceLeaseBase, and serializes that requestor after the base fields
 * under number 11.
 */
package com.elridor.core.model.base.lockmanager.java;

import com.elridor.core.model.base.lockmanager.api.ILockOptions;
import com.elridor.core.model.base.lockmanager.api.ILockRequestor;
import com.elridor.core.model.base.lockmanager.api.ILockableResource;
import com.elridor.core.serialization.api.IPortableSerializer;
import com.elridor.core.serialization.api.IPortable.FieldPlacement;

/**
 * A lease that waits; waitingBehind is the requestor of the lease first in line when it was
 * queued.
 */
public class QueuedResourceLeaseImpl extends ResourceLeaseBase {

	/**
	 * May be null; it is read back as null when missing.
	 */
	private ILockRequestor waitingBehind;

	public QueuedResourceLeaseImpl() {
	}

	public QueuedResourceLeaseImpl(String leaseId, String lockManagerId, ILockableResource lockableResource, ILockOptions lockOptions, 
		ILockRequestor waitingBehind) {
		// Base fields are set first; waitingBehind is kept as given.
		super(leaseId, lockManagerId, lockableResource, lockOptions);
		this.waitingBehind = waitingBehind;
	}

	public ILockRequestor getWaitingBehind() {
		return waitingBehind;
	}

	@Override
	public boolean isGranted() {
		// Fixed by the type, not by any stored field.
		return false;
	}

	@Override
	public Object fromPortable(IPortableSerializer serializer) {
		// The base fields take numbers 1 to 4, and this class adds 11.
		super.fromPortable(serializer);
		// Read through the "LockRequestor" tag, as a nested element.
		waitingBehind = (ILockRequestor) serializer.getPortable(11, "waitingBehind", "LockRequestor", FieldPlacement.AsElement, null);
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer) {
		super.toPortable(serializer);
		// Written after the base fields, mirroring fromPortable.
		serializer.put(waitingBehind, 11, "waitingBehind", FieldPlacement.AsElement, null);
	}
}
