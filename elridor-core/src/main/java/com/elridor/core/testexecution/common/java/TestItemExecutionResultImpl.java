/*
 * Holds one executed item's status, which can be replaced after construction, and three child
 * counters for succeeded, failed and skipped children. The counters start at 0 and change only
 * through the increment methods, one step per call. Nothing here resets them or checks them
 * against the status.
 */
package com.elridor.core.testexecution.common.java;

import com.elridor.core.testexecution.common.api.ITestItemExecutionResult;
import com.elridor.core.testexecution.common.api.TestItemExecutionStatus;

/**
 * The status of an executed item and the counts of its children by status.
 */
public class TestItemExecutionResultImpl implements ITestItemExecutionResult {
	private TestItemExecutionStatus testItemExecutionStatus;
	private int succeededChildCount;
	private int failedChildCount;
	private int skippedChildCount;

	public TestItemExecutionResultImpl(TestItemExecutionStatus testItemExecutionStatus) {
		this.testItemExecutionStatus = testItemExecutionStatus;
	}

	@Override
	public TestItemExecutionStatus getTestItemExecutionStatus() {
		return testItemExecutionStatus;
	}

	@Override
	public void setTestItemExecutionStatus(TestItemExecutionStatus testItemExecutionStatus) {
		this.testItemExecutionStatus = testItemExecutionStatus;
	}

	public void incrementSucceededChildCount() {
		succeededChildCount++;
	}

	public void incrementFailedChildCount() {
		failedChildCount++;
	}

	public void incrementSkippedChildCount() {
		skippedChildCount++;
	}

	public int getSucceededChildCount() {
		return succeededChildCount;
	}

	public int getFailedChildCount() {
		return failedChildCount;
	}

	public int getSkippedChildCount() {
		return skippedChildCount;
	}

	@Override
	public String toString() {
		// String.valueOf gives "null" instead of throwing when no status was set.
		return String.valueOf(testItemExecutionStatus);
	}
}
