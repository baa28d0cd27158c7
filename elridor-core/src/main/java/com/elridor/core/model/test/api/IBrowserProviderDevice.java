package com.elridor.core.model.test.api;

import com.elridor.core.model.base.api.BrowserDimensionType;
import com.elridor.core.model.base.api.DevicePlatform;
import com.elridor.core.model.base.api.DeviceType;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * A device offered by a browser provider: its platform, type, orientation and browser size, and
 * its own properties.
 */
public interface IBrowserProviderDevice {

	String getName();

	DevicePlatform getDevicePlatform();

	DeviceType getDeviceType();

	String getDeviceOrientation();

	BrowserDimensionType getBrowserWidthType();

	int getBrowserWidth();

	BrowserDimensionType getBrowserHeightType();

	int getBrowserHeight();

	boolean isAdjustBrowserWidthForChromeIde();

	List<IBrowserPlatformProperty> getBrowserPlatformProperties();

	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);
}
