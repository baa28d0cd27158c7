package com.elridor.testrunner.api;

import com.elridor.testrunner.ant.TestPlugin;

import java.io.File;
import java.util.Map;

/**
 * Runs test case files in a thread of its own and reports the run to its listeners.
 */
public interface ITestRunner {
	void addTestFile(File file);

	void addTestPlugin(TestPlugin testPlugin);

	void setSkipCallableTestCases(boolean skipCallableTestCases);

	void setSmtpProperties(Map<String, String> smtpProperties);

	void toggleStopTestRunOnError();

	IProviderSupportedFeatures getProviderSupportedFeatures();

	void addTestRunListener(ITestRunListener listener);

	void addTestOutputListener(ITestOutputListener listener);

	void start();

	/**
	 * Waits until the run has ended and every listener call has returned.
	 */
	void join();

	void stop();
}
