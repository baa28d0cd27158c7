package com.elridor.core.model.base.api;

import com.elridor.core.model.base.lockmanager.api.ILockOptions;
import com.elridor.core.model.base.lockmanager.api.ILockableResource;
import com.elridor.core.model.base.lockmanager.api.LockFactory;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs work in execution contexts, under resource leases where asked.
 */
public interface IExecutionService {

	/**
	 * Read once, when the interface is first used, from the system property
	 * com.elridor.executionservice.debug; when true, lease waits, grants and releases are logged.
	 */
	public static final boolean DEBUG = Boolean.parseBoolean(System.getProperty("com.elridor.executionservice.debug", "false"));

	public static final ILockOptions EXCLUSIVE_LOCK = LockFactory.EXCLUSIVE;

	IExecutionContext createExecutionContext(IRuntimeConfiguration runtimeConfiguration, IProgressMonitor progressMonitor, boolean isUiProgressMonitor);

	/**
	 * Leases the resource from the configuration's lock manager, waits for the grant while showing
	 * the holder's progress in the context, runs the executable as task and releases the lease.
	 * If the lease is canceled, the context is marked canceled and its thread interrupted.
	 */
	void withResourceLock(IRuntimeConfiguration runtimeConfiguration, IExecutionContext executionContext, String task, int totalWork, 
		ILockableResource resource, ILockOptions options, IExecutable executable);
}
