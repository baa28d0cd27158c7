/*
 * Runs an executable under a lease from the runtime configuration's lock manager, and makes the
 * execution contexts it runs in. withResourceLock asks for the lease and polls waitFor, copying
 * the holder's progress into the waiting context. Once granted, it runs the executable; its
 * finally block finishes the context and releases the lease. leaseContexts links each open lease
 * id to its context, so the one cancellation listener, added once per lock manager, can cancel
 * that context and interrupt its thread. Failures go to the root context's exception handler or
 * are thrown on.
 */
package com.elridor.core.model.base.java;

import com.elridor.core.model.base.api.IExecutable;
import com.elridor.core.model.base.api.IExecutionContext;
import com.elridor.core.model.base.api.IExecutionService;
import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.base.lockmanager.api.ICanceledResourceLease;
import com.elridor.core.model.base.lockmanager.api.ILockManager;
import com.elridor.core.model.base.lockmanager.api.ILockOptions;
import com.elridor.core.model.base.lockmanager.api.ILockableResource;
import com.elridor.core.model.base.lockmanager.api.IResourceLease;
import com.elridor.core.model.base.lockmanager.api.IResourceLeaseCancellationListener;
import com.elridor.core.model.base.lockmanager.api.IResourceLeaseWaitResponse;
import com.elridor.core.model.base.lockmanager.api.LockFactory;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IProgressMonitor;

public class ExecutionServiceImpl implements IExecutionService {

	/**
	 * The longest single wait for a lease. Each wait returns with the holder's progress, which is
	 * then shown in the waiting context.
	 */
	private static final long LEASE_WAIT_POLL_MS = 100L;

	/**
	 * May stay null: contexts then have no parent and every failure is thrown on.
	 */
	private IRootExecutionContext rootExecutionContext;
	/**
	 * The context holding or waiting for each lease of this service, by lease id.
	 */
	private final Map<String, IExecutionContext> leaseContexts = new ConcurrentHashMap<String, IExecutionContext>();
	/**
	 * Lock managers this service's listener is already registered with; add on this concurrent set
	 * is atomic, so concurrent calls register the listener at most once per manager.
	 */
	private final Set<ILockManager> listenedLockManagers = ConcurrentHashMap.newKeySet();

	/**
	 * A canceled lease cancels its context and interrupts the thread running it.
	 */
	private final IResourceLeaseCancellationListener cancellationListener = new IResourceLeaseCancellationListener() {
		@Override
		public void resourceLeaseCancelled(ILockManager lockManager, ICanceledResourceLease lease) {
			IExecutionContext executionContext = leaseContexts.get(lease.getLeaseId());
			// Leases this service did not open, or has already removed, have no entry and are
			// ignored.
			if (executionContext == null) {
				return;
			}
			executionContext.setCanceled(true);
			// Set by withResourceLock before it asks for the lease, so the interrupt reaches the
			// thread whether it is still waiting or already running the executable.
			Thread executionThread = executionContext.getExecutionThread();
			if (executionThread != null) {
				executionThread.interrupt();
			}
		}
	};

	public IRootExecutionContext getRootExecutionContext() {
		return rootExecutionContext;
	}

	public void setRootExecutionContext(IRootExecutionContext rootExecutionContext) {
		this.rootExecutionContext = rootExecutionContext;
	}

	/**
	 * The root context, when set, is the parent and chooses the monitor.
	 */
	@Override
	public IExecutionContext createExecutionContext(IRuntimeConfiguration runtimeConfiguration, IProgressMonitor progressMonitor, 
		boolean isUiProgressMonitor) {
		if (rootExecutionContext == null) {
			return new ExecutionContextImpl(null, progressMonitor, runtimeConfiguration);
		}
		return new ExecutionContextImpl(rootExecutionContext, 
			rootExecutionContext.wrapProgressMonitor(runtimeConfiguration, progressMonitor, isUiProgressMonitor), runtimeConfiguration);
	}

	/**
	 * An exception from the executable goes to the root context's exception handler; one it does
	 * not handle, or any when there is no root context, is thrown on, wrapped in a RuntimeException.
	 */
	@Override
	public void withResourceLock(IRuntimeConfiguration runtimeConfiguration, IExecutionContext executionContext, String task, int totalWork, 
		ILockableResource resource, ILockOptions options, IExecutable executable) {
		ILockManager lockManager = runtimeConfiguration.getLockManager();
		if (listenedLockManagers.add(lockManager)) {
			lockManager.addResourceLeaseCancellationListener(cancellationListener);
		}

		// Recorded before the lock request so a cancellation during the wait can interrupt this
		// thread.
		executionContext.setExecutionThread(Thread.currentThread());
		IResourceLease lease = lockManager.lock(LockFactory.makeLockRequestor(lockManager), resource, options, null);
		// A null lease skips the try block, so nothing is released for it.
		if (lease == null) {
			handleExecutionException(runtimeConfiguration, executionContext, task, 
				new IllegalStateException("The lock manager gave no lease.  Resource: " + resource));
			return;
		}
		// Mapped before waiting so a cancellation of a queued lease finds the context; the finally
		// block removes it again.
		leaseContexts.put(lease.getLeaseId(), executionContext);
		executionContext.openResourceLease(lease);
		debug(runtimeConfiguration, "Requested lease.  Task: " + task + ", lease: " + lease);

		try {
			boolean granted = lease.isGranted();
			// Each round waits at most 100 ms; if the holder reports task Build with 10 of 40
			// done, the waiting context shows that, and the loop ends when a response says
			// granted.
			while (granted == false) {
				IResourceLeaseWaitResponse waitResponse = lockManager.waitFor(lease, LEASE_WAIT_POLL_MS);
				if (waitResponse == null) {
					// No response on a canceled context ends quietly, with the finally block still
					// releasing the lease; otherwise the exception below goes to the catch block.
					if (executionContext.isCanceled()) {
						return;
					}
					throw new IllegalStateException("The lock manager gave no answer while waiting for lease " + lease.getLeaseId());
				}
				executionContext.updateProgress(false, waitResponse.getProgressTask(), waitResponse.getProgressSubTask(), 
					waitResponse.getProgressTotalWork(), waitResponse.getProgressWorked());
				// A cancel seen by the lock manager is copied into the context, so the next check
				// returns.
				if (waitResponse.isCanceled()) {
					executionContext.setCanceled(true);
				}
				if (executionContext.isCanceled()) {
					debug(runtimeConfiguration, "Canceled while waiting for lease.  Task: " + task + ", lease: " + lease.getLeaseId());
					return;
				}
				granted = waitResponse.isGranted();
			}
			debug(runtimeConfiguration, "Granted lease.  Task: " + task + ", lease: " + lease.getLeaseId());

			// Leave the holder's progress: the task name first, then this task's own counts.
			executionContext.setTaskName(task);
			executionContext.beginTask(task, totalWork);
			executable.run(runtimeConfiguration, executionContext);
		}
		catch (Exception ex) {
			handleExecutionException(runtimeConfiguration, executionContext, task, ex);
		}
		finally {
			if (executionContext.isCanceled()) {
				// Clear an interrupt from the cancellation, so the release reaches the lock manager.
				Thread.interrupted();
			}
			executionContext.done();
			executionContext.sendProgressUpdate();
			executionContext.closeResourceLease(lease);
			// Removed before release, so a cancellation from here on is ignored rather than
			// reaching a finished context.
			leaseContexts.remove(lease.getLeaseId());
			lockManager.release(lease);
			debug(runtimeConfiguration, "Released lease.  Task: " + task + ", lease: " + lease.getLeaseId());
		}
	}

	private void handleExecutionException(IRuntimeConfiguration runtimeConfiguration, IExecutionContext executionContext, String task, Exception ex) {
		if (rootExecutionContext != null 
			&& rootExecutionContext.getExecutionExceptionHandler().handleExecutionException(runtimeConfiguration, executionContext, task, ex)) {
			return;
		}
		// Runtime exceptions are thrown as they are; checked ones are wrapped, keeping their
		// message.
		throw ex instanceof RuntimeException ? (RuntimeException) ex : new RuntimeException(ex.getMessage(), ex);
	}

	private void debug(IRuntimeConfiguration runtimeConfiguration, String message) {
		if (DEBUG) {
			runtimeConfiguration.getTestLogger().info(message);
		}
	}
}
