package com.elridor.core.model.base.api;

import java.util.List;

/**
 * An ordered list of values.
 */
public interface IValueListValue extends IValue {
	int size();

	List<IValue> getValues();
}
