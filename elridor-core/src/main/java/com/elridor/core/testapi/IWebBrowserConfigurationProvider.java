/*
 * Picks a browser configuration from a provider name, a device name and an application name.
 */
package com.elridor.core.testapi;

import com.elridor.core.model.base.api.ISelectedBrowserConfiguration;

public interface IWebBrowserConfigurationProvider {
  ISelectedBrowserConfiguration getWebBrowserConfiguration(String browserProviderName, String browserProviderDeviceName, String browserApplicationName);
}
