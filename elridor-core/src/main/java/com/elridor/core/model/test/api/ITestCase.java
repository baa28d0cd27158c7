package com.elridor.core.model.test.api;

import com.elridor.core.model.base.api.FailureBehaviour;
import com.elridor.core.model.base.api.IArgument;
import com.elridor.core.model.base.api.IAssociation;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.IParameter;
import com.elridor.core.model.base.api.IValuePath;

import java.util.List;

public interface ITestCase extends ITestItem {
	IIdentifier getId();

	String getName();

	String getAbsoluteFilePath();

	/**
	 * A callable test case is meant to be called by other test cases, not run on its own.
	 */
	boolean isCallable();

	FailureBehaviour getFailureBehaviour();

	List<IParameter> getParameters();

	List<IArgument> getArguments();

	IArgument getArgument(IParameter parameter);

	IParameter getOutputParameter(IIdentifier parameterId);

	List<IParameterValueSource> getParameterValueSources();

	void accept(ITestItemVisitor visitor, IValuePath valuePath);

	/**
	 * The test case's steps, without folders and other items.
	 */
	List<ITestStep> getTestSteps();

	/**
	 * The first association of the type through the connection; a null entity key matches any.
	 */
	IAssociation getAssociation(String associationType, IIdentifier connectionId, String entityKey);
}
