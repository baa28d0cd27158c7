package com.elridor.core.model.base.api;

import com.elridor.core.model.base.lockmanager.api.ILockManager;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The configuration of a test run as seen by the runtime helpers.
 */
public interface IRuntimeConfiguration {
	/**
	 * The level of summary lines of a test run: above WARNING, below SEVERE.
	 */
	Level SUMMARY_LEVEL = new Level("SUMMARY", 950) {
		private static final long serialVersionUID = 1L;
	};

	Logger getTestLogger();

	/**
	 * The folder of the test project being run.
	 */
	String getTestProjectPath();

	String getTestProjectName();

	String getTestProjectCachePath();

	String getCoreBundlePath();

	boolean isExpressionSupportAvailable();

	Object getIUiScreenMappingManager();

	Object getIConnectionDetailsProvider();

	IEffectiveTestVariableProvider getTestVariableProvider();

	Map<String, String> getRunTimeConfigurationProperties();

	String getSelectedTestCycleFolderPath() throws Exception;

	/**
	 * The lock manager of this process, shared by every run in it.
	 */
	ILockManager getLockManager();

	IResourceUrlProvider getResourceUrlProvider();

	INetworkSettingsProvider getNetworkSettingsProvider(String targetUrl);
}
