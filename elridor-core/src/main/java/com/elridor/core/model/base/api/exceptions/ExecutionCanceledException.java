package com.elridor.core.model.base.api.exceptions;

/**
 * Thrown by IExecutionContext.checkCanceled once the execution has been canceled.
 */
public class ExecutionCanceledException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExecutionCanceledException(String message) {
		super(message);
	}
}
