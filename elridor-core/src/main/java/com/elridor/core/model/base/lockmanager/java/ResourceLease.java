/*
 * Records one lease on the master: its id, requestor, options, request and grant times, a canceled
 * flag and a progress snapshot. The grant, cancel and progress fields are read and changed under
 * this object's lock, and serialization runs under it too. The constructor can copy the progress
 * of the lease a new one waits behind. A grant time of 0 means the lease is still queued.
 */
package com.elridor.core.model.base.lockmanager.java;

import com.elridor.core.model.base.lockmanager.api.ILockDebugInfo;
import com.elridor.core.model.base.lockmanager.api.ILockOptions;
import com.elridor.core.model.base.lockmanager.api.ILockRequestor;
import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableSerializer;

import java.util.List;

/**
 * The master's record of one lease, granted or queued, as kept in the state file. Waiters on the
 * lease wait on this object.
 */
public class ResourceLease implements IPortable {

	/**
	 * The id is set once, in the constructor or in fromPortable.
	 */
	private String leaseId;
	private ILockRequestor lockRequestor;
	private ILockOptions lockOptions;
	private List<ILockDebugInfo> debugInfos;
	private long requestedUtc;
	/**
	 * 0 means not granted; isGranted depends on this.
	 */
	private long grantedUtc;
	/**
	 * Lease cancelation, separate from progressCancelled, which belongs to the progress snapshot.
	 */
	private boolean canceled;
	/**
	 * These seven fields form one progress snapshot, written together by progressUpdate.
	 */
	private String taskName;
	private String subTaskName;
	private int totalWork;
	private int worked;
	private boolean started;
	private boolean completed;
	/**
	 * Saved under the tag "cancelled", which differs in spelling from the canceled field's
	 * "canceled".
	 */
	private boolean progressCancelled;

	/**
	 * Used when deserializing; fromPortable fills the fields.
	 */
	public ResourceLease() {
	}

	/**
	 * A lease queued behind another starts with that lease's progress, so its waiter sees the
	 * holder's task from the first wait on.
	 */
	public ResourceLease(String leaseId, ILockRequestor lockRequestor, ILockOptions lockOptions, List<ILockDebugInfo> debugInfos, 
		long requestedUtc, long grantedUtc, ResourceLease waitingBehind) {
		this.leaseId = leaseId;
		this.lockRequestor = lockRequestor;
		this.lockOptions = lockOptions;
		this.debugInfos = debugInfos;
		this.requestedUtc = requestedUtc;
		this.grantedUtc = grantedUtc;
		// With no lease ahead, progress stays at null, 0 and false.
		if (waitingBehind != null) {
			// Locking the other lease means its seven fields are read as one snapshot that no
			// concurrent progressUpdate can split.
			synchronized (waitingBehind) {
				// progressUpdate also locks this object, so the locks are taken in the order other
				// lease, then this one. No other thread holds this new object yet.
				progressUpdate(waitingBehind.taskName, waitingBehind.subTaskName, waitingBehind.totalWork, waitingBehind.worked, 
					waitingBehind.started, waitingBehind.completed, waitingBehind.progressCancelled);
			}
		}
	}

	/**
	 * Unsynchronized; leaseId is set only at construction or in fromPortable.
	 */
	public String getLeaseId() {
		return leaseId;
	}

	public ILockRequestor getLockRequestor() {
		return lockRequestor;
	}

	public ILockOptions getLockOptions() {
		return lockOptions;
	}

	public List<ILockDebugInfo> getDebugInfos() {
		return debugInfos;
	}

	public long getRequestedUtc() {
		return requestedUtc;
	}

	/**
	 * Any nonzero grant time means granted.
	 */
	public synchronized boolean isGranted() {
		return grantedUtc != 0L;
	}

	/**
	 * Passing 0 makes isGranted return false again.
	 */
	public synchronized void setGrantedUtc(long grantedUtc) {
		this.grantedUtc = grantedUtc;
	}

	public synchronized boolean isCanceled() {
		return canceled;
	}

	public synchronized void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	/**
	 * Writes all seven fields under one lock. Separate getters each lock alone, so two getter
	 * calls can straddle an update.
	 */
	public synchronized void progressUpdate(String taskName, String subTaskName, int totalWork, int worked, boolean started, 
		boolean completed, boolean cancelled) {
		this.taskName = taskName;
		this.subTaskName = subTaskName;
		this.totalWork = totalWork;
		this.worked = worked;
		this.started = started;
		this.completed = completed;
		this.progressCancelled = cancelled;
	}

	public synchronized String getTaskName() {
		return taskName;
	}

	public synchronized String getSubTaskName() {
		return subTaskName;
	}

	public synchronized int getTotalWork() {
		return totalWork;
	}

	/**
	 * With totalWork 0 there is nothing to compare this count against.
	 */
	public synchronized int getWorked() {
		return worked;
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized Object fromPortable(IPortableSerializer serializer) {
		leaseId = serializer.getString(1, "leaseId", FieldPlacement.AsAttribute, null);
		requestedUtc = serializer.getLong(2, "requestedUtc", FieldPlacement.AsAttribute, 0L);
		// A missing grant time reads as 0, so the lease loads as not granted.
		grantedUtc = serializer.getLong(3, "grantedUtc", FieldPlacement.AsAttribute, 0L);
		canceled = serializer.getBoolean(4, "canceled", FieldPlacement.AsAttribute, Boolean.FALSE);
		lockRequestor = (ILockRequestor) serializer.getPortable(5, "requestor", "LockRequestor", FieldPlacement.AsElement, null);
		lockOptions = (ILockOptions) serializer.getPortable(6, "options", "LockOptions", FieldPlacement.AsElement, null);
		// Keeps the list the serializer returns, without copying it.
		debugInfos = (List<ILockDebugInfo>) serializer.getList(7, "debugInfos", FieldPlacement.AsElement, null);
		// Task and subtask are elements; the counts and flags are attributes.
		taskName = serializer.getString(8, "task", FieldPlacement.AsElement, null);
		subTaskName = serializer.getString(9, "subTask", FieldPlacement.AsElement, null);
		totalWork = serializer.getInt(10, "totalWork", FieldPlacement.AsAttribute, 0);
		worked = serializer.getInt(11, "worked", FieldPlacement.AsAttribute, 0);
		started = serializer.getBoolean(12, "started", FieldPlacement.AsAttribute, Boolean.FALSE);
		completed = serializer.getBoolean(13, "completed", FieldPlacement.AsAttribute, Boolean.FALSE);
		// Tag "cancelled" here, "canceled" for field 4; the two spellings must be kept apart.
		progressCancelled = serializer.getBoolean(14, "cancelled", FieldPlacement.AsAttribute, Boolean.FALSE);
		return this;
	}

	/**
	 * Runs under this object's lock, so the saved progress is one consistent snapshot.
	 */
	@Override
	public synchronized void toPortable(IPortableSerializer serializer) {
		serializer.put(leaseId, 1, "leaseId", FieldPlacement.AsAttribute, null);
		serializer.put(Long.valueOf(requestedUtc), 2, "requestedUtc", FieldPlacement.AsAttribute, Long.valueOf(0L));
		serializer.put(Long.valueOf(grantedUtc), 3, "grantedUtc", FieldPlacement.AsAttribute, Long.valueOf(0L));
		serializer.put(Boolean.valueOf(canceled), 4, "canceled", FieldPlacement.AsAttribute, Boolean.FALSE);
		serializer.put(lockRequestor, 5, "requestor", FieldPlacement.AsElement, null);
		serializer.put(lockOptions, 6, "options", FieldPlacement.AsElement, null);
		serializer.put(debugInfos, 7, "debugInfos", FieldPlacement.AsElement, null);
		serializer.put(taskName, 8, "task", FieldPlacement.AsElement, null);
		serializer.put(subTaskName, 9, "subTask", FieldPlacement.AsElement, null);
		serializer.put(Integer.valueOf(totalWork), 10, "totalWork", FieldPlacement.AsAttribute, Integer.valueOf(0));
		serializer.put(Integer.valueOf(worked), 11, "worked", FieldPlacement.AsAttribute, Integer.valueOf(0));
		serializer.put(Boolean.valueOf(started), 12, "started", FieldPlacement.AsAttribute, Boolean.FALSE);
		serializer.put(Boolean.valueOf(completed), 13, "completed", FieldPlacement.AsAttribute, Boolean.FALSE);
		serializer.put(Boolean.valueOf(progressCancelled), 14, "cancelled", FieldPlacement.AsAttribute, Boolean.FALSE);
	}

	@Override
	public String toString() {
		// Progress and debug infos are not printed.
		return "ResourceLease [leaseId=" + leaseId + ", lockRequestor=" + lockRequestor + ", lockOptions=" + lockOptions + 
			", grantedUtc=" + grantedUtc + ", canceled=" + canceled + "]";
	}
}
