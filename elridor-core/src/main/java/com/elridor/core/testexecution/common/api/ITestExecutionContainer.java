/*
 * Defines what a runner needs from a plugin's container. The setters hand the container its logger
 * and the managers and providers it draws on. invokeTestApi and invokeTestFunction run the
 * plugin's code under a given execution context. captureFailureArtifacts gathers evidence for a
 * failed API call, and the two test item methods bracket each item's execution with its counts.
 */
package com.elridor.core.testexecution.common.api;

import com.elridor.core.connection.api.IImplementsTestItemTransactions;
import com.elridor.core.model.base.api.FailureBehaviour;
import com.elridor.core.model.base.api.IBrowserToolingManager;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.IParameter;
import com.elridor.core.model.ui.api.IUiScreenMappingManager;
import com.elridor.core.testapi.IConnectionDetailsProvider;
import com.elridor.core.testapi.ITestApiExecutionResult;
import com.elridor.core.testapi.ITestArtifact;
import com.elridor.core.testapi.ITestArtifactManager;
import com.elridor.core.testapi.ITestExecutionContext;
import com.elridor.core.testapi.ITestFunctionExecutionResult;
import com.elridor.core.testapi.IWebBrowserConfigurationProvider;
import com.elridor.core.testapi.TestApiExecutionStatus;

import java.util.List;
import java.util.logging.Logger;

/**
 * Runs the test APIs and test functions of one plugin.
 */
public interface ITestExecutionContainer {
	void setTestLogger(Logger logger);

	void setConnectionDetailsProvider(IConnectionDetailsProvider connectionDetailsProvider);

	void setWebBrowserConfigurationProvider(IWebBrowserConfigurationProvider webBrowserConfigurationProvider);

	void setUiScreenMappingManager(IUiScreenMappingManager uiScreenMappingManager);

	/**
	 * Takes the manager that releases what a value holds when its scope closes; see
	 * IValueDisposalManager.
	 */
	void setValueDisposalManager(IValueDisposalManager valueDisposalManager);

	void setTestArtifactManager(ITestArtifactManager testArtifactManager);

	void setBrowserToolingManager(IBrowserToolingManager browserToolingManager);

	/**
	 * Invokes a test API with the parameters set in the context's value manager. The status says
	 * why it is called: PENDING for a first call, RESUME_AFTER_CLAUSE_EXECUTION after a clause,
	 * NOT_EXECUTED to undo a call that was popped.
	 */
	ITestApiExecutionResult invokeTestApi(ITestExecutionContext context, ITestApiReference testApiReference, TestApiExecutionStatus testApiExecutionStatus,
			TestApiExecutionStatus subTestStepSetExecutionStatus, boolean invokeSetup, boolean invokeTeardown, FailureBehaviour failureBehaviour, List<IParameter> generatedParameters);

	/**
	 * Runs the function with this id under the given context and returns its outcome as a result
	 * object rather than throwing.
	 */
	ITestFunctionExecutionResult invokeTestFunction(ITestExecutionContext context, IIdentifier functionId);

	/**
	 * Takes the same reference and generated parameters that were passed to the invokeTestApi call
	 * whose failure is being recorded.
	 */
	List<ITestArtifact> captureFailureArtifacts(ITestExecutionContext context, ITestApiReference testApiReference, List<IParameter> generatedParameters);

	/**
	 * Frees the resource held under this name at the given scope level of the context's run.
	 */
	void releaseManagedResource(ITestExecutionContext context, int scopeLevel, String name);

	void testItemExecutionStarting(ITestExecutionContext context, IImplementsTestItemTransactions.TestItemType testItemType, IIdentifier testItemId, String title);

	/**
	 * Pairs with testItemExecutionStarting for the same item type and id, and adds the counts of
	 * succeeded, failed and skipped results.
	 */
	void testItemExecutionEnding(ITestExecutionContext context, IImplementsTestItemTransactions.TestItemType testItemType, IIdentifier testItemId, String title, int succeededCount,
			int failedCount, int skippedCount);
}
