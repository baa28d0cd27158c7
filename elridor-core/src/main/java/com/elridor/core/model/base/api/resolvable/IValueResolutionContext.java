/*
 * Resolves model values, which may fail or be interrupted, and renders values as text.
 */
package com.elridor.core.model.base.api.resolvable;

import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.api.exceptions.ValueResolutionFailure;

public interface IValueResolutionContext {
	IValue resolveValue(IValue value) throws ValueResolutionFailure, InterruptedException;

	String asString(IValue value);
}
