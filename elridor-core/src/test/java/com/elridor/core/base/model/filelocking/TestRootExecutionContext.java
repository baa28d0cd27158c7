/*
 * Root execution context for tests that also acts as its own progress monitor and exception
 * handler, so getProgressMonitor and getExecutionExceptionHandler both return this same instance.
 * Its own progress methods do nothing and report zero, false or null. subExecutionContext and
 * wrapProgressMonitor hand out TestExecutionProgressMonitor instances that record task name, work
 * and completion state. Resource leases are kept on a lazily created stack and must be closed in
 * reverse order of opening.
 */
package com.elridor.core.base.model.filelocking;

import com.elridor.core.model.base.api.IExecutionContext;
import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.base.api.IStatefulProgressMonitor;
import com.elridor.core.model.base.api.exceptions.ExecutionCanceledException;
import com.elridor.core.model.base.java.ExecutionContextImpl;
import com.elridor.core.model.base.java.IExecutionExceptionHandler;
import com.elridor.core.model.base.java.IProgressListener;
import com.elridor.core.model.base.java.IRootExecutionContext;
import com.elridor.core.model.base.lockmanager.api.IResourceLease;

import java.util.Stack;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.eclipse.core.runtime.IProgressMonitor;

public class TestRootExecutionContext
    implements
        IRootExecutionContext,
        IExecutionExceptionHandler
{
    /**
     * Logs only the exception message, not its stack trace, at severe level and returns true;
     * runtimeConfiguration is dereferenced directly, so it must be non-null here.
     */
    public boolean handleExecutionException(IRuntimeConfiguration runtimeConfiguration, IExecutionContext executionContext, String taskName, Throwable exception)
    {
        // For the tests, just log the exception.
        runtimeConfiguration.getTestLogger().severe(exception.getMessage());
        return true;
    }

    /**
     * Progress reported straight on the root goes to the empty IProgressMonitor methods below and
     * is discarded.
     */
    public IProgressMonitor getProgressMonitor()
    {
        return this;
    }

    public IExecutionExceptionHandler getExecutionExceptionHandler()
    {
        return this;
    }

    /**
     * totalWork is ignored; each call builds a fresh recording monitor with no runtime
     * configuration and wraps it in an ExecutionContextImpl created with this root as its first
     * argument and null as its third.
     */
    public IExecutionContext subExecutionContext(int totalWork)
    {
        IProgressMonitor subProgressMonitor = new TestExecutionProgressMonitor(null);
        return new ExecutionContextImpl(this,  subProgressMonitor, null);
    }

    public Object getExecutionResult()
    {
        // This is just a default implementation to satisfy the IExecutionContext interface.
        return null;
    }
    public void setExecutionResult(Object result)
    {
        // This is just a default implementation to satisfy the IExecutionContext interface.
    }

    /**
     * No exception is ever stored, because setExecutionException discards its argument, so a
     * failure can never be read back from the root.
     */
    public Throwable getExecutionException()
    {
        return null;
    }

    public void setExecutionException(Throwable t)
    {
    }

    /**
     * A non-null monitor is returned unchanged whatever isUiProgressMonitor says; only a null one
     * is replaced by a recording monitor bound to the given configuration.
     */
    public IProgressMonitor wrapProgressMonitor(IRuntimeConfiguration runtimeConfiguration, IProgressMonitor progressMonitor, boolean isUiProgressMonitor)
    {
        if (progressMonitor == null)
        {
            progressMonitor = new TestExecutionProgressMonitor(runtimeConfiguration);
        }
        return progressMonitor;
    }
    
    private ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;
    private ScheduledThreadPoolExecutor getScheduledThreadPoolExecutor()
    {
        // Lazy
        if (scheduledThreadPoolExecutor == null)
        {
            scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(2);
        }
        return scheduledThreadPoolExecutor;
    }
    
    /*
     * Simple progress monitor that only records its state.
     */
    private class TestExecutionProgressMonitor implements IProgressMonitor, IStatefulProgressMonitor
    {
        /**
         * Stored as given; it is null when the monitor is built by subExecutionContext.
         */
        private IRuntimeConfiguration runtimeConfiguration;

        private long logRecordId = -1;
        /**
         * Moves from NotStarted to InProgress on beginTask and to Completed on done; reset returns
         * it to NotStarted.
         */
        private CompletionState completionState = CompletionState.NotStarted;
        private String taskName;
        private String subTask;
        private int totalWork;
        /**
         * Held as a double so that fractional internalWorked amounts add up; for example,
         * internalWorked(0.5) twice followed by worked(1) gives 2.0.
         */
        private double worked;

        private ScheduledFuture<?> scheduler;
        
        /**
         * @param runtimeConfiguration Runtime configuration, may be null
         */
        public TestExecutionProgressMonitor(IRuntimeConfiguration runtimeConfiguration)
        {
            this.runtimeConfiguration = runtimeConfiguration;
        }
        
        /**
         * Replaces the name and total but keeps the work already accumulated; call reset first to
         * count from zero again.
         */
        public void beginTask(String name, int totalWorkArg)
        {
            taskName = name;
            totalWork = totalWorkArg;
            completionState = CompletionState.InProgress;
        }

        public void worked(int work)
        {
            worked += work;
        }

        public String getTaskName()
        {
            return taskName;
        }

        public void setTaskName(String name)
        {
            taskName = name;
        }

        public String getSubTaskName()
        {
            return subTask;
        }

        public int getTotalWork()
        {
            return totalWork;
        }

        /**
         * The cast truncates toward zero, so 2.9 units of recorded work read as 2.
         */
        public int getWorked()
        {
            return (int)worked;
        }

        public boolean isNotStarted()
        {
            if (completionState == CompletionState.NotStarted)
            {
                return true;
            }
            return false;
        }

        public boolean isInProgress()
        {
            if (completionState == CompletionState.InProgress)
            {
                return true;
            }
            return false;
        }

        public boolean isCompleted()
        {
            if (completionState == CompletionState.Completed)
            {
                return true;
            }
            return false;
        }

        /**
         * Clears everything that beginTask, subTask and the work methods recorded, but leaves
         * runtimeConfiguration as it was.
         */
        public void reset()
        {
            completionState = CompletionState.NotStarted;
            taskName = null;
            subTask = null;
            totalWork = 0;
            worked = 0;

        }

        public void subTask(String name)
        {
            this.subTask = name;
        }

        public void internalWorked(double work)
        {
            this.worked += work;
        }

        /**
         * Cancellation is not tracked, because setCanceled below ignores its value.
         */
        public boolean isCanceled()
        {
            return false;
        }

        public void setCanceled(boolean value)
        {
        }

        /**
         * Marks completion without raising worked to totalWork, so getWorked still reports only
         * the work actually added.
         */
        public void done()
        {
            completionState = CompletionState.Completed;
        }
        
    }

    /**
     * IProgressMonitor implementation; all operations are no-ops.
     * 
     */
    public void beginTask(String name, int totalWork)
    {
    }

    public void worked(int work)
    {
    }

    public void setTaskName(String name)
    {
    }

    public void subTask(String name)
    {
    }

    public void internalWorked(double work)
    {
    }

    public boolean isCanceled()
    {
        return false;
    }

    public void setCanceled(boolean value)
    {
    }

    public void done()
    {
    }

    private void throwIllegalArgumentException()
    {
        throw new IllegalArgumentException("Progress operation attempted outside of Execution Service.  Use the IExecutionService exec() methods to fix this.");
    }

    public boolean requiresFork()
    {
        return false;
    }

    /**
     * Created but never thrown, so its stack trace records where this context was constructed.
     */
    private Throwable createdBy = new Exception();
    public Throwable getCreatedBy()
    {
        return createdBy;
    }

    public void setExecutionExceptionHandler(IExecutionExceptionHandler executionExceptionHandler)
    {
    }
    
    public IExecutionContext getParent()
    {
        return null;
    }

    public void addProgressListener(IProgressListener l)
    {
    }

    public void removeProgressListener(IProgressListener l)
    {
    }
    
    public String getTaskName()
    {
        return null;
    }
    public String getSubTaskName()
    {
        return null;
    }
    public int getTotalWork()
    {
        return 0;
    }
    public int getWorked()
    {
        return 0;
    }
    public boolean isNotStarted()
    {
        return false;
    }
    public boolean isInProgress()
    {
        return false;
    }
    public boolean isCompleted()
    {
        return false;
    }
    public void reset()
    {
    }
    public void updateProgress(boolean updateRootContext, String taskName, String subTask, int totalWork, int totalWorked)
    {
    }

    /**
     * Captured at construction, so this is the constructing thread, which may differ from the
     * executionThread set later.
     */
    private Thread createdByThread = Thread.currentThread();
    public Thread getCreatedByThread()
    {
        return createdByThread;
    }
    
    public boolean willCreateProgressPopup(IExecutionContext executionContext)
    {
        return false;
    }
    
	public void sendProgressUpdate() {}
    
    private Thread executionThread;
    public Thread getExecutionThread()
    {
        return executionThread;
    }
    public void setExecutionThread(Thread thread)
    {
        executionThread = thread;
    }
    
    /**
     * Created on the first openResourceLease; a null stack and an empty stack both mean that no
     * lease is open.
     */
    private Stack<IResourceLease> leaseStack;
    /**
     * Returns the most recently opened lease that is still open, or null if there is none.
     */
    public IResourceLease getResourceLease()
    {
        if (leaseStack == null || leaseStack.isEmpty())
        {
            return null;
        }
        return leaseStack.peek();
    }
    public void openResourceLease(IResourceLease lease)
    {
        if (leaseStack == null)
        {
            leaseStack = new Stack<IResourceLease>();
        }
        leaseStack.push(lease);
    }
    /**
     * Compares by reference, so only the exact object on top can be closed; after opening A and
     * then B, closing A throws and leaves both leases on the stack.
     */
    public void closeResourceLease(IResourceLease lease)
    {
        if (leaseStack == null || leaseStack.isEmpty())
        {
            throw new IllegalStateException("Attempting to remove lease from empty stack");
        }
        if (leaseStack.peek() != lease)
        {
            throw new IllegalStateException("Attempting to remove lease that isn't at the top of the stack");
        }
        leaseStack.pop();
    }
    
    public void checkCanceled() throws ExecutionCanceledException
    {
        throw new UnsupportedOperationException();
        
    }
}
