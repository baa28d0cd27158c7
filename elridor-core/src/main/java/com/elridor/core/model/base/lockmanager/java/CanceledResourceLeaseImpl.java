/*
 * Pairs a canceled lease's id with the id of the lock manager that asked for it. Both strings are
 * set only in the constructor, and the class is in neither portable class list.
 */
package com.elridor.core.model.base.lockmanager.java;

import com.elridor.core.model.base.lockmanager.api.ICanceledResourceLease;

/**
 * lockManagerId is the lock manager that requested the canceled lease.
 */
public class CanceledResourceLeaseImpl implements ICanceledResourceLease {

	/**
	 * Only the constructor sets these fields, and no setter is shown.
	 */
	private String leaseId;
	private String lockManagerId;

	public CanceledResourceLeaseImpl(String leaseId, String lockManagerId) {
		this.leaseId = leaseId;
		this.lockManagerId = lockManagerId;
	}

	@Override
	public String getLeaseId() {
		return leaseId;
	}

	@Override
	public String getLockManagerId() {
		return lockManagerId;
	}

	@Override
	public String toString() {
		// Both fields are printed as given, including null.
		return "CanceledResourceLeaseImpl [leaseId=" + leaseId + ", lockManagerId=" + lockManagerId + "]";
	}
}
