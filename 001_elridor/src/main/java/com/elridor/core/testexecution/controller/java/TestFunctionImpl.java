package com.elridor.core.testexecution.controller.java;

import com.elridor.core.model.api.api.ITestFunction;
import com.elridor.core.model.base.api.IDocumentation;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.IParameter;
import com.elridor.core.model.base.java.BaseModelFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A test function as its container announced it. Its name is the last part of its id.
 */
public class TestFunctionImpl implements ITestFunction {
	private final IIdentifier id;
	private final List<IParameter> parameters = new ArrayList<IParameter>();

	public TestFunctionImpl(String id) {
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
	public String getDocumentationUrlString() {
		return null;
	}

	@Override
	public List<String> getTestFunctionGroups() {
		return Collections.emptyList();
	}

	@Override
	public List<String> getAliases() {
		return Collections.emptyList();
	}

	@Override
	public IDocumentation getSummary() {
		return null;
	}

	@Override
	public IDocumentation getRemarks() {
		return null;
	}

	@Override
	public List<IParameter> getParameters() {
		return parameters;
	}
}
