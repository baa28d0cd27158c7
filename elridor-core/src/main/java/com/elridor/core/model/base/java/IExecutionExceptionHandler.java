package com.elridor.core.model.base.java;

import com.elridor.core.model.base.api.IExecutionContext;
import com.elridor.core.model.base.api.IRuntimeConfiguration;

public interface IExecutionExceptionHandler {

	/**
	 * @return true when the exception was dealt with; false lets the caller throw it on
	 */
	boolean handleExecutionException(IRuntimeConfiguration runtimeConfiguration, IExecutionContext executionContext, String taskName, Throwable exception);
}
