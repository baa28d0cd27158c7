package com.elridor.core.model.base.lockmanager.api;

import com.elridor.core.model.base.api.IRuntimeConfiguration;

import java.util.List;

/**
 * Advisory leases on the resources of locking domains, shared by the lock managers of all
 * processes on this host. Neither lock nor tryLock blocks: a lease that cannot be granted at once is
 * queued, and waitFor collects the grant. Every lease must be released.
 */
public interface ILockManager {

	public String getLockManagerId();

	public IResourceLease lock(ILockRequestor lockRequestor, ILockableResource resource, ILockOptions options, List<ILockDebugInfo> debugInfos);

	/**
	 * As lock, but returns null instead of queueing.
	 */
	public IResourceLease tryLock(ILockRequestor lockRequestor, ILockableResource resource, ILockOptions options, List<ILockDebugInfo> debugInfos);

	/**
	 * Waits up to timeout ms (0: no limit) for the grant, a cancel or a progress update of the
	 * holder, whichever comes first.
	 */
	public IResourceLeaseWaitResponse waitFor(IResourceLease lease, long timeout);

	public void release(IResourceLease lease);

	/**
	 * The holder of a lease reports its progress; leases queued behind it receive a copy.
	 */
	public void progressUpdate(IResourceLease lease, String task, String subTask, int totalWork, int worked, boolean started, boolean completed, boolean cancelled);

	public String allocateRequestId();

	public IRuntimeConfiguration getRuntimeConfiguration();

	public void addResourceLeaseCancellationListener(IResourceLeaseCancellationListener l);

	public void removeResourceLeaseCancellationListener(IResourceLeaseCancellationListener l);

	/**
	 * Stops the lock manager's listener after saving its dirty state files. Leases are not
	 * released.
	 */
	public void exit();
}
