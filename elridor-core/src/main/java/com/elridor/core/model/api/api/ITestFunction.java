package com.elridor.core.model.api.api;

import com.elridor.core.model.base.api.IDocumentation;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.IParameter;

import java.util.List;

/**
 * A function offered by a test execution container for use in test expressions.
 */
public interface ITestFunction {
	IIdentifier getId();

	String getName();

	String getTitle();

	String getDocumentationUrlString();

	List<String> getTestFunctionGroups();

	List<String> getAliases();

	IDocumentation getSummary();

	IDocumentation getRemarks();

	List<IParameter> getParameters();
}
