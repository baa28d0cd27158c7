/*
 * A named test method, with its title and its list of parameters.
 */
package com.elridor.core.model.base.api;

import java.util.List;

public interface ITestMethod {
	String getName();

	String getTitle();

	List<IParameter> getParameters();
}
