/*
 * Marks a lease the master has granted; isGranted is fixed at true. All fields and their
 * serialization come from ResourceLeaseBase.
 */
package com.elridor.core.model.base.lockmanager.java;

import com.elridor.core.model.base.lockmanager.api.ILockOptions;
import com.elridor.core.model.base.lockmanager.api.ILockableResource;

public class GrantedResourceLeaseImpl extends ResourceLeaseBase {

	/**
	 * Used when deserializing; ResourceLeaseBase.fromPortable fills the fields.
	 */
	public GrantedResourceLeaseImpl() {
	}

	public GrantedResourceLeaseImpl(String leaseId, String lockManagerId, ILockableResource lockableResource, ILockOptions lockOptions) {
		super(leaseId, lockManagerId, lockableResource, lockOptions);
	}

	@Override
	public boolean isGranted() {
		// Fixed by the type, not by any stored field.
		return true;
	}
}
