package com.elridor.core.testexecution.common.api;

/**
 * One execution of a test item. The id is the parent's id, a colon and the item's own id, with
 * the iteration after a dot.
 */
public interface ITestItemExecution {
	String getExecutionId();

	String getParentExecutionId();

	int getIndexWithinParent();

	int getIterationIndex();

	String getTitle();
}
