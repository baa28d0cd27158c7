package com.elridor.core.testexecution.controller.java;

import com.elridor.core.model.api.api.ITestFunction;
import com.elridor.core.model.base.api.IDocumentation;

import java.util.Collections;
import java.util.List;

/**
 * A test function as its container announced it. Its name is the last part of its id.
 */
public class TestFunctionImpl extends AnnouncedItemBase implements ITestFunction {

	public TestFunctionImpl(String id) {
		super(id);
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
	public IDocumentation getRemarks() {
		return null;
	}
}
