package com.elridor.core.model.base.java;

import com.elridor.core.model.base.api.INamedValue;
import com.elridor.core.model.base.api.INamedValueListValue;
import com.elridor.core.model.base.api.IPrimitiveValue;
import com.elridor.core.model.base.api.IReference;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Named values in the order they were added. Adding a name again replaces its value. The map
 * holds the plain value of each primitive and the value object of anything else.
 */
public class NamedValueListValueImpl extends LinkedHashMap<String, Object> implements INamedValueListValue {

	private static final long serialVersionUID = 1L;

	private final List<INamedValue> namedValues = new ArrayList<INamedValue>();

	@Override
	public void addNamedValue(INamedValue namedValue) {
		INamedValue existing = getNamedValue(namedValue.getValueName());
		if (existing != null) {
			namedValues.set(namedValues.indexOf(existing), namedValue);
		} else {
			namedValues.add(namedValue);
		}
		Object value = namedValue.getValue();
		if (value instanceof IPrimitiveValue) {
			value = ((IPrimitiveValue) value).getValue();
		}
		super.put(namedValue.getValueName(), value);
	}

	@Override
	public List<INamedValue> getNamedValues() {
		return namedValues;
	}

	@Override
	public INamedValue getNamedValue(String name) {
		for (INamedValue namedValue : namedValues) {
			if (namedValue.getValueName().equals(name)) {
				return namedValue;
			}
		}
		return null;
	}

	@Override
	public IReference getManagingTestExecutionContainerReference() {
		return null;
	}
}
