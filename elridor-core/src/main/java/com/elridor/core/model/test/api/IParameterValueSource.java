package com.elridor.core.model.test.api;

import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.api.ValueScope;

/**
 * Rows of values read from a file or a query, one iteration or variable per row.
 */
public interface IParameterValueSource {
	String getSourceUrlString();

	IValue getSourceValue();

	String getVariableName();

	ValueScope getValueScope();

	IValue getIterationTitle();
}
