/*
 * A mutable holder that a browser provider fills through setters and readers see through the
 * ISelectedBrowserConfiguration getters. No setter checks its argument, and no field depends on
 * another, so values can be set in any order and set again. Two string maps, properties and
 * desired capabilities, hold named settings; each getter hands out the live map, so changes made
 * through it are seen by later lookups.
 */
package com.elridor.core.model.base.java;

import com.elridor.core.model.base.api.BrowserDimensionType;
import com.elridor.core.model.base.api.DevicePlatform;
import com.elridor.core.model.base.api.DeviceType;
import com.elridor.core.model.base.api.ISelectedBrowserConfiguration;
import com.elridor.core.model.base.api.WebBrowserType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A browser configuration as resolved by a browser provider. Properties and desired capabilities
 * keep the order they were set in; setting a name again replaces its value.
 */
public class SelectedBrowserConfigurationImpl implements ISelectedBrowserConfiguration {

	/**
	 * Text fields stay null, the dimensions 0 and the flag false until their setters are called.
	 */
	private String browserProviderName;
	private String browserProviderDeviceName;
	private String browserConfigurationType;
	private WebBrowserType webBrowserType;
	private DeviceType deviceType;
	private DevicePlatform devicePlatform;
	private String deviceOrientation;
	/**
	 * Width and height each pair a number with its own BrowserDimensionType, set independently of
	 * it.
	 */
	private BrowserDimensionType browserWidthType;
	private int browserWidth;
	private BrowserDimensionType browserHeightType;
	private int browserHeight;
	private boolean adjustBrowserWidthForChromeIde;
	private Map<String, String> properties = new LinkedHashMap<String, String>();
	private Map<String, String> desiredCapabilities = new LinkedHashMap<String, String>();

	@Override
	public String getBrowserProviderName() {
		return browserProviderName;
	}

	public void setBrowserProviderName(String browserProviderName) {
		this.browserProviderName = browserProviderName;
	}

	@Override
	public String getBrowserProviderDeviceName() {
		return browserProviderDeviceName;
	}

	public void setBrowserProviderDeviceName(String browserProviderDeviceName) {
		this.browserProviderDeviceName = browserProviderDeviceName;
	}

	@Override
	public String getBrowserConfigurationType() {
		return browserConfigurationType;
	}

	public void setBrowserConfigurationType(String browserConfigurationType) {
		this.browserConfigurationType = browserConfigurationType;
	}

	@Override
	public WebBrowserType getWebBrowserType() {
		return webBrowserType;
	}

	public void setWebBrowserType(WebBrowserType webBrowserType) {
		this.webBrowserType = webBrowserType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public void setDevicePlatform(DevicePlatform devicePlatform) {
		this.devicePlatform = devicePlatform;
	}

	@Override
	public String getDeviceOrientation() {
		return deviceOrientation;
	}

	public void setDeviceOrientation(String deviceOrientation) {
		this.deviceOrientation = deviceOrientation;
	}

	@Override
	public BrowserDimensionType getBrowserWidthType() {
		return browserWidthType;
	}

	public void setBrowserWidthType(BrowserDimensionType browserWidthType) {
		this.browserWidthType = browserWidthType;
	}

	@Override
	public int getBrowserWidth() {
		return browserWidth;
	}

	public void setBrowserWidth(int browserWidth) {
		this.browserWidth = browserWidth;
	}

	@Override
	public BrowserDimensionType getBrowserHeightType() {
		return browserHeightType;
	}

	public void setBrowserHeightType(BrowserDimensionType browserHeightType) {
		this.browserHeightType = browserHeightType;
	}

	@Override
	public int getBrowserHeight() {
		return browserHeight;
	}

	public void setBrowserHeight(int browserHeight) {
		this.browserHeight = browserHeight;
	}

	@Override
	public boolean isAdjustBrowserWidthForChromeIde() {
		return adjustBrowserWidthForChromeIde;
	}

	public void setAdjustBrowserWidthForChromeIde(boolean adjustBrowserWidthForChromeIde) {
		this.adjustBrowserWidthForChromeIde = adjustBrowserWidthForChromeIde;
	}

	@Override
	public Map<String, String> getProperties() {
		// The live map, not a copy: entries put into it act like setProperty calls.
		return properties;
	}

	@Override
	public String getPropertyValue(String name, String defaultValue) {
		// A name that is absent or mapped to null gives defaultValue; with only region=eu set,
		// getPropertyValue("zone", "x") returns "x" while getPropertyValue("region", "x") returns
		// "eu".
		String value = properties.get(name);
		return value == null ? defaultValue : value;
	}

	public void setProperty(String name, String value) {
		// A repeated name keeps its first position; a null value is stored yet reads back as the
		// default.
		properties.put(name, value);
	}

	@Override
	public Map<String, String> getDesiredCapabilities() {
		// Also the live map, filled through setDesiredCapability; there is no lookup with a
		// default for it.
		return desiredCapabilities;
	}

	public void setDesiredCapability(String name, String value) {
		// As with setProperty, a repeated name keeps its first position.
		desiredCapabilities.put(name, value);
	}
}
