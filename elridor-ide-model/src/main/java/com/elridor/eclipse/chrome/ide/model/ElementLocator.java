/*
 * Describes how to find one element: a find-by type, its locator string, optional name/value
 * properties and a locator type name. The two-argument constructor leaves the properties and the
 * locator type null. The properties list is kept by reference, not copied.
 */
package com.elridor.eclipse.chrome.ide.model;

import com.elridor.core.model.base.java.NameAndValue;

import java.util.List;

public class ElementLocator {
	private String locatorType;
	private String findByType;
	private String findByLocator;
	private List<NameAndValue> findByProperties;
	
	public ElementLocator() {
	}
	
	public ElementLocator(String findByType, String findByLocator) {
		this.findByType = findByType;
		this.findByLocator = findByLocator;
	}
	
	/**
	 * The argument order differs from the field order: locatorType comes last and is kept as a
	 * plain string.
	 */
	public ElementLocator(String findByType, String findByLocator, List<NameAndValue> findByProperties, String locatorType) {
		this.findByType = findByType;
		this.findByLocator = findByLocator;
		this.findByProperties = findByProperties;
		this.locatorType = locatorType;
	}
	public String getFindByType() {
		return findByType;
	}
	public void setFindByType(String findByType) {
		this.findByType = findByType;
	}
	public String getFindByLocator() {
		return findByLocator;
	}
	public void setFindByLocator(String findByLocator) {
		this.findByLocator = findByLocator;
	}
	public List<NameAndValue> getFindByProperties() {
		return findByProperties;
	}
	public void setFindByProperties(List<NameAndValue> findByProperties) {
		this.findByProperties = findByProperties;
	}

	public String getLocatorType() {
		return locatorType;
	}

	public void setLocatorType(String locatorType) {
		this.locatorType = locatorType;
	}
}
