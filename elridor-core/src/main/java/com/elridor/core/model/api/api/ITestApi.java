package com.elridor.core.model.api.api;

import com.elridor.core.model.base.api.IDocumentation;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.IParameter;
import com.elridor.core.model.base.api.IParameterGroup;

import java.util.List;

/**
 * A test API offered by a test execution container.
 */
public interface ITestApi {
	IIdentifier getId();

	String getTitle();

	IDocumentation getSummary();

	boolean isUserSelectable();

	List<String> getTestApiGroups();

	List<IParameterGroup> getParameterGroups();

	List<IParameter> getParameters();

	String getName();

	IParameter getParameter(IIdentifier parameterId);

	/**
	 * An iterative API runs its clauses once per iteration.
	 */
	boolean isIterative();

	boolean capturesFailureArtifacts();
}
