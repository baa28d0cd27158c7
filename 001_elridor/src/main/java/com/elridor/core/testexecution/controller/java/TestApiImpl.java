package com.elridor.core.testexecution.controller.java;

import com.elridor.core.model.api.api.ITestApi;
import com.elridor.core.model.base.api.IDocumentation;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.IParameter;
import com.elridor.core.model.base.api.IParameterGroup;
import com.elridor.core.model.base.java.BaseModelFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A test API as its container announced it: its registry id and its parameters.
 */
public class TestApiImpl implements ITestApi {
	private final IIdentifier id;
	private final List<IParameter> parameters = new ArrayList<IParameter>();

	public TestApiImpl(String id) {
		this.id = BaseModelFactory.makeIdentifier(id);
	}

	public void addParameter(IParameter parameter) {
		parameters.add(parameter);
	}

	@Override
	public IIdentifier getId() {
		return id;
	}

	@Override
	public String getName() {
		return id.asString().substring(id.asString().lastIndexOf('.') + 1);
	}

	@Override
	public String getTitle() {
		return getName();
	}

	@Override
	public IDocumentation getSummary() {
		return null;
	}

	@Override
	public boolean isUserSelectable() {
		return true;
	}

	@Override
	public List<String> getTestApiGroups() {
		return Collections.emptyList();
	}

	@Override
	public List<IParameterGroup> getParameterGroups() {
		return Collections.emptyList();
	}

	@Override
	public List<IParameter> getParameters() {
		return parameters;
	}

	@Override
	public IParameter getParameter(IIdentifier parameterId) {
		for (IParameter parameter : parameters) {
			if (parameter.getName().equals(parameterId.asString())) {
				return parameter;
			}
		}
		return null;
	}

	@Override
	public boolean isIterative() {
		return false;
	}

	@Override
	public boolean capturesFailureArtifacts() {
		return false;
	}
}
