/*
 * Wraps one container, fixed at construction, so that lookups can return a state object instead of
 * the bare container.
 */
package com.elridor.core.testexecution.controller.api;

import com.elridor.core.testexecution.common.api.ITestExecutionContainer;

/**
 * A loaded test execution container.
 */
public class TestExecutionContainerState {
	private final ITestExecutionContainer testExecutionContainer;

	public TestExecutionContainerState(ITestExecutionContainer testExecutionContainer) {
		this.testExecutionContainer = testExecutionContainer;
	}

	public ITestExecutionContainer getTestExecutionContainer() {
		return testExecutionContainer;
	}
}
