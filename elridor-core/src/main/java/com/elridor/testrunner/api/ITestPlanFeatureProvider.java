package com.elridor.testrunner.api;

import com.elridor.core.model.test.api.testplan.ITestPlanFeature;
import com.elridor.core.testapi.ITestExecutionContext;

import java.util.List;

/**
 * Told when test plans and their instances run, to report them to a test management tool.
 */
public interface ITestPlanFeatureProvider {
	void testPlanRunStarting(ITestExecutionContext testExecutionContext, IExecutionItem executionItem);

	void testPlanInstanceRunStarting(ITestExecutionContext testExecutionContext, IExecutionItem executionItem);

	void testPlanInstanceRunCompleted(ITestExecutionContext testExecutionContext, IExecutionItem executionItem);

	void testPlanRunCompleted(ITestExecutionContext testExecutionContext, IExecutionItem executionItem);

	/**
	 * The features a test plan can switch on for this provider.
	 */
	List<ITestPlanFeature> getSupportedFeatures();
}
