/*
 * Bundles the options of one lock request: mode, wait and lease timeouts, force and reentrant. No
 * setter is shown. force() returns a changed copy, so the EXCLUSIVE and SHARED constants in
 * LockFactory remain shared. All five fields are serialized as attributes, and missing values fall
 * back to EXCLUSIVE, 0 and false.
 */
package com.elridor.core.model.base.lockmanager.java;

import com.elridor.core.model.base.lockmanager.api.ILockOptions;
import com.elridor.core.model.base.lockmanager.api.LockMode;
import com.elridor.core.serialization.api.IPortableSerializer;
import com.elridor.core.serialization.api.IPortable.FieldPlacement;

/**
 * Immutable, so the shared LockFactory constants stay as they are.
 */
public class LockOptionsImpl implements ILockOptions {

	private LockMode lockMode;
	/**
	 * 0 is what LockFactory's constants use for no timeout.
	 */
	private long waitTimeout;
	private long leaseTimeout;
	private boolean force;
	private boolean reentrant;

	/**
	 * Used when deserializing; the fields stay at their defaults until fromPortable runs.
	 */
	public LockOptionsImpl() {
	}

	public LockOptionsImpl(LockMode lockMode, long waitTimeout, long leaseTimeout, boolean force, boolean reentrant) {
		this.lockMode = lockMode;
		this.waitTimeout = waitTimeout;
		this.leaseTimeout = leaseTimeout;
		this.force = force;
		this.reentrant = reentrant;
	}

	@Override
	public LockMode getLockMode() {
		return lockMode;
	}

	@Override
	public boolean isForce() {
		return force;
	}

	@Override
	public boolean isReentrant() {
		return reentrant;
	}

	@Override
	public long getWaitTimeout() {
		return waitTimeout;
	}

	@Override
	public long getLeaseTimeout() {
		return leaseTimeout;
	}

	@Override
	public ILockOptions force() {
		// Copies every other field and sets force, leaving this object untouched.
		return new LockOptionsImpl(lockMode, waitTimeout, leaseTimeout, true, reentrant);
	}

	@Override
	public Object fromPortable(IPortableSerializer serializer) {
		// A missing mode reads as EXCLUSIVE; a name that is not a LockMode constant makes valueOf
		// throw IllegalArgumentException.
		lockMode = LockMode.valueOf(serializer.getString(1, "lockMode", FieldPlacement.AsAttribute, LockMode.EXCLUSIVE.name()));
		waitTimeout = serializer.getLong(2, "waitTimeout", FieldPlacement.AsAttribute, 0L);
		leaseTimeout = serializer.getLong(3, "leaseTimeout", FieldPlacement.AsAttribute, 0L);
		// Both flags read as false when missing.
		force = serializer.getBoolean(4, "force", FieldPlacement.AsAttribute, Boolean.FALSE);
		reentrant = serializer.getBoolean(5, "reentrant", FieldPlacement.AsAttribute, Boolean.FALSE);
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer) {
		// The mode goes in as the enum and is read back as its name in fromPortable.
		serializer.put(lockMode, 1, "lockMode", FieldPlacement.AsAttribute, null);
		serializer.put(Long.valueOf(waitTimeout), 2, "waitTimeout", FieldPlacement.AsAttribute, Long.valueOf(0L));
		serializer.put(Long.valueOf(leaseTimeout), 3, "leaseTimeout", FieldPlacement.AsAttribute, Long.valueOf(0L));
		serializer.put(Boolean.valueOf(force), 4, "force", FieldPlacement.AsAttribute, Boolean.FALSE);
		serializer.put(Boolean.valueOf(reentrant), 5, "reentrant", FieldPlacement.AsAttribute, Boolean.FALSE);
	}

	@Override
	public String toString() {
		// The reentrant flag is not printed.
		return "LockOptionsImpl [lockMode=" + lockMode + ", waitTimeout=" + waitTimeout + ", leaseTimeout=" + leaseTimeout + ", force=" + force + "]";
	}
}
