package com.elridor.core.model.base.api;

import java.util.Map;

/**
 * The runtime configuration of a run with UI sessions. A timeout of zero or less means the
 * default.
 */
public interface IUiRuntimeConfiguration extends IRuntimeConfiguration {

	long getPageLoadTimeoutMs();

	long getScriptTimeoutMs();

	long getDefaultWaitTimeoutMs();

	ISelectedBrowserConfiguration getSelectedBrowserConfiguration();

	String getChromeExtensionPath();

	String getChromeExtensionConnectUrl();

	Map<String, String> getRunTimeConfigurationProperties();

	String getSelectedTestEnvironmentName();
}
