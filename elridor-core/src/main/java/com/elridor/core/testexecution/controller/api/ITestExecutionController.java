package com.elridor.core.testexecution.controller.api;

/**
 * Runs test items and reports their progress to its listeners.
 */
public interface ITestExecutionController {
	void stop();
}
