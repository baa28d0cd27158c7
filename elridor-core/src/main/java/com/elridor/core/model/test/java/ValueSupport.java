package com.elridor.core.model.test.java;

import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.java.BaseModel;
import com.elridor.core.model.base.java.ExpressionValueImpl;
import com.elridor.core.model.base.java.ValueFactory;

/**
 * Turns the values of test case files into value objects and back. Text with braces holds
 * expressions; other text is a plain value.
 */
public class ValueSupport {

	public static IValue parseValue(String text) {
		if (text == null) {
			return null;
		}
		if (text.indexOf('{') >= 0) {
			return ValueFactory.makeExpressionValue(text);
		}
		return ValueFactory.makeValue(text);
	}

	public static String formatValue(IValue value) {
		if (value == null) {
			return null;
		}
		if (value instanceof ExpressionValueImpl) {
			return ((ExpressionValueImpl) value).getExpression();
		}
		return BaseModel.getValueAsString(value, null);
	}
}
