/*
 * Looks up the test execution containers of a run by id, with their loaded state, and finds test
 * APIs and functions by identifier. For a function it also gives the state of the container that
 * offers it. getTestFunction accepts either a name or an id.
 */
package com.elridor.core.testexecution.controller.api;

import com.elridor.core.model.api.api.ITestApi;
import com.elridor.core.model.api.api.ITestFunction;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.testexecution.common.api.ITestExecutionContainer;

import java.util.Collection;

/**
 * Knows the test execution containers of a run and the test APIs and functions they offer.
 */
public interface ITestExecutionContainerManager {
	Collection<ITestExecutionContainer> getTestExecutionContainers();

	ITestExecutionContainer getTestExecutionContainer(String testExecutionContainerId);

	TestExecutionContainerState getTestExecutionContainerState(String testExecutionContainerId);

	ITestApi getTestApi(IIdentifier apiRegistryId);

	ITestFunction getTestFunction(IIdentifier nameOrId);

	TestExecutionContainerState getTestFunctionContainerState(IIdentifier functionId);
}
