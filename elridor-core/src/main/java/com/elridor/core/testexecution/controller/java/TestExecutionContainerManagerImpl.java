/*
 * Holds a run's process containers by id, starts and stops them in the order they were added, and
 * looks up test APIs and functions across them. Each lookup walks the containers in that order and
 * returns the first hit, so an earlier container wins when two announce the same id. APIs and
 * functions are known only once start has run, since each container announces them while starting.
 */
package com.elridor.core.testexecution.controller.java;

import com.elridor.core.model.api.api.ITestApi;
import com.elridor.core.model.api.api.ITestFunction;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.test.api.ITestItem;
import com.elridor.core.model.test.java.ApiCallImpl;
import com.elridor.core.model.test.java.TestCaseCallImpl;
import com.elridor.core.testexecution.common.api.ITestApiReference;
import com.elridor.core.testexecution.common.api.ITestExecutionContainer;
import com.elridor.core.testexecution.common.java.TestApiReferenceImpl;
import com.elridor.core.testexecution.controller.api.ITestExecutionContainerManager;
import com.elridor.core.testexecution.controller.api.TestExecutionContainerState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The process containers of a run, one per plugin, and the test APIs they announced. The first
 * container to announce a test API id offers it.
 */
public class TestExecutionContainerManagerImpl implements ITestExecutionContainerManager {
	/**
	 * Keyed by container id in insertion order. Adding a second container with an existing id
	 * replaces the first but keeps its place.
	 */
	private final Map<String, ProcessTestExecutionContainer> testExecutionContainers = new LinkedHashMap<String, ProcessTestExecutionContainer>();

	public void addTestExecutionContainer(ProcessTestExecutionContainer testExecutionContainer) {
		testExecutionContainers.put(testExecutionContainer.getId(), testExecutionContainer);
	}

	public void start() throws IOException, InterruptedException {
		// Containers start one after another. An exception from one ends the loop, leaving later
		// ones unstarted and earlier ones running.
		for (ProcessTestExecutionContainer testExecutionContainer : testExecutionContainers.values()) {
			testExecutionContainer.start();
		}
	}

	public void shutdown() {
		// stop returns at once for a container that was never started.
		for (ProcessTestExecutionContainer testExecutionContainer : testExecutionContainers.values()) {
			testExecutionContainer.stop();
		}
	}

	/**
	 * The reference to the test API with the id in the container that offers it, or null.
	 */
	public ITestApiReference makeTestApiReference(IIdentifier apiRegistryId) {
		// Matches on the id's text: if containers A and B both announce x.Y, the reference points
		// to A.
		for (ProcessTestExecutionContainer testExecutionContainer : testExecutionContainers.values()) {
			if (testExecutionContainer.getTestApis().containsKey(apiRegistryId.asString())) {
				return new TestApiReferenceImpl(testExecutionContainer.getId(), apiRegistryId);
			}
		}
		return null;
	}

	/**
	 * Sets the API reference of every API call in the item, in its clauses and in the test cases it
	 * calls.
	 */
	public void resolveApiReferences(ITestItem testItem) {
		if (testItem instanceof ApiCallImpl) {
			ApiCallImpl apiCall = (ApiCallImpl) testItem;
			// Sets a null reference when no container offers the API, for example before start has
			// run.
			apiCall.setApiReference(makeTestApiReference(apiCall.getApiRegistryId()));
		}
		// A called test case is walked only when it is present, so its API calls get references
		// too.
		if (testItem instanceof TestCaseCallImpl && ((TestCaseCallImpl) testItem).getCalledTestCase() != null) {
			resolveApiReferences(((TestCaseCallImpl) testItem).getCalledTestCase());
		}
		// Children are visited depth first, after the item itself.
		if (testItem.getChildTestItems() != null) {
			for (ITestItem child : testItem.getChildTestItems()) {
				resolveApiReferences(child);
			}
		}
	}

	@Override
	public Collection<ITestExecutionContainer> getTestExecutionContainers() {
		// Returns a new list, so changes by the caller do not reach the map.
		return new ArrayList<ITestExecutionContainer>(testExecutionContainers.values());
	}

	@Override
	public ITestExecutionContainer getTestExecutionContainer(String testExecutionContainerId) {
		return testExecutionContainers.get(testExecutionContainerId);
	}

	@Override
	public TestExecutionContainerState getTestExecutionContainerState(String testExecutionContainerId) {
		ITestExecutionContainer testExecutionContainer = testExecutionContainers.get(testExecutionContainerId);
		// Unknown ids give null rather than a state with no container.
		return testExecutionContainer == null ? null : new TestExecutionContainerState(testExecutionContainer);
	}

	@Override
	public ITestApi getTestApi(IIdentifier apiRegistryId) {
		for (ProcessTestExecutionContainer testExecutionContainer : testExecutionContainers.values()) {
			// The first container that announced the id supplies the API.
			ITestApi testApi = testExecutionContainer.getTestApis().get(apiRegistryId.asString());
			if (testApi != null) {
				return testApi;
			}
		}
		return null;
	}

	/**
	 * The test function with the id, or else the first one with the name.
	 */
	@Override
	public ITestFunction getTestFunction(IIdentifier nameOrId) {
		for (ProcessTestExecutionContainer testExecutionContainer : testExecutionContainers.values()) {
			for (ITestFunction testFunction : testExecutionContainer.getTestFunctions().values()) {
				// Each container's functions are checked in announcement order against both id and
				// name. A name match in an earlier container therefore beats an exact id match in
				// a later one.
				if (testFunction.getId().asString().equals(nameOrId.asString()) || testFunction.getName().equals(nameOrId.asString())) {
					return testFunction;
				}
			}
		}
		return null;
	}

	@Override
	public TestExecutionContainerState getTestFunctionContainerState(IIdentifier functionId) {
		for (ProcessTestExecutionContainer testExecutionContainer : testExecutionContainers.values()) {
			// Matches the id only, unlike getTestFunction, so a function found by name alone gives
			// null here.
			if (testExecutionContainer.getTestFunctions().containsKey(functionId.asString())) {
				return new TestExecutionContainerState(testExecutionContainer);
			}
		}
		return null;
	}
}
