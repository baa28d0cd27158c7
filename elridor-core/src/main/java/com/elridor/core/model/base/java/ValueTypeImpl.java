package com.elridor.core.model.base.java;

import com.elridor.core.model.base.api.IValueType;
import com.elridor.core.model.base.api.IValueTypeConstraint;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the value types: a name and the constraints added to it, in the order added.
 */
public abstract class ValueTypeImpl implements IValueType {
	private final String name;
	private final List<IValueTypeConstraint> valueTypeConstraints = new ArrayList<>();

	protected ValueTypeImpl(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<IValueTypeConstraint> getValueTypeConstraints() {
		return valueTypeConstraints;
	}

	@Override
	public void addValueTypeConstraint(String id, String value) {
		valueTypeConstraints.add(new ValueTypeConstraintImpl(id, value));
	}
}
