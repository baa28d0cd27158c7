/*
 * Holds one device entry of a browser provider: its name, platform, type and orientation, its
 * browser width and height with how each is sized, and an IDE width flag. These are read and
 * written as attributes through the portable serializer. Inherited platform properties are handled
 * by the base class, which each serializer method calls after its own fields. Every default used
 * when reading is also passed when writing, so a value equal to its default round-trips.
 */
package com.elridor.core.model.test.java;

import com.elridor.core.model.base.api.BrowserDimensionType;
import com.elridor.core.model.base.api.DevicePlatform;
import com.elridor.core.model.base.api.DeviceType;
import com.elridor.core.model.test.api.IBrowserProviderDevice;
import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableSerializer;

/**
 * A device of a browser provider as the project's settings hold it. Absent, the platform and type
 * are DESKTOP and the width and height are fixed.
 */
public class BrowserProviderDeviceImpl extends HasBrowserPlatformPropertiesBase implements IBrowserProviderDevice
{
	private String name;
	private DevicePlatform devicePlatform;
	private DeviceType deviceType;
	private String deviceOrientation;
	private BrowserDimensionType browserWidthType;
	private int browserWidth;
	private BrowserDimensionType browserHeightType;
	private int browserHeight;
	private boolean adjustBrowserWidthForChromeIde;

	/**
	 * The base class state is read after this class's fields, as in BrowserProviderImpl.
	 */
	@Override
	public Object fromPortable(IPortableSerializer serializer)
	{
		name = serializer.getString(1, "name", IPortable.FieldPlacement.AsAttribute, null);
		// Enum attributes are read as names, with the constant's name as the default; for example,
		// no devicePlatform attribute gives DESKTOP. A name that matches no constant makes valueOf
		// throw IllegalArgumentException, and the load fails.
		devicePlatform = DevicePlatform.valueOf(serializer.getString(2, "devicePlatform", IPortable.FieldPlacement.AsAttribute, DevicePlatform.DESKTOP.name()));
		deviceType = DeviceType.valueOf(serializer.getString(3, "deviceType", IPortable.FieldPlacement.AsAttribute, DeviceType.DESKTOP.name()));
		deviceOrientation = serializer.getString(4, "orientation", IPortable.FieldPlacement.AsAttribute, null);
		browserWidthType = BrowserDimensionType.valueOf(serializer.getString(5, "browserWidthType", IPortable.FieldPlacement.AsAttribute, BrowserDimensionType.Fixed.name()));
		// Each dimension pairs a number with its BrowserDimensionType. The number defaults to 0
		// and the type to Fixed, and they are read separately, so one can be present without the
		// other.
		browserWidth = serializer.getInt(6, "browserWidth", IPortable.FieldPlacement.AsAttribute, 0);
		browserHeightType = BrowserDimensionType.valueOf(serializer.getString(7, "browserHeightType", IPortable.FieldPlacement.AsAttribute, BrowserDimensionType.Fixed.name()));
		browserHeight = serializer.getInt(8, "browserHeight", IPortable.FieldPlacement.AsAttribute, 0);
		adjustBrowserWidthForChromeIde = serializer.getBoolean(9, "adjustBrowserWidthForChromeIde", IPortable.FieldPlacement.AsAttribute, false);

		// Base state is read only after field 9, the same order toPortable writes in, so the two
		// methods must be reordered together.
		super.fromPortable(serializer);

		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer)
	{
		serializer.put(name, 1, "name", IPortable.FieldPlacement.AsAttribute, null);
		// Enums are passed to the serializer as constants and read back by name with valueOf.
		serializer.put(devicePlatform, 2, "devicePlatform", IPortable.FieldPlacement.AsAttribute, DevicePlatform.DESKTOP);
		serializer.put(deviceType, 3, "deviceType", IPortable.FieldPlacement.AsAttribute, DeviceType.DESKTOP);
		serializer.put(deviceOrientation, 4, "orientation", IPortable.FieldPlacement.AsAttribute, null);
		serializer.put(browserWidthType, 5, "browserWidthType", IPortable.FieldPlacement.AsAttribute, BrowserDimensionType.Fixed);
		serializer.put(browserWidth, 6, "browserWidth", IPortable.FieldPlacement.AsAttribute, 0);
		serializer.put(browserHeightType, 7, "browserHeightType", IPortable.FieldPlacement.AsAttribute, BrowserDimensionType.Fixed);
		serializer.put(browserHeight, 8, "browserHeight", IPortable.FieldPlacement.AsAttribute, 0);
		serializer.put(adjustBrowserWidthForChromeIde, 9, "adjustBrowserWidthForChromeIde", IPortable.FieldPlacement.AsAttribute, false);
		super.toPortable(serializer);
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public DevicePlatform getDevicePlatform()
	{
		return devicePlatform;
	}

	@Override
	public DeviceType getDeviceType()
	{
		return deviceType;
	}

	@Override
	public String getDeviceOrientation()
	{
		return deviceOrientation;
	}

	@Override
	public BrowserDimensionType getBrowserWidthType()
	{
		return browserWidthType;
	}

	@Override
	public int getBrowserWidth()
	{
		return browserWidth;
	}

	@Override
	public BrowserDimensionType getBrowserHeightType()
	{
		return browserHeightType;
	}

	@Override
	public int getBrowserHeight()
	{
		return browserHeight;
	}

	@Override
	public boolean isAdjustBrowserWidthForChromeIde()
	{
		return adjustBrowserWidthForChromeIde;
	}
}
