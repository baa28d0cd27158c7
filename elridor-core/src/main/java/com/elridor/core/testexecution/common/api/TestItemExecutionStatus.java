/*
 * States that a test item execution result can report.
 */
package com.elridor.core.testexecution.common.api;

public enum TestItemExecutionStatus {
	PENDING,
	SUCCEEDED,
	FAILED,
	SKIPPED,
	BUMPED
}
