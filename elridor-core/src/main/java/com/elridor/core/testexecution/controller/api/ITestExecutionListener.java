/*
 * Receives the callbacks a test execution controller makes while it runs test items. These cover
 * an item starting, restarting, reaching its children, ending with its result, being skipped or
 * not executed with a reason, and the run being repositioned. Further callbacks cover log output
 * and the closing of connection states. Only signatures are declared, so implementations must
 * accept the calls in whatever order the controller makes them.
 */
package com.elridor.core.testexecution.controller.api;

import com.elridor.core.model.base.api.IConnectionState;
import com.elridor.core.model.base.logging.TestExecutionLoggingLevel;
import com.elridor.core.model.base.logging.TestExecutionState;
import com.elridor.core.model.test.api.ITestItem;
import com.elridor.core.testexecution.common.api.ITestItemExecution;
import com.elridor.core.testexecution.common.api.ITestItemExecutionResult;

import java.util.logging.Level;

public interface ITestExecutionListener {
	void testItemExecutionStarting(ITestExecutionController controller, ITestItem testItem, ITestItemExecution testItemExecution);

	void testItemExecutionStarted(ITestExecutionController controller, ITestItem testItem, ITestItemExecution testItemExecution);

	void testItemExecutionRestarted(ITestExecutionController controller, ITestItem testItem, ITestItemExecution testItemExecution);

	void testItemExecutionBeforeChildren(ITestExecutionController controller, ITestItem testItem, ITestItemExecution testItemExecution);

	void testItemExecutionAfterChildren(ITestExecutionController controller, ITestItem testItem, ITestItemExecution testItemExecution);

	void testItemExecutionEnded(ITestExecutionController controller, ITestItem testItem, ITestItemExecution testItemExecution, ITestItemExecutionResult result);

	void testItemExecutionSkipped(ITestExecutionController controller, ITestItem testItem, ITestItemExecution testItemExecution, String reason);

	void testItemExecutionNotExecuted(ITestExecutionController controller, ITestItem testItem, ITestItemExecution testItemExecution, String reason);

	/**
	 * Carries both the new execution and the one the run was positioned at before.
	 */
	void testExecutionRepositioned(ITestExecutionController controller, ITestItem testItem, ITestItemExecution testItemExecution, ITestItemExecution oldTestItemExecution);

	/**
	 * Log callbacks carry no controller; each record is tied to its parent by the parent log
	 * sequence number.
	 */
	void testOutputLogged(Level level, String logRecordType, long logSequenceNumber, long parentLogSequenceNumber, String message, Throwable cause,
			TestExecutionLoggingLevel testExecutionLoggingLevel, TestExecutionState testExecutionState);

	/**
	 * Connection states are identified by run id, scope level and name, and reported once before
	 * and once after closing.
	 */
	void closingConnectionState(ITestExecutionController controller, int runId, int scopeLevel, String name, IConnectionState connectionState);

	void closedConnectionState(ITestExecutionController controller, int runId, int scopeLevel, String name, IConnectionState connectionState);
}
