package com.elridor.core.testexecution.common.java;

import com.elridor.core.model.api.api.ITestFunction;
import com.elridor.core.model.base.api.IArgument;
import com.elridor.core.model.base.api.IParameter;
import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.api.exceptions.ValueResolutionFailure;
import com.elridor.core.model.test.api.IApiCall;
import com.elridor.core.model.test.java.ApiCallImpl;
import com.elridor.core.testapi.ITestExecutionContext;
import com.elridor.core.support.java.CollectionSupport;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TestExecutionSupport {

	/**
	 * Resolves a value. A value that must be one of the given enumeration values is checked
	 * against them.
	 */
	public static IValue resolveValue(TestExecutionContextImpl testExecutionContext, ValueResolutionContextImpl valueResolutionContext, IValue value, IValue contextObject,
			List<String> enumValues) throws ValueResolutionFailure, InterruptedException {
		IValue resolvedValue = valueResolutionContext.resolveValue(value, contextObject);
		if (!CollectionSupport.isNullOrEmpty(enumValues) && resolvedValue != null && !enumValues.contains(valueResolutionContext.asString(resolvedValue))) {
			throw new ValueResolutionFailure(null, "Value '" + valueResolutionContext.asString(resolvedValue) + "' is not one of " + enumValues);
		}
		return resolvedValue;
	}

	/**
	 * Keeps the resolved parameter values of the call in progress on the API call, where a
	 * debugger shows them.
	 */
	public static void setResolvedValuesToApiCall(ITestExecutionContext testExecutionContext, ValueResolutionContextImpl valueResolutionContext, ValueManagerImpl valueManager,
			IApiCall apiCall, Map<String, IValue> childParameters, Object unused) {
		if (apiCall instanceof ApiCallImpl) {
			((ApiCallImpl) apiCall).setResolvedArgumentValues(new LinkedHashMap<String, IValue>(valueManager.getParameterValues()));
		}
	}

	/**
	 * Resolves the arguments of a function call into the parameters of the call in progress. The
	 * arguments are given in the order of the function's parameters.
	 */
	public static void setFunctionCallParameters(TestExecutionContextImpl testExecutionContext, Object unused, ValueManagerImpl valueManager, ITestFunction testFunction,
			ValueResolutionContextImpl valueResolutionContext, List<IArgument> args) throws ValueResolutionFailure, InterruptedException {
		int index = 0;
		for (IArgument argument : CollectionSupport.safeIterable(args)) {
			List<IParameter> parameters = testFunction.getParameters();
			String name = parameters != null && index < parameters.size() ? parameters.get(index).getName() : argument.getParameterId().asString();
			valueManager.setParameterValue(name, valueResolutionContext.resolveValue(argument.getValue()));
			index++;
		}
	}
}
