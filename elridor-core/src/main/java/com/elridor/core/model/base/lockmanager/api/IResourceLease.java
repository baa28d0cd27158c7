package com.elridor.core.model.base.lockmanager.api;

import com.elridor.core.serialization.api.IPortable;

public interface IResourceLease extends IPortable {

	public String getLeaseId();

	public ILockableResource getLockableResource();

	public ILockOptions getLockOptions();

	/**
	 * True when the lease was granted on request; a queued lease is granted later through waitFor.
	 */
	public boolean isGranted();
}
