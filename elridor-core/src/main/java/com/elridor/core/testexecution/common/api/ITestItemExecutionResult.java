/*
 * Holds a test item execution's status, which callers may read and replace.
 */
package com.elridor.core.testexecution.common.api;

public interface ITestItemExecutionResult {
	TestItemExecutionStatus getTestItemExecutionStatus();

	void setTestItemExecutionStatus(TestItemExecutionStatus status);
}
