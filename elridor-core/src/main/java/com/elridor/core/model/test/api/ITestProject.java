package com.elridor.core.model.test.api;

import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.base.api.WebBrowserType;

import java.io.File;

public interface ITestProject {
	File getTestsDirectory();

	/**
	 * The path relative to the project folder, for a path inside it.
	 */
	String toRelativePath(String absolutePath);

	/**
	 * The test case with the given registry id (its path relative to the tests folder), or null.
	 */
	ITestCase getTestCase(String registryId);

	/**
	 * The browser selected for runs of the project, or null for none.
	 */
	WebBrowserType getSelectedWebBrowserType();

	/**
	 * The name of the test environment selected for runs of the project, or null for none.
	 */
	String getSelectedTestEnvironmentName();

	/**
	 * The runtime configuration of the project, used by the parts that log or read settings.
	 */
	IRuntimeConfiguration getRuntimeConfiguration();

	/**
	 * The tests folder relative to the project folder.
	 */
	String getRelativeTestsPath();

	/**
	 * The absolute path of a path relative to the project folder.
	 */
	String toAbsolutePath(String relativePath);
}
