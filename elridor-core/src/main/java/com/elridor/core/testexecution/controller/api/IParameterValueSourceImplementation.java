package com.elridor.core.testexecution.controller.api;

import com.elridor.core.model.base.api.IValue;

/**
 * Reads the rows of a parameter value source. Each row is an INamedValueListValue.
 */
public interface IParameterValueSourceImplementation extends Iterable<IValue> {
	String getSourceDescription();

	boolean isSizeKnown();

	boolean isEmpty();

	int size();
}
