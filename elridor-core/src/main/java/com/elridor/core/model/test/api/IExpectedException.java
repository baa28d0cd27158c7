package com.elridor.core.model.test.api;

import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.java.ComparisonType;

/**
 * A failure a step is expected to end with, matched on the exception class or the message.
 */
public interface IExpectedException {

	enum AssertionTarget {
		ExceptionClass,
		Message
	}

	String getTitle();

	String getExceptionType();

	AssertionTarget getAssertionTarget();

	ComparisonType getAssertionType();

	IValue getAssertionValue();

	boolean getFailIfNotThrown();

	boolean getCaseInsensitive();

	boolean getDotAll();

	boolean getMultiline();

	boolean getNullGreater();

	boolean getRegex();
}
