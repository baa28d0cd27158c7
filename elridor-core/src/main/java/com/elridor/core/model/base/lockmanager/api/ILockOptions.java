package com.elridor.core.model.base.lockmanager.api;

import com.elridor.core.serialization.api.IPortable;

public interface ILockOptions extends IPortable {

	public LockMode getLockMode();

	/**
	 * A forced request cancels the leases it conflicts with.
	 */
	public boolean isForce();

	/**
	 * A reentrant lease lets the same lock manager and thread lock the resource again.
	 */
	public boolean isReentrant();

	public long getWaitTimeout();

	public long getLeaseTimeout();

	/**
	 * A copy of these options with force set.
	 */
	public ILockOptions force();
}
