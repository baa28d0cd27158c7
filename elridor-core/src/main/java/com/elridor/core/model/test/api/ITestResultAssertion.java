/*
 * Checks one result, named or given by expression, against an expected value by a comparison type.
 * It can be negated and has text and time-precision options.
 */
package com.elridor.core.model.test.api;

import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.java.ComparisonType;

public interface ITestResultAssertion {
	String getTitle();

	String getResultName();

	IValue getResultExpression();

	IValue getExpectedValue();

	ComparisonType getComparisonType();

	boolean getNegative();

	boolean getCaseInsensitive();

	boolean getDotAll();

	boolean getMultiline();

	boolean getNullGreater();

	boolean getRegex();

	boolean getIgnoreSeconds();

	boolean getIgnoreMilliseconds();
}
