package com.elridor.core.model.test.api;

/**
 * A named set of settings a test project can be run against.
 */
public interface ITestEnvironment {
	String getName();
}
