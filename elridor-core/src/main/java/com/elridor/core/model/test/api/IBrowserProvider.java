package com.elridor.core.model.test.api;

import com.elridor.core.model.base.api.ISelectedBrowserConfiguration;
import com.elridor.core.serialization.api.IPortable;

import java.util.List;

/**
 * A named source of browsers, such as this machine or a cloud grid, with the devices it offers.
 * Its type name says which kind of source it is.
 */
public interface IBrowserProvider extends IPortable {

	String getName();

	void setName(String value);

	String getSecureStorageNodeId();

	void setSecureStorageNodeId(String nodeId);

	String getBrowserProviderTypeName();

	void setBrowserProviderTypeName(String value);

	List<IBrowserProviderDevice> getBrowserProviderDevices();

	void setBrowserProviderDevices(List<IBrowserProviderDevice> value);

	IBrowserProviderDevice getBrowserProviderDevice(String withName);

	void addBrowserProviderDevice(IBrowserProviderDevice value);

	void removeBrowserProviderDevice(IBrowserProviderDevice value);

	void removeAllBrowserProviderDevices();

	ITestProject getTestProject();

	void setTestProject(ITestProject value);

	/**
	 * Resolves the browser configuration for one of the provider's devices, with the properties
	 * that apply to the project's selected test environment.
	 */
	ISelectedBrowserConfiguration getSelectedBrowserConfiguration(ITestProject testProject, String selectedBrowserProviderDeviceName);
}
