package com.elridor.core.model.base.api;

import java.util.Map;

/**
 * The browser a UI session is to use, resolved from a browser provider and one of its devices.
 */
public interface ISelectedBrowserConfiguration {

	String getBrowserProviderName();

	String getBrowserProviderDeviceName();

	/**
	 * The browser provider's type name, such as SeleniumLocal.
	 */
	String getBrowserConfigurationType();

	WebBrowserType getWebBrowserType();

	String getDeviceOrientation();

	BrowserDimensionType getBrowserWidthType();

	int getBrowserWidth();

	BrowserDimensionType getBrowserHeightType();

	int getBrowserHeight();

	boolean isAdjustBrowserWidthForChromeIde();

	Map<String, String> getProperties();

	String getPropertyValue(String name, String defaultValue);

	Map<String, String> getDesiredCapabilities();
}
