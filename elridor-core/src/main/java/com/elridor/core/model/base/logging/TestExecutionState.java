package com.elridor.core.model.base.logging;

/**
 * The state a structured test log record reports.
 */
public enum TestExecutionState {
	IN_PROGRESS,
	SUCCESS,
	WARNING,
	ERROR
}
