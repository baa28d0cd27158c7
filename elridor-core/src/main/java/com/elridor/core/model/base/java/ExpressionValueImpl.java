package com.elridor.core.model.base.java;

import com.elridor.core.model.base.api.IReference;
import com.elridor.core.model.base.api.IValue;

/**
 * A value given as text with test expressions in braces, resolved when it is used: "{count + 1}"
 * gives the expression's value, "Hello {name}" a text with each expression's value put in.
 */
public class ExpressionValueImpl implements IValue {
	private final String expression;

	public ExpressionValueImpl(String expression) {
		this.expression = expression;
	}

	public String getExpression() {
		return expression;
	}

	@Override
	public IReference getManagingTestExecutionContainerReference() {
		return null;
	}

	@Override
	public String toString() {
		return expression;
	}
}
