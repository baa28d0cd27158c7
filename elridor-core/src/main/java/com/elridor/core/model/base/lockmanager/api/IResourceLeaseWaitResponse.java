package com.elridor.core.model.base.lockmanager.api;

import com.elridor.core.serialization.api.IPortable;

/**
 * The state of a lease when a wait ended, with the progress last reported by the lease holder.
 */
public interface IResourceLeaseWaitResponse extends IPortable {

	public String getLeaseId();

	public boolean isGranted();

	public boolean isCanceled();

	public String getProgressTask();

	public String getProgressSubTask();

	public int getProgressTotalWork();

	public int getProgressWorked();
}
