package com.elridor.testrunner.api;

import com.elridor.core.model.base.logging.TestExecutionLoggingLevel;
import com.elridor.core.model.base.logging.TestExecutionState;
import com.elridor.core.model.test.api.ITestProject;
import com.elridor.core.testexecution.controller.api.ITestExecutionController;

import java.util.logging.Level;

/**
 * Told of the output of a test run: the test output of the steps, and the output of the test
 * execution container processes.
 */
public interface ITestOutputListener {
	void testOutputLogged(ITestProject testProject, ITestExecutionController executionController, IExecutionItem rootExecutionItem, Level level, String logRecordType,
			long sequenceNumber, long correlationNumber, String message, Throwable cause, TestExecutionLoggingLevel testExecutionLoggingLevel, TestExecutionState testExecutionState);

	void tecOutputLogged(ITestProject testProject, ITestExecutionController executionController, IExecutionItem rootExecutionItem, Level level, String logRecordType,
			long sequenceNumber, long correlationNumber, String message, Throwable cause);
}
