package com.elridor.core.model.base.api;

import java.util.List;

/**
 * A parameter of a test API, test function or test method.
 */
public interface IParameter {
	String getName();

	String getTitle();

	String getDefaultValue();

	ParameterDirection getParameterDirection();

	String getParameterGroupName();

	void setParameterGroupName(String parameterGroupName);

	boolean isMandatory();

	boolean isInternal();

	boolean isPassword();

	IDocumentation getSummary();

	IDocumentation getRemarks();

	List<IValueType> getValueTypes();

	/**
	 * The value the parameter takes, as for an output parameter of a test case.
	 */
	IValue getSourceValue();

	/**
	 * A manually resolved parameter is given its argument unresolved.
	 */
	boolean isManuallyResolved();
}
