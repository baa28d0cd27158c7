package com.elridor.core.testapi;

import com.elridor.core.model.base.api.FailureBehaviour;

/**
 * What a test API invocation returns: its status, the clause it asks for, and any failure.
 */
public interface ITestApiExecutionResult {
  TestApiExecutionStatus getTestApiExecutionStatus();

  void setTestApiExecutionStatus(TestApiExecutionStatus status);

  FailureBehaviour getFailureBehaviour();

  String getClauseName();

  boolean getReinvokeIfPopped();

  boolean getReinvokeAfterClauseExecution();

  String getExceptionType();

  String getExceptionClassName();

  String getMessage();

  void setMessage(String message);
}
