package com.elridor.core.model.base.api;

import com.elridor.core.model.base.api.exceptions.ExecutionCanceledException;
import com.elridor.core.model.base.java.IProgressListener;
import com.elridor.core.model.base.lockmanager.api.IResourceLease;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The progress, cancel state and resource leases of one execution. Every change of progress is
 * told to the progress listeners; while the context holds a lease it is also reported to the lock
 * manager, so requests queued behind the lease can follow it.
 */
public interface IExecutionContext extends IProgressMonitor, IStatefulProgressMonitor {

	IExecutionContext getParent();

	void addProgressListener(IProgressListener l);

	void removeProgressListener(IProgressListener l);

	/**
	 * Sets the whole progress at once, for instance to show the progress of the lease holder this
	 * context waits for, and tells the listeners; it is not reported to the lock manager. With
	 * updateRootContext the parent gets the same progress.
	 */
	void updateProgress(boolean updateRootContext, String taskName, String subTask, int totalWork, int totalWorked);

	/**
	 * Returns once the progress reported so far has reached the lock manager.
	 */
	void sendProgressUpdate();

	Thread getExecutionThread();

	void setExecutionThread(Thread thread);

	/**
	 * The lease opened last and not yet closed, or null.
	 */
	IResourceLease getResourceLease();

	void openResourceLease(IResourceLease lease);

	/**
	 * Leases are closed in reverse order of opening.
	 */
	void closeResourceLease(IResourceLease lease);

	void checkCanceled() throws ExecutionCanceledException;
}
