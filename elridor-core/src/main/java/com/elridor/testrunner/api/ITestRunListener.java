/*
 * Receives the events of one test run. testRunStarted and testRunEnded frame the run. The item
 * calls in between report each execution item of the tree as it starts, and as it ends, is skipped
 * or is not run. Every call carries the run's runtime configuration.
 */
package com.elridor.testrunner.api;

import com.elridor.core.model.base.api.IRuntimeConfiguration;

/**
 * Told of a test run as it happens. Calls come one at a time, starting and ended in nested pairs.
 */
public interface ITestRunListener {
	void testRunStarted(IRuntimeConfiguration runtimeConfiguration, IExecutionItem rootExecutionItem);

	void testRunEnded(IRuntimeConfiguration runtimeConfiguration, IExecutionItem rootExecutionItem);

	void executionItemStarting(IRuntimeConfiguration runtimeConfiguration, IExecutionItem executionItem);

	void executionItemStarted(IRuntimeConfiguration runtimeConfiguration, IExecutionItem executionItem);

	void executionItemEnded(IRuntimeConfiguration runtimeConfiguration, IExecutionItem executionItem);

	void executionItemSkipped(IRuntimeConfiguration runtimeConfiguration, IExecutionItem executionItem, String skippedReason);

	void executionItemNotExecuted(IRuntimeConfiguration runtimeConfiguration, IExecutionItem executionItem, String reason);

	/**
	 * The flag passed is the new value, after the toggle.
	 */
	void stopTestRunOnErrorToggled(IRuntimeConfiguration runtimeConfiguration, IExecutionItem rootExecutionItem, boolean stopTestRunOnError);
}
