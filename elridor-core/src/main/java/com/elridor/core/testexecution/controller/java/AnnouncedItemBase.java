package com.elridor.core.testexecution.controller.java;

import com.elridor.core.model.base.api.IDocumentation;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.IParameter;
import com.elridor.core.model.base.java.BaseModelFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A test API or test function as its container announced it: its registry id and its parameters.
 * Its name is the last part of its id.
 */
abstract class AnnouncedItemBase {
	private final IIdentifier id;
	private final List<IParameter> parameters = new ArrayList<IParameter>();

	AnnouncedItemBase(String id) {
		this.id = BaseModelFactory.makeIdentifier(id);
	}

	public void addParameter(IParameter parameter) {
		parameters.add(parameter);
	}

	public IIdentifier getId() {
		return id;
	}

	public String getName() {
		return id.asString().substring(id.asString().lastIndexOf('.') + 1);
	}

	public String getTitle() {
		return getName();
	}

	public IDocumentation getSummary() {
		return null;
	}

	public List<IParameter> getParameters() {
		return parameters;
	}
}
