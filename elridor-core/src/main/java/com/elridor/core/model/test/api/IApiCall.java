/*
 * Describes an API-call step: the API it targets, the arguments it passes, the clauses of child
 * steps it holds, and what it checks afterwards through expected exceptions and result assertions.
 * The title can be changed through setTitle while the title as loaded stays readable.
 */
package com.elridor.core.model.test.api;

import com.elridor.core.model.base.api.IArgument;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.IParameter;
import com.elridor.core.model.base.api.IReference;

import java.util.List;

/**
 * A step that invokes a test API of a test execution container.
 */
public interface IApiCall extends ITestStep {
	IIdentifier getApiRegistryId();

	IReference getApiReference();

	void setTitle(String title);

	String getOriginalTitle();

	boolean isTitleUpdated();

	boolean isInvokeSetup();

	boolean isInvokeTeardown();

	List<IArgument> getArguments();

	IArgument getArgument(String parameterId);

	IArgument getArgument(IParameter parameter);

	List<IParameter> getGeneratedParameters();

	IParameter getGeneratedParameter(String name);

	List<ITestClause> getTestClauses();

	List<IExpectedException> getExpectedExceptions();

	List<ITestResultAssertion> getResultAssertions();

	List<IParameterValueSource> getParameterValueSources();
}
