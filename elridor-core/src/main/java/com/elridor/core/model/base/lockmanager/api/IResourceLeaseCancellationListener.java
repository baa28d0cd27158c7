package com.elridor.core.model.base.lockmanager.api;

/**
 * Told when a forced request cancels a lease of this lock manager. It is called while the lock
 * state is locked, so it must not call the lock manager.
 */
public interface IResourceLeaseCancellationListener {

	public void resourceLeaseCancelled(ILockManager lockManager, ICanceledResourceLease lease);
}
