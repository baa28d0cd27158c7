package com.elridor.core.model.test.java;

import com.elridor.core.model.base.api.IArgument;
import com.elridor.core.model.base.api.IParameter;
import com.elridor.core.model.test.api.IParameterValueSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A test item that gives arguments to parameters and may run once per row of its parameter value
 * sources: a test case and the steps that call a test API or a test case.
 */
public abstract class TestItemWithArgumentsBase extends TestItemBase {
	protected List<IArgument> arguments = new ArrayList<IArgument>();
	protected List<IParameterValueSource> parameterValueSources = new ArrayList<IParameterValueSource>();

	public List<IArgument> getArguments() {
		return arguments;
	}

	public IArgument getArgument(String parameterId) {
		for (IArgument argument : arguments) {
			if (argument.getParameterId().asString().equals(parameterId)) {
				return argument;
			}
		}
		return null;
	}

	public IArgument getArgument(IParameter parameter) {
		return getArgument(parameter.getName());
	}

	public List<IParameterValueSource> getParameterValueSources() {
		return parameterValueSources;
	}
}
