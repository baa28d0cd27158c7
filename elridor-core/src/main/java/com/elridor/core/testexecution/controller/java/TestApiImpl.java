/*
 * Describes a test API announced by a process container: an id and parameters kept by
 * AnnouncedItemBase. It is always user selectable, in no groups, not iterative, and captures no
 * failure artifacts.
 */
package com.elridor.core.testexecution.controller.java;

import com.elridor.core.model.api.api.ITestApi;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.IParameter;
import com.elridor.core.model.base.api.IParameterGroup;

import java.util.Collections;
import java.util.List;

/**
 * A test API as its container announced it: its registry id and its parameters.
 */
public class TestApiImpl extends AnnouncedItemBase implements ITestApi {

	public TestApiImpl(String id) {
		super(id);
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
	public IParameter getParameter(IIdentifier parameterId) {
		// Linear search comparing each parameter's name with the id's text; the first match wins,
		// and null means no such parameter.
		for (IParameter parameter : getParameters()) {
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
