/*
 * Calls test functions in two ways: by name or id with no context given, or by id under an
 * explicit execution context.
 */
package com.elridor.core.testexecution.common.api;

import com.elridor.core.model.base.api.IArgument;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.api.exceptions.ValueResolutionFailure;
import com.elridor.core.testapi.ITestExecutionContext;

import java.util.List;

/**
 * Calls the test functions that expressions use.
 */
public interface ITestFunctionInvoker {
	/**
	 * Either call may be interrupted, or may fail while resolving a value.
	 */
	IValue invokeFunctionCall(IIdentifier nameOrId, List<IArgument> args) throws InterruptedException, ValueResolutionFailure;

	IValue invokeTestFunction(ITestExecutionContext context, IIdentifier functionId, List<IArgument> arguments) throws InterruptedException, ValueResolutionFailure;
}
