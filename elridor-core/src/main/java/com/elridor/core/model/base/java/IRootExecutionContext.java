package com.elridor.core.model.base.java;

import com.elridor.core.model.base.api.IExecutionContext;
import com.elridor.core.model.base.api.IRuntimeConfiguration;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The parent of the contexts an execution service creates.
 */
public interface IRootExecutionContext extends IExecutionContext {

	/**
	 * The monitor a new context reports to; progressMonitor may be null.
	 */
	IProgressMonitor wrapProgressMonitor(IRuntimeConfiguration runtimeConfiguration, IProgressMonitor progressMonitor, boolean isUiProgressMonitor);

	IExecutionExceptionHandler getExecutionExceptionHandler();
}
