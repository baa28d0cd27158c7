/*
 * Holds the outcome of one test API call, which can be changed after it is built. It carries the
 * status, the failure behaviour to apply, the clause to run and whether to re-invoke afterwards,
 * and the exception details and message of a failure. Every field starts as null or false and is
 * filled in through the setters.
 */
package com.elridor.core.testexecution.common.java;

import com.elridor.core.model.base.api.FailureBehaviour;
import com.elridor.core.testapi.ITestApiExecutionResult;
import com.elridor.core.testapi.TestApiExecutionStatus;

public class TestApiExecutionResultImpl implements ITestApiExecutionResult {
	private TestApiExecutionStatus testApiExecutionStatus;
	private FailureBehaviour failureBehaviour;
	private String clauseName;
	private boolean reinvokeIfPopped;
	/**
	 * Pairs with the RESUME_AFTER_CLAUSE_EXECUTION status that invokeTestApi accepts for the call
	 * made after a clause has run.
	 */
	private boolean reinvokeAfterClauseExecution;
	/**
	 * Only the exception's type, class name and message are kept, as strings, not the exception
	 * object itself.
	 */
	private String exceptionType;
	private String exceptionClassName;
	private String message;

	/**
	 * Leaves the status null until setTestApiExecutionStatus is called.
	 */
	public TestApiExecutionResultImpl() {
	}

	public TestApiExecutionResultImpl(TestApiExecutionStatus testApiExecutionStatus) {
		this.testApiExecutionStatus = testApiExecutionStatus;
	}

	@Override
	public TestApiExecutionStatus getTestApiExecutionStatus() {
		return testApiExecutionStatus;
	}

	@Override
	public void setTestApiExecutionStatus(TestApiExecutionStatus testApiExecutionStatus) {
		this.testApiExecutionStatus = testApiExecutionStatus;
	}

	@Override
	public FailureBehaviour getFailureBehaviour() {
		return failureBehaviour;
	}

	public void setFailureBehaviour(FailureBehaviour failureBehaviour) {
		this.failureBehaviour = failureBehaviour;
	}

	@Override
	public String getClauseName() {
		return clauseName;
	}

	public void setClauseName(String clauseName) {
		this.clauseName = clauseName;
	}

	@Override
	public boolean getReinvokeIfPopped() {
		return reinvokeIfPopped;
	}

	@Override
	public boolean getReinvokeAfterClauseExecution() {
		return reinvokeAfterClauseExecution;
	}

	public void setReinvokeAfterClauseExecution(boolean reinvokeAfterClauseExecution) {
		this.reinvokeAfterClauseExecution = reinvokeAfterClauseExecution;
	}

	@Override
	public String getExceptionType() {
		return exceptionType;
	}

	public void setExceptionType(String exceptionType) {
		this.exceptionType = exceptionType;
	}

	@Override
	public String getExceptionClassName() {
		return exceptionClassName;
	}

	public void setExceptionClassName(String exceptionClassName) {
		this.exceptionClassName = exceptionClassName;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}
}
