/*
 * A named value type whose constraints are added by id and value.
 */
package com.elridor.core.model.base.api;

import java.util.List;

public interface IValueType {
	String getName();

	List<IValueTypeConstraint> getValueTypeConstraints();

	void addValueTypeConstraint(String id, String value);
}
