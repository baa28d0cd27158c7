/*
 * Reads and writes the descriptor through the portable serializer, using the same field numbers 1
 * to 5 and the same names in both directions. The two parameter lists are stored as plain
 * "name=value" strings and turned back into property values when read. fromPortable and toPortable
 * must keep the same numbering, or a descriptor will not read back what was written.
 */
package com.elridor.core.testexecution.common.java;

import com.elridor.core.model.base.api.IPropertyValue;
import com.elridor.core.model.base.java.PropertyValueImpl;
import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes the test execution container of a plugin. The factory parameters say how its JVM is
 * started: "mainClass", "vmArg", "option" (JVM options such as -D settings) and "classPathEntry".
 * The container parameters, such as "testApiPackage", are handed to the container. In XML each
 * parameter is an item "name=value" of the list.
 */
public class TestExecutionContainerDescriptorImpl implements IPortable {
	private String name;
	private boolean projectPlugin;
	private boolean seleniumPlugin;
	private List<IPropertyValue<String>> testExecutionContainerFactoryParameters = new ArrayList<IPropertyValue<String>>();
	private List<IPropertyValue<String>> testExecutionContainerParameters = new ArrayList<IPropertyValue<String>>();

	@Override
	public Object fromPortable(IPortableSerializer serializer) {
		// Absent attributes fall back to null and false, the same defaults that toPortable passes.
		name = serializer.getString(1, "name", FieldPlacement.AsAttribute, null);
		projectPlugin = serializer.getBoolean(2, "projectPlugin", FieldPlacement.AsAttribute, false);
		seleniumPlugin = serializer.getBoolean(3, "seleniumPlugin", FieldPlacement.AsAttribute, false);
		// A missing list comes back as null and fromItems turns it into an empty list, so the list
		// getters never return null after reading.
		testExecutionContainerFactoryParameters = fromItems(serializer.getList(4, "factoryParameters", FieldPlacement.AsElement, null));
		testExecutionContainerParameters = fromItems(serializer.getList(5, "parameters", FieldPlacement.AsElement, null));
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer) {
		serializer.put(name, 1, "name", FieldPlacement.AsAttribute, null);
		serializer.put(projectPlugin, 2, "projectPlugin", FieldPlacement.AsAttribute, false);
		serializer.put(seleniumPlugin, 3, "seleniumPlugin", FieldPlacement.AsAttribute, false);
		serializer.put(toItems(testExecutionContainerFactoryParameters), 4, "factoryParameters", FieldPlacement.AsElement, null);
		serializer.put(toItems(testExecutionContainerParameters), 5, "parameters", FieldPlacement.AsElement, null);
	}

	/**
	 * Trims each item and splits it at its first '='. For example, " vmArg=-Dx=1 " gives the name
	 * "vmArg" and the value "-Dx=1". An item without '=', such as "classPathEntry", gives that
	 * name and an empty value.
	 */
	private static List<IPropertyValue<String>> fromItems(List<?> items) {
		List<IPropertyValue<String>> result = new ArrayList<IPropertyValue<String>>();
		if (items != null) {
			for (Object item : items) {
				String text = item.toString().trim();
				int equalsPos = text.indexOf('=');
				result.add(new PropertyValueImpl<String>(equalsPos < 0 ? text : text.substring(0, equalsPos), equalsPos < 0 ? "" : text.substring(equalsPos + 1)));
			}
		}
		return result;
	}

	/**
	 * Writes the name, '=' and the value for each entry. An entry with an empty value is written
	 * as "name=" and reads back unchanged.
	 */
	private static List<String> toItems(List<IPropertyValue<String>> propertyValues) {
		List<String> result = new ArrayList<String>();
		for (IPropertyValue<String> propertyValue : propertyValues) {
			result.add(propertyValue.getPropertyName() + '=' + propertyValue.getValue());
		}
		return result;
	}

	public String getName() {
		return name;
	}

	public boolean isProjectPlugin() {
		return projectPlugin;
	}

	public boolean isSeleniumPlugin() {
		return seleniumPlugin;
	}

	/**
	 * Returns the live list, so any change made to it is what toPortable writes.
	 */
	public List<IPropertyValue<String>> getTestExecutionContainerFactoryParameters() {
		return testExecutionContainerFactoryParameters;
	}

	/**
	 * Appends without checking for an existing name, so a parameter such as classPathEntry may
	 * appear several times, in the order added.
	 */
	public void addTestExecutionContainerFactoryParameter(String name, String value) {
		testExecutionContainerFactoryParameters.add(new PropertyValueImpl<String>(name, value));
	}

	public List<IPropertyValue<String>> getTestExecutionContainerParameters() {
		return testExecutionContainerParameters;
	}

	public void addTestExecutionContainerParameter(String name, String value) {
		testExecutionContainerParameters.add(new PropertyValueImpl<String>(name, value));
	}
}
