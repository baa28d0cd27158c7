package com.elridor.testrunner;

import com.elridor.core.model.base.api.IEffectiveTestVariableProvider;
import com.elridor.core.model.base.api.IUiRuntimeConfiguration;
import com.elridor.core.model.test.api.ITestProject;
import com.elridor.core.testapi.RunMode;
import com.elridor.testrunner.api.ITestRunner;
import com.elridor.testrunner.java.TestRunnerImpl;

import java.util.Map;

public class TestRunnerFactory {

	/**
	 * @param testRunProperties set as global variables of the run, or null
	 * @param runtimeConfiguration the browser and runtime settings, or null
	 * @param testVariableProvider the test variables of the run, or null
	 */
	public static ITestRunner create(ITestProject testProject, String coreBundlePath, String artifactsPath, Map<String, String> testRunProperties, RunMode runMode,
			IUiRuntimeConfiguration runtimeConfiguration, IEffectiveTestVariableProvider testVariableProvider) {
		return new TestRunnerImpl(testProject, coreBundlePath, artifactsPath, testRunProperties, runMode, runtimeConfiguration, testVariableProvider);
	}
}
