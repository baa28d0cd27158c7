/*
 * Pairs a container id with a test API id to name one test API; neither can change after
 * construction.
 */
package com.elridor.core.testexecution.common.java;

import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.testexecution.common.api.ITestApiReference;

public class TestApiReferenceImpl implements ITestApiReference {
	private final String testExecutionContainerId;
	private final IIdentifier testApiId;

	public TestApiReferenceImpl(String testExecutionContainerId, IIdentifier testApiId) {
		this.testExecutionContainerId = testExecutionContainerId;
		this.testApiId = testApiId;
	}

	@Override
	public String getTestExecutionContainerId() {
		return testExecutionContainerId;
	}

	@Override
	public IIdentifier getTestApiId() {
		return testApiId;
	}

	@Override
	public String toString() {
		// Prints the container id, a slash and the id's text, so a container "web" with an id
		// printing as "login" gives "web/login".
		return testExecutionContainerId + '/' + testApiId;
	}
}
