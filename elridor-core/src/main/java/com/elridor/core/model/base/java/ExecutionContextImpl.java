/*
 * Every progress field is guarded by this object's monitor. Each mutator updates the fields under
 * the lock, then calls the Eclipse monitor outside it, then progressChanged, which notifies the
 * listeners and may schedule a report to the lock manager for the top lease. updateProgress only
 * notifies the listeners and can pass the values up to every ancestor. Leases are kept as a stack
 * and must close in reverse order. Cancellation combines a volatile flag with the wrapped
 * monitor's own state.
 */
package com.elridor.core.model.base.java;

import com.elridor.core.model.base.api.IExecutionContext;
import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.base.api.exceptions.ExecutionCanceledException;
import com.elridor.core.model.base.lockmanager.api.ILockManager;
import com.elridor.core.model.base.lockmanager.api.IResourceLease;

import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Keeps its progress, tells it to the listeners and passes it on to its progress monitor. While
 * it holds a lease it reports the progress to the lock manager, at most once every
 * PROGRESS_UPDATE_INTERVAL_MS: a change inside the interval is sent, with all later changes, when
 * the interval ends. So each update stays long enough for the requests polling behind the lease to
 * see it.
 */
public class ExecutionContextImpl implements IExecutionContext {

	/**
	 * Example: last report at 1000 ms and a change at 1150 ms give a delay of 1000 + 400 - 1150 =
	 * 250 ms, so the report goes out at 1400 ms.
	 */
	private static final long PROGRESS_UPDATE_INTERVAL_MS = 400L;

	/**
	 * Shared by all instances and created on first use by getScheduler; its one daemon thread runs
	 * the delayed reports one at a time.
	 */
	private static ScheduledThreadPoolExecutor scheduler;

	private IExecutionContext parent;
	private IProgressMonitor progressMonitor;
	private IRuntimeConfiguration runtimeConfiguration;
	/**
	 * Copy-on-write lets listeners be added or removed while fireProgressUpdate is iterating,
	 * which it does without holding the monitor.
	 */
	private final List<IProgressListener> progressListeners = new CopyOnWriteArrayList<IProgressListener>();
	private CompletionState completionState = CompletionState.NotStarted;
	private String taskName;
	private String subTaskName;
	private int totalWork;
	/**
	 * A double so that fractional internalWorked amounts add up; getWorked truncates, so three
	 * calls of 0.4 give 1.2, read as 1.
	 */
	private double worked;
	/**
	 * Read and written without the monitor, so volatile makes a change visible to other threads.
	 */
	private volatile boolean canceled;
	private volatile Thread executionThread;
	/**
	 * The innermost lease is on top, and progress reports always go to the top lease.
	 */
	private final Stack<IResourceLease> leaseStack = new Stack<IResourceLease>();
	/**
	 * Starts at zero, so the first report after a lease opens is sent at once.
	 */
	private long lastProgressUpdateUtc;
	/**
	 * Non-null while a report is scheduled, which stops further changes from scheduling another.
	 * The scheduled report reads the fields when it runs, so it carries every change made in the
	 * meantime.
	 */
	private ScheduledFuture<?> pendingProgressUpdate;

	/**
	 * @param runtimeConfiguration gives the lock manager for progress reports; may be null
	 */
	public ExecutionContextImpl(IExecutionContext parent, IProgressMonitor progressMonitor, IRuntimeConfiguration runtimeConfiguration) {
		this.parent = parent;
		this.progressMonitor = progressMonitor;
		this.runtimeConfiguration = runtimeConfiguration;
	}

	@Override
	public IExecutionContext getParent() {
		return parent;
	}

	@Override
	public void addProgressListener(IProgressListener l) {
		progressListeners.add(l);
	}

	@Override
	public void removeProgressListener(IProgressListener l) {
		progressListeners.remove(l);
	}

	/**
	 * Starts the task from no subtask and no work.
	 */
	@Override
	public void beginTask(String name, int totalWorkArg) {
		// Only the fields are changed under the lock; the monitor and listener callbacks below run
		// with the lock released.
		synchronized (this) {
			taskName = name;
			subTaskName = null;
			totalWork = totalWorkArg;
			worked = 0;
			completionState = CompletionState.InProgress;
		}
		if (progressMonitor != null) {
			progressMonitor.beginTask(name, totalWorkArg);
		}
		progressChanged();
	}

	@Override
	public void setTaskName(String name) {
		synchronized (this) {
			taskName = name;
		}
		if (progressMonitor != null) {
			progressMonitor.setTaskName(name);
		}
		progressChanged();
	}

	@Override
	public void subTask(String name) {
		synchronized (this) {
			subTaskName = name;
		}
		if (progressMonitor != null) {
			progressMonitor.subTask(name);
		}
		progressChanged();
	}

	@Override
	public void worked(int work) {
		// Integer and fractional work share one path.
		internalWorked(work);
	}

	@Override
	public void internalWorked(double work) {
		synchronized (this) {
			worked += work;
		}
		if (progressMonitor != null) {
			progressMonitor.internalWorked(work);
		}
		progressChanged();
	}

	@Override
	public void done() {
		synchronized (this) {
			completionState = CompletionState.Completed;
		}
		if (progressMonitor != null) {
			progressMonitor.done();
		}
		progressChanged();
	}

	@Override
	public boolean isCanceled() {
		// True if either this context's own flag or the wrapped monitor says canceled.
		return canceled || (progressMonitor != null && progressMonitor.isCanceled());
	}

	@Override
	public void setCanceled(boolean value) {
		// Setting false clears this context's flag and is passed to the monitor too.
		canceled = value;
		if (progressMonitor != null) {
			progressMonitor.setCanceled(value);
		}
	}

	@Override
	public void checkCanceled() throws ExecutionCanceledException {
		if (isCanceled()) {
			// The message carries the current task name, which may be null.
			throw new ExecutionCanceledException("The execution was canceled.  Task: " + getTaskName());
		}
	}

	@Override
	public synchronized String getTaskName() {
		return taskName;
	}

	@Override
	public synchronized String getSubTaskName() {
		return subTaskName;
	}

	@Override
	public synchronized int getTotalWork() {
		return totalWork;
	}

	@Override
	public synchronized int getWorked() {
		return (int) worked;
	}

	@Override
	public synchronized boolean isNotStarted() {
		return completionState == CompletionState.NotStarted;
	}

	@Override
	public synchronized boolean isInProgress() {
		return completionState == CompletionState.InProgress;
	}

	@Override
	public synchronized boolean isCompleted() {
		return completionState == CompletionState.Completed;
	}

	@Override
	public void reset() {
		synchronized (this) {
			completionState = CompletionState.NotStarted;
			taskName = null;
			subTaskName = null;
			totalWork = 0;
			worked = 0;
		}
		progressChanged();
	}

	@Override
	public void updateProgress(boolean updateRootContext, String taskNameArg, String subTask, int totalWorkArg, int totalWorked) {
		// The completion state is left untouched here.
		synchronized (this) {
			taskName = taskNameArg;
			subTaskName = subTask;
			totalWork = totalWorkArg;
			worked = totalWorked;
		}
		// Only the listeners are told; the lock manager gets no report from this method.
		fireProgressUpdate();
		// Each parent is called with true as well, so the values climb to the root context.
		if (updateRootContext && parent != null) {
			parent.updateProgress(true, taskNameArg, subTask, totalWorkArg, totalWorked);
		}
	}

	/**
	 * Waits for a progress report still pending; an interrupt ends the wait.
	 */
	@Override
	public void sendProgressUpdate() {
		ScheduledFuture<?> pending;
		// The future is read under the lock but awaited outside it, because the scheduled task
		// needs this monitor to run; waiting while holding the lock would deadlock.
		synchronized (this) {
			pending = pendingProgressUpdate;
		}
		if (pending == null) {
			return;
		}
		try {
			pending.get();
		}
		catch (InterruptedException iEx) {
			// Restores the interrupt flag so callers can still see the interrupt.
			Thread.currentThread().interrupt();
		}
		catch (ExecutionException | RuntimeException ex) {
			// Already logged by the report itself, or canceled.
		}
	}

	@Override
	public Thread getExecutionThread() {
		return executionThread;
	}

	@Override
	public void setExecutionThread(Thread thread) {
		executionThread = thread;
	}

	@Override
	public synchronized IResourceLease getResourceLease() {
		// Null when no lease is open.
		return leaseStack.isEmpty() ? null : leaseStack.peek();
	}

	@Override
	public synchronized void openResourceLease(IResourceLease lease) {
		leaseStack.push(lease);
	}

	@Override
	public synchronized void closeResourceLease(IResourceLease lease) {
		// Leases must close in reverse order of opening; closing any other lease throws and leaves
		// the stack unchanged.
		if (leaseStack.isEmpty() || leaseStack.peek() != lease) {
			throw new IllegalStateException("Attempting to remove lease that isn't at the top of the stack");
		}
		leaseStack.pop();
	}

	private void progressChanged() {
		fireProgressUpdate();
		scheduleProgressUpdate();
	}

	private void fireProgressUpdate() {
		String task;
		String subTask;
		int total;
		int work;
		boolean started;
		boolean completed;
		// Takes a copy under the lock so every listener sees one consistent set of values.
		synchronized (this) {
			task = taskName;
			subTask = subTaskName;
			total = totalWork;
			work = (int) worked;
			started = completionState != CompletionState.NotStarted;
			completed = completionState == CompletionState.Completed;
		}
		for (IProgressListener l : progressListeners) {
			// isCanceled is read once per listener, outside the lock.
			l.progressUpdate(task, subTask, total, work, started, completed, isCanceled());
		}
	}

	private synchronized void scheduleProgressUpdate() {
		// Nothing is reported without an open lease, a configuration and a lock manager, and
		// nothing is scheduled while a report is already pending.
		if (leaseStack.isEmpty() || runtimeConfiguration == null || runtimeConfiguration.getLockManager() == null || pendingProgressUpdate != null) {
			return;
		}
		long delay = lastProgressUpdateUtc + PROGRESS_UPDATE_INTERVAL_MS - System.currentTimeMillis();
		if (delay <= 0) {
			// Sent on the caller's thread while it still holds the monitor, since this method is
			// synchronized.
			reportProgress();
			return;
		}
		pendingProgressUpdate = getScheduler().schedule(new Runnable() {
			@Override
			public void run() {
				// Taking the monitor keeps the report consistent with the mutators. Clearing the
				// pending future first lets any change after this report schedule a new one.
				synchronized (ExecutionContextImpl.this) {
					pendingProgressUpdate = null;
					reportProgress();
				}
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	/**
	 * Caller holds this context's monitor.
	 */
	private void reportProgress() {
		// The lease may have closed between scheduling and running; in that case nothing is sent.
		IResourceLease lease = leaseStack.isEmpty() ? null : leaseStack.peek();
		if (lease == null) {
			return;
		}
		ILockManager lockManager = runtimeConfiguration.getLockManager();
		try {
			lockManager.progressUpdate(lease, taskName, subTaskName, totalWork, (int) worked, 
				completionState != CompletionState.NotStarted, completionState == CompletionState.Completed, isCanceled());
		}
		catch (RuntimeException ex) {
			// A failing report is only logged, so progress tracking goes on.
			runtimeConfiguration.getTestLogger().log(Level.WARNING, 
				"Failed to report progress to the lock manager.  Lease: " + lease.getLeaseId() + ", cause: " + ex.getMessage(), ex);
		}
		// Set even after a failure, so the next report still waits a full interval.
		lastProgressUpdateUtc = System.currentTimeMillis();
	}

	/**
	 * Synchronized on the class so that concurrent first calls create only one scheduler; the
	 * daemon thread does not keep the JVM alive.
	 */
	private static synchronized ScheduledThreadPoolExecutor getScheduler() {
		if (scheduler == null) {
			scheduler = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "Execution context progress updates");
					thread.setDaemon(true);
					return thread;
				}
			});
		}
		return scheduler;
	}
}
