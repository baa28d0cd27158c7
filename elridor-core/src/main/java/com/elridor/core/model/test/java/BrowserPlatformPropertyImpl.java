/*
 * Carries one name and value pair of a browser provider or device through the portable serializer.
 * A flag marks it as a desired capability, and optional filters limit it by device platform and
 * test environment. An absent platform or environment stays null on load.
 */
package com.elridor.core.model.test.java;

import com.elridor.core.model.base.api.DevicePlatform;
import com.elridor.core.model.test.api.IBrowserPlatformProperty;
import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableSerializer;

/**
 * A property or desired capability of a browser provider or device as the project's settings hold
 * it. Without a device platform or test environment it applies to any.
 */
public class BrowserPlatformPropertyImpl implements IBrowserPlatformProperty, IPortable
{
	private String propertyName;
	private String propertyValue;
	private boolean desiredCapability;
	private DevicePlatform devicePlatform;
	private String testEnvironment;

	@Override
	public Object fromPortable(IPortableSerializer serializer)
	{
		propertyName = serializer.getString(1, "name", IPortable.FieldPlacement.AsAttribute, null);
		propertyValue = serializer.getString(2, "value", IPortable.FieldPlacement.AsAttribute, null);
		// Defaults to false when the attribute is absent, matching the default passed when
		// writing.
		desiredCapability = serializer.getBoolean(3, "desiredCapability", IPortable.FieldPlacement.AsAttribute, false);
		final String devicePlatformName = serializer.getString(4, "devicePlatform", IPortable.FieldPlacement.AsAttribute, null);
		// Absent means null, that is any platform. A present name must exactly match a
		// DevicePlatform constant, or valueOf throws IllegalArgumentException.
		devicePlatform = devicePlatformName == null ? null : DevicePlatform.valueOf(devicePlatformName);
		testEnvironment = serializer.getString(5, "testEnvironment", IPortable.FieldPlacement.AsAttribute, null);
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer)
	{
		serializer.put(propertyName, 1, "name", IPortable.FieldPlacement.AsAttribute, null);
		serializer.put(propertyValue, 2, "value", IPortable.FieldPlacement.AsAttribute, null);
		serializer.put(desiredCapability, 3, "desiredCapability", IPortable.FieldPlacement.AsAttribute, false);
		// The enum is handed to the serializer as a constant but read back from a string with
		// valueOf. Reading it back works only if that text is the constant's name.
		serializer.put(devicePlatform, 4, "devicePlatform", IPortable.FieldPlacement.AsAttribute, null);
		serializer.put(testEnvironment, 5, "testEnvironment", IPortable.FieldPlacement.AsAttribute, null);
	}

	@Override
	public String getPropertyName()
	{
		return propertyName;
	}

	@Override
	public String getPropertyValue()
	{
		return propertyValue;
	}

	@Override
	public boolean isDesiredCapability()
	{
		return desiredCapability;
	}

	@Override
	public DevicePlatform getDevicePlatform()
	{
		return devicePlatform;
	}

	@Override
	public String getTestEnvironment()
	{
		return testEnvironment;
	}
}
