package com.elridor.core.model.base.java;

import com.elridor.core.model.base.api.INamedValue;
import com.elridor.core.model.base.api.INamedValueListValue;
import com.elridor.core.model.base.api.IPrimitiveValue;
import com.elridor.core.model.base.api.IValue;

public class ValueFactory {

	public static IValue makeValue() {
		return new PrimitiveValueImpl(null);
	}

	/**
	 * A value object is returned as it is; anything else becomes a primitive value.
	 */
	public static IValue makeValue(Object value) {
		if (value instanceof IValue) {
			return (IValue) value;
		}
		return new PrimitiveValueImpl(value);
	}

	public static IValue makeExpressionValue(String expression) {
		return new ExpressionValueImpl(expression);
	}

	public static INamedValue makeNamedValue(String name, IValue value) {
		return new NamedValueImpl(name, value);
	}

	public static INamedValueListValue makeNamedValueListValue() {
		return new NamedValueListValueImpl();
	}

	/**
	 * Copies lists of named values, so changes to the copy do not reach the original. Other values
	 * cannot be changed and are shared.
	 */
	public static IValue clone(IValue value) {
		if (value instanceof INamedValueListValue) {
			INamedValueListValue result = makeNamedValueListValue();
			for (INamedValue namedValue : ((INamedValueListValue) value).getNamedValues()) {
				result.addNamedValue(makeNamedValue(namedValue.getValueName(), clone(namedValue.getValue())));
			}
			return result;
		}
		if (value instanceof IPrimitiveValue) {
			return new PrimitiveValueImpl(((IPrimitiveValue) value).getValue());
		}
		return value;
	}
}
