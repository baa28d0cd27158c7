/*
 * Holds one execution of a test item: its execution id, parent's id, index within the parent,
 * iteration index and title, all fixed at construction. It also keeps one flag that callers can
 * change.
 */
package com.elridor.core.testexecution.controller.java;

import com.elridor.core.testexecution.common.api.ITestItemExecution;

public class TestItemExecutionImpl implements ITestItemExecution {
	private final String executionId;
	private final String parentExecutionId;
	private final int indexWithinParent;
	private final int iterationIndex;
	private final String title;
	/**
	 * False until setStartingEventFired(true) is called.
	 */
	private boolean startingEventFired;

	/**
	 * Nothing is taken from fromTestItemExecution; every value comes from the other arguments.
	 */
	public TestItemExecutionImpl(ITestItemExecution fromTestItemExecution, String executionId, String parentExecutionId, int indexWithinParent, int iterationIndex, String title) {
		this.executionId = executionId;
		this.parentExecutionId = parentExecutionId;
		this.indexWithinParent = indexWithinParent;
		this.iterationIndex = iterationIndex;
		this.title = title;
	}

	@Override
	public String getExecutionId() {
		return executionId;
	}

	@Override
	public String getParentExecutionId() {
		return parentExecutionId;
	}

	@Override
	public int getIndexWithinParent() {
		return indexWithinParent;
	}

	@Override
	public int getIterationIndex() {
		return iterationIndex;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public boolean isStartingEventFired() {
		return startingEventFired;
	}

	public void setStartingEventFired(boolean startingEventFired) {
		this.startingEventFired = startingEventFired;
	}

	@Override
	public String toString() {
		// Only the execution id is shown, so the title and indexes do not appear where the object
		// is printed.
		return executionId;
	}
}
