/*
 * Describes a named browser provider, with its type name, its device list, a secure-storage node
 * id and inherited platform properties, and turns one chosen device into a selected browser
 * configuration. Setters and device-list changes fire property change events. Device-list changes
 * also keep the test project registered as a listener on each device in the list. fromPortable and
 * toPortable read and write the same numbered fields, then hand the platform properties to the
 * base class. getSelectedBrowserConfiguration reads the stored project, so setTestProject must
 * have been called before it.
 */
package com.elridor.core.model.test.java;

import com.elridor.core.model.base.api.BrowserDimensionType;
import com.elridor.core.model.base.api.DevicePlatform;
import com.elridor.core.model.base.api.DeviceType;
import com.elridor.core.model.base.api.IConnectionUrlImplementation;
import com.elridor.core.model.base.api.ISelectedBrowserConfiguration;
import com.elridor.core.model.base.api.WebBrowserType;
import com.elridor.core.model.base.java.SelectedBrowserConfigurationImpl;
import com.elridor.core.model.test.api.IBrowserPlatformProperty;
import com.elridor.core.model.test.api.IBrowserProvider;
import com.elridor.core.model.test.api.IBrowserProviderDevice;
import com.elridor.core.model.test.api.ITestProject;
import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableSerializer;
import com.elridor.core.support.java.CollectionSupport;
import com.elridor.core.support.java.SecureStorageSupport;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BrowserProviderImpl extends HasBrowserPlatformPropertiesBase implements IBrowserProvider
{

	private String                        name;
	private String                        browserProviderTypeName;
	/**
	 * Besides being returned by the getter, this project is cast to PropertyChangeListener and
	 * attached to or detached from devices whenever the device list changes.
	 */
	private ITestProject testProject;

// The test project reference is not serialized.

	private List<IBrowserProviderDevice> browserProviderDevices;
	/**
	 * Key into secure storage for the password and security token; when empty or null, no secret
	 * capabilities are added to a configuration.
	 */
	private String secureStorageNodeId;

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setName(String value)
	{
		final String oldValue = name;
		name = value;
		firePropertyChange( "name", oldValue, value);
	}

	@Override
	public String getSecureStorageNodeId() {
		return secureStorageNodeId;
	}

	@Override
	public void setSecureStorageNodeId(String nodeId) {
		String oldValue = secureStorageNodeId;
		secureStorageNodeId = nodeId;
		firePropertyChange("secureStorageNodeId", oldValue, nodeId);
	}

	@Override
	public Object fromPortable(IPortableSerializer serializer)
	{
		// Fields are assigned directly rather than through setters, so loading fires no change
		// events and attaches no listener to the loaded devices; ids and names must stay in step
		// with toPortable for a round trip.
		name = serializer.getString(1, "name", IPortable.FieldPlacement.AsAttribute, null);
		browserProviderTypeName = serializer.getString(2, "type", IPortable.FieldPlacement.AsAttribute, null);
		browserProviderDevices = (List<IBrowserProviderDevice>)serializer.getList(21, "devices", IPortable.FieldPlacement.AsElement, null);
		this.secureStorageNodeId = serializer.getString(31, "secureStorageNodeId",IPortable.FieldPlacement.AsAttribute, null);

		super.fromPortable(serializer);

		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer)
	{
		serializer.put(name, 1, "name", IPortable.FieldPlacement.AsAttribute, null);
		serializer.put(browserProviderTypeName, 2, "type", IPortable.FieldPlacement.AsAttribute, null);
		serializer.put(browserProviderDevices, 21, "devices", IPortable.FieldPlacement.AsElement, null);
		serializer.put(secureStorageNodeId, 31, "secureStorageNodeId",IPortable.FieldPlacement.AsAttribute, null);
		super.toPortable(serializer);
	}

	@Override
	public String getBrowserProviderTypeName()
	{
		return browserProviderTypeName;
	}

	@Override
	public void setBrowserProviderTypeName(String value)
	{
		final String oldValue = browserProviderTypeName;
		browserProviderTypeName = value;
		firePropertyChange("browserProviderTypeName", oldValue, value);
	}

	@Override
	public List<IBrowserProviderDevice> getBrowserProviderDevices()
	{
		return browserProviderDevices;
	}

	@Override
	public ITestProject getTestProject()
	{
		return testProject;
	}

	@Override
	public void setTestProject(ITestProject value)
	{
		testProject = value;
	}

	@Override
	public IBrowserProviderDevice getBrowserProviderDevice(String withName)
	{
		// Returns the first device whose name equals withName, or null when the name is null, the
		// list is null or nothing matches.
		if(withName == null)
			return null;

		for(IBrowserProviderDevice p : CollectionSupport.safeIterable(browserProviderDevices))
		{
			if(withName.equals(p.getName()))
			{
				return p;
			}
		}
		return null;
	}

	@Override
	public void setBrowserProviderDevices(List<IBrowserProviderDevice> value)
	{
	    // Detaches the current test project from each old device before the swap and attaches it
	    // to each new device afterwards, so only devices in the current list notify the project.
	    if(browserProviderDevices != null)
	    {
	        for(IBrowserProviderDevice device : browserProviderDevices)
	        {
	            device.removePropertyChangeListener((PropertyChangeListener) getTestProject());
	        }
	    }

		final List<IBrowserProviderDevice> oldValue = browserProviderDevices;
		browserProviderDevices = value;

        if(browserProviderDevices != null)
        {
            for(IBrowserProviderDevice device : browserProviderDevices)
            {
                device.addPropertyChangeListener((PropertyChangeListener) getTestProject());
            }
        }

		firePropertyChange("browserProviderDevices", oldValue, browserProviderDevices);
	}

	@Override
	public void addBrowserProviderDevice(IBrowserProviderDevice value)
	{
		// The list is created lazily, so getBrowserProviderDevices may return null until the first
		// add or set.
		if(browserProviderDevices == null)
			browserProviderDevices = new ArrayList<>();
		// Taking the size before the add gives the new element's index, for example 2 when two
		// devices already exist, for the indexed change event.
		final int atIndex = browserProviderDevices.size();
		browserProviderDevices.add(value);
        value.addPropertyChangeListener((PropertyChangeListener) getTestProject());
		firePropertyChange("browserProviderDevices", atIndex, null, value);
	}

	@Override
	public void removeBrowserProviderDevice(IBrowserProviderDevice value)
	{
		if(browserProviderDevices == null)
			return;

		// indexOf uses equals, so only the first matching entry is removed; a device not in the
		// list is silently ignored.
		final int atIndex = browserProviderDevices.indexOf(value);
		if(atIndex >= 0)
		{
		    value.removePropertyChangeListener((PropertyChangeListener) getTestProject());
			browserProviderDevices.remove(atIndex);
			firePropertyChange("browserProviderDevices", atIndex, value, null);
		}
	}

	@Override
	public ISelectedBrowserConfiguration getSelectedBrowserConfiguration(ITestProject testProject, String selectedBrowserProviderDeviceName)
	{
		SelectedBrowserConfigurationImpl result = new SelectedBrowserConfigurationImpl();
		
		// An unknown or null device name fails fast here, before any secrets are read from secure
		// storage.
		IBrowserProviderDevice selectedBrowserProviderDevice = getBrowserProviderDevice(selectedBrowserProviderDeviceName);
		if(selectedBrowserProviderDevice == null)
			throw new IllegalArgumentException("No device named " + selectedBrowserProviderDeviceName + " in browser provider " + getName());
		
		populateBrowserProviderDeviceDetails(result, selectedBrowserProviderDevice);
		
		// Password and security token come from secure storage as desired capabilities before any
		// configured properties are applied.
		populatePasswordAndSecurityTokenAsDesiredCapability(result);
		
		// A device without a platform is treated as DESKTOP, and this value drives which
		// platform-specific properties pass the filter below.
		DevicePlatform devicePlatform = selectedBrowserProviderDevice.getDevicePlatform() != null ? selectedBrowserProviderDevice.getDevicePlatform() : DevicePlatform.DESKTOP;
		
		result.setDevicePlatform(devicePlatform);
		result.setBrowserConfigurationType(getBrowserProviderTypeName());

		// Provider-level properties are applied first and device-level ones afterwards, so a
		// device entry with the same name is written last.
		populatePropertiesAndDesiredCapabilities(testProject, result, devicePlatform);
		
		populateCapabilitiesForSelectedBrowserProvider(testProject, result, devicePlatform, selectedBrowserProviderDevice);

		// Dimension settings copied from the device can be replaced here by properties of the same
		// name; valueOf throws on an unknown type name and parseInt throws on non-numeric text
		// such as "wide".
		if(!CollectionSupport.isNullOrEmpty(result.getProperties()))
		{
		    String browserWidthTypeProp = result.getPropertyValue("browserWidthType",null);
		    if(!StringUtils.isEmpty(browserWidthTypeProp))
		    {
		        result.setBrowserWidthType(BrowserDimensionType.valueOf(browserWidthTypeProp));
		    }
			
		    String browserWidth = result.getPropertyValue("browserWidth",null);
		    if(!StringUtils.isEmpty(browserWidth))
		    {
		        result.setBrowserWidth(Integer.parseInt(browserWidth));
		    }

		    String browserHeightTypeProp = result.getPropertyValue("browserHeightType",null);
		    if(!StringUtils.isEmpty(browserHeightTypeProp))
		    {
		        result.setBrowserHeightType(BrowserDimensionType.valueOf(browserHeightTypeProp));
		    }

		    String browserHeight = result.getPropertyValue("browserHeight",null);
            if(!StringUtils.isEmpty(browserHeight))
            {
                result.setBrowserHeight(Integer.parseInt(browserHeight));
            }
            
            String adjustBrowserWidthForChromeIde = result.getPropertyValue("adjustBrowserWidthForChromeIde",null);
            if(!StringUtils.isEmpty(adjustBrowserWidthForChromeIde))
            {
            	// Boolean.valueOf yields true only for "true" in any case; any other non-empty
            	// text sets false.
            	result.setAdjustBrowserWidthForChromeIde(Boolean.valueOf(adjustBrowserWidthForChromeIde));
            }
                    
		}
		
		return result;
	}
	
	private void populatePropertiesAndDesiredCapabilities(ITestProject testProject, SelectedBrowserConfigurationImpl result, DevicePlatform devicePlatform)
	{
		// Each property is kept only if it passes both the platform filter and the
		// test-environment filter, each checked against the provider's whole property list.
		for(IBrowserPlatformProperty bpp : CollectionSupport.safeIterable(getBrowserPlatformProperties()))
		{
			if(testDevicePlatform(getBrowserPlatformProperties(), bpp, devicePlatform)
					&&
					testTestEnvironment(getBrowserPlatformProperties(), bpp, testProject.getSelectedTestEnvironmentName())
			  )
			{
				// A property marked as a desired capability goes to capabilities; a "userName"
				// property on the "BrowserStackDesktop" type may be overridden from outside the
				// project; all others become plain properties.
				if(bpp.isDesiredCapability())
					{
					setDesiredCapabilities(result, bpp);
					}
				else if(bpp.getPropertyName().equals("userName") && browserProviderTypeName.equals("BrowserStackDesktop"))
				{
				    setBrowserStackUserName(result, bpp);
				}
				else
					result.setProperty(bpp.getPropertyName(), bpp.getPropertyValue());
			}
		}
	}

	private void populateCapabilitiesForSelectedBrowserProvider(ITestProject testProject, SelectedBrowserConfigurationImpl result, DevicePlatform devicePlatform, IBrowserProviderDevice selectedBrowserProviderDevice)
	{
		if(selectedBrowserProviderDevice == null)
			return;
		
		// Same filtering as for provider properties, but against the device's own property list,
		// and without the user-name or local-identifier handling.
		for(IBrowserPlatformProperty bpp : CollectionSupport.safeIterable(selectedBrowserProviderDevice.getBrowserPlatformProperties()))
		{
			if(testDevicePlatform(selectedBrowserProviderDevice.getBrowserPlatformProperties(), bpp, devicePlatform)
					&&
					testTestEnvironment(selectedBrowserProviderDevice.getBrowserPlatformProperties(), bpp, testProject.getSelectedTestEnvironmentName())
			  )
			{
				if(bpp.isDesiredCapability())
					result.setDesiredCapability(bpp.getPropertyName(), bpp.getPropertyValue());
				else
					result.setProperty(bpp.getPropertyName(), bpp.getPropertyValue());
			}
		}
	}
	
	private void setDesiredCapabilities(SelectedBrowserConfigurationImpl result, IBrowserPlatformProperty bpp) 
	{
		result.setDesiredCapability(bpp.getPropertyName(), bpp.getPropertyValue());
		// When a property name contains the local marker, the local identifier is taken from the
		// environment variable and then from the system property; with both set, the system
		// property wins because it is written second.
		if(browserProviderTypeName.equals("BrowserStackDesktop") && bpp.getPropertyName().contains("browserstack.local") && System.getenv("PROVAR_BROWSERSTACK_LOCALIDENTIFIER") != null)
    	{
    		result.setDesiredCapability("browserstack.localIdentifier", System.getenv("PROVAR_BROWSERSTACK_LOCALIDENTIFIER"));
    	}
		
		if(browserProviderTypeName.equals("BrowserStackDesktop") && bpp.getPropertyName().contains("browserstack.local") && System.getProperty("provar.browserstack.localidentifier") != null)
    	{
    		result.setDesiredCapability("browserstack.localIdentifier", System.getProperty("provar.browserstack.localidentifier"));
    	}
	}

	private void populatePasswordAndSecurityTokenAsDesiredCapability(SelectedBrowserConfigurationImpl result) 
	{
		// Nothing is added when the node id is empty or storage returns no entries; the password
		// is set from the map even if that key is absent.
		if(!StringUtils.isEmpty(getSecureStorageNodeId()))
		{
		    Map<String, String> secureProperties = SecureStorageSupport.getSecureProperties(getTestProject(), null, getSecureStorageNodeId());
		    if (!CollectionSupport.isNullOrEmpty(secureProperties)) {
                result.setDesiredCapability(IConnectionUrlImplementation.StandardProperties.password.name(), secureProperties.get(IConnectionUrlImplementation.StandardProperties.password.name()));

                setSecurityToken(result, secureProperties);
            }
		}
	}

	private void populateBrowserProviderDeviceDetails(SelectedBrowserConfigurationImpl result, 
			IBrowserProviderDevice selectedBrowserProviderDevice) 
	{
		result.setBrowserProviderDeviceName(selectedBrowserProviderDevice.getName());
		result.setBrowserProviderName(getName());
		// This uses the field testProject, not the testProject parameter of
		// getSelectedBrowserConfiguration; a project with no selected browser defaults to Chrome.
		result.setWebBrowserType(testProject.getSelectedWebBrowserType() == null ? WebBrowserType.Chrome : testProject.getSelectedWebBrowserType());
		result.setDeviceType(selectedBrowserProviderDevice.getDeviceType() == null ? DeviceType.DESKTOP : selectedBrowserProviderDevice.getDeviceType());
		result.setDeviceOrientation(selectedBrowserProviderDevice.getDeviceOrientation());
		
		result.setBrowserWidthType(selectedBrowserProviderDevice.getBrowserWidthType());
		result.setBrowserWidth(selectedBrowserProviderDevice.getBrowserWidth());
		result.setBrowserHeightType(selectedBrowserProviderDevice.getBrowserHeightType());
		result.setBrowserHeight(selectedBrowserProviderDevice.getBrowserHeight());
		result.setAdjustBrowserWidthForChromeIde(selectedBrowserProviderDevice.isAdjustBrowserWidthForChromeIde());
	}

	private void setSecurityToken(SelectedBrowserConfigurationImpl result, Map<String, String> secureProperties) {
		String accessKeyFromCommandLine = System.getProperty("provar.browserstack.accesskey");
		String accessKeyFromEnvironmentVariable = System.getenv("PROVAR_BROWSERSTACK_ACCESSKEY");
		// For the "BrowserStackDesktop" type, a non-empty system property beats a non-empty
		// environment variable, which beats the stored token; other types always use the stored
		// token.
		if("BrowserStackDesktop".equals(browserProviderTypeName))
		{
			if(!StringUtils.isEmpty(accessKeyFromCommandLine))
			{
				result.setDesiredCapability(IConnectionUrlImplementation.StandardProperties.securityToken.name(), accessKeyFromCommandLine);
				return;
			}
			else if(!StringUtils.isEmpty(accessKeyFromEnvironmentVariable))
			{
				result.setDesiredCapability(IConnectionUrlImplementation.StandardProperties.securityToken.name(), accessKeyFromEnvironmentVariable);
				return;
			}
		}
		result.setDesiredCapability(IConnectionUrlImplementation.StandardProperties.securityToken.name(), secureProperties.get(IConnectionUrlImplementation.StandardProperties.securityToken.name()));
	}
	
	private void setBrowserStackUserName(SelectedBrowserConfigurationImpl result, IBrowserPlatformProperty bpp) {
		String userNameFromCommandLine = System.getProperty("provar.browserstack.username");
		String userNameFromEnvironmentVariable = System.getenv("PROVAR_BROWSERSTACK_USERNAME");
		// Precedence is system property, then environment variable, then the configured value;
		// empty strings count as unset.
		if(!StringUtils.isEmpty(userNameFromCommandLine))
		{
			result.setProperty(bpp.getPropertyName(), userNameFromCommandLine);
			return;
		}
		if(!StringUtils.isEmpty(userNameFromEnvironmentVariable))
		{
			result.setProperty(bpp.getPropertyName(), userNameFromEnvironmentVariable);
			return;
		}
		result.setProperty(bpp.getPropertyName(), bpp.getPropertyValue());
	}

	private boolean testDevicePlatform(final List<IBrowserPlatformProperty> browserPlatformProperties, final IBrowserPlatformProperty browserPlatformProperty, final DevicePlatform devicePlatform)
	{
		// A property tied to a platform applies only to exactly that platform. For example, with
		// "x" untied and "x" for ANDROID, an ANDROID device gets only the second and a DESKTOP
		// device only the first.
		if(browserPlatformProperty.getDevicePlatform() != null)
		{
			if(devicePlatform == browserPlatformProperty.getDevicePlatform())
			{
				return true;
			}

			return false;
		}

		// if we don't find a more specific property to compare, then the property defaults to true.

		for(IBrowserPlatformProperty bpp : CollectionSupport.safeIterable(browserPlatformProperties))
		{
			// An untied property is skipped when another entry of the same name targets this exact
			// platform; it never matches itself because its own platform is null while
			// devicePlatform is always set by the caller.
			if(bpp.getPropertyName().equals(browserPlatformProperty.getPropertyName()))
			{
				if(bpp.getDevicePlatform() == devicePlatform)
				{
					return false;
				}
			}
		}
		return true;
	}

	private boolean testTestEnvironment(final List<IBrowserPlatformProperty> browserPlatformProperties, final IBrowserPlatformProperty browserPlatformProperty, final String testEnvironmentName)
	{
		// With no selected environment, every property passes regardless of its own environment.
		if(testEnvironmentName == null)
			return true;

		if(browserPlatformProperty.getTestEnvironment() != null)
		{
			if(browserPlatformProperty.getTestEnvironment().equals(testEnvironmentName))
			{
				return true;
			}
			return false;
		}

		// if we don't find a more specific property to compare, then the property defaults to true.

		if(browserPlatformProperty.getTestEnvironment() == null)
		{
			// As with platforms, an untied property yields to a same-named entry bound to the
			// selected environment.
			for(IBrowserPlatformProperty bpp : browserPlatformProperties)
			{
				if(bpp.getPropertyName().equals(browserPlatformProperty.getPropertyName()))
				{
					if(testEnvironmentName.equals(bpp.getTestEnvironment()))
					{
						return false;
					}
				}
			}
			return true;
		}

		return true;
	}

	@Override
	public void removeAllBrowserProviderDevices()
	{
		if(browserProviderDevices == null)
			return;

		// Iterates a copy because each removeBrowserProviderDevice call removes from the live
		// list; each removal detaches the listener and fires its own event, leaving an empty list
		// rather than null.
		final List<IBrowserProviderDevice> clonedBrowserDevicesList = new ArrayList<>(browserProviderDevices);

		for (IBrowserProviderDevice device : clonedBrowserDevicesList)
		{
			removeBrowserProviderDevice(device);
		}
	}

}
