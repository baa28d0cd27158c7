/*
 * Result of a test function call: a message and a returned value.
 */
package com.elridor.core.testapi;

import com.elridor.core.model.base.api.IValue;

public interface ITestFunctionExecutionResult {
  String getMessage();

  IValue getReturnValue();
}
