/*
 * A step that runs another test case, named by its registry id. It passes arguments by parameter
 * id, collects output arguments, and value sources can supply rows of values.
 */
package com.elridor.core.model.test.api;

import com.elridor.core.model.base.api.IArgument;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.IOutputArgument;

import java.util.List;

/**
 * A step that runs another test case.
 */
public interface ITestCaseCall extends ITestStep {
	IIdentifier getId();

	String getTestCaseRegistryId();

	List<IArgument> getArguments();

	IArgument getArgument(String parameterId);

	void addArgument(IArgument argument);

	List<IOutputArgument> getOutputArguments();

	List<IParameterValueSource> getParameterValueSources();
}
