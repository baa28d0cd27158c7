package com.elridor.core.model.test.api;

/**
 * A named list of steps inside an API call, run when the API asks for it.
 */
public interface ITestClause extends ITestItem {
	String getName();
}
