package com.elridor.core.model.test.api;

import com.elridor.core.model.base.api.DevicePlatform;

/**
 * A property or desired capability of a browser provider or device. It can be limited to one
 * device platform and to one test environment; null means any.
 */
public interface IBrowserPlatformProperty {

	String getPropertyName();

	String getPropertyValue();

	boolean isDesiredCapability();

	DevicePlatform getDevicePlatform();

	String getTestEnvironment();
}
