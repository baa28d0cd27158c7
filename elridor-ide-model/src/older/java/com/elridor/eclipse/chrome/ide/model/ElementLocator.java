package com.elridor.eclipse.chrome.ide.model;

import com.elridor.core.model.base.java.NameAndValue;

import java.util.List;

/**
 * <p>The web element locator model.</p>
 * 
 *
 */
public class ElementLocator {
	
	/**
	 * No constructor sets locatorType; only setLocatorType does, so it is null for locators built
	 * here until set.
	 */
	private String locatorType;
    private String findByType;
    private String findByLocator;
    private List<NameAndValue> findByProperties;

    /**
     * <p>Create an instance of the web element locator model.</p>
     */
    public ElementLocator() {
    }

    /**
     * <p>Create an instance of the web element locator model and set its type and locator.</p>
     * @param findByType The locator type
     * @param findByLocator The locator
     */
    public ElementLocator(final String findByType, final String findByLocator) {
		// With this constructor, findByProperties and locatorType stay null.
		this.findByType = findByType;
		this.findByLocator = findByLocator;
    }
    
    /**
     * <p>Create an instance of the web element locator model and set its type, locator and properties.</p>
     * @param findByType The locator type
     * @param findByLocator The locator
     * @param findByProperties The locator properties
     */
    public ElementLocator(final String findByType, final String findByLocator, final List<NameAndValue> findByProperties) {
		this.findByType = findByType;
		this.findByLocator = findByLocator;
		// The properties list is kept as passed, not copied, so the caller and this locator share
		// it.
		this.findByProperties = findByProperties;
    }

    /**
     * <p>The web element locator type.</p>
     * @return The web element locator type.
     */
	public String getFindByType() {
		return findByType;
	}

	/**
     * <p>Set the web element locator type.</p>
     * @param findByType The web element locator type.
	 */
	public void setFindByType(final String findByType) {
		this.findByType = findByType;
	}

	/**
     * <p>The web element locator value.</p>
     * @return The web element locator value.
	 */
	public String getFindByLocator() {
		return findByLocator;
	}

	/**
     * <p>Set the web element locator value.</p>
     * @param findByLocator The web element locator value.
	 */
	public void setFindByLocator(String findByLocator) {
		this.findByLocator = findByLocator;
	}

	/**
     * <p>The web element locator properties.</p>
     * @return The web element locator properties.
	 */
	public List<NameAndValue> getFindByProperties() {
		return findByProperties;
	}

	/**
     * <p>Set the web element locator properties.</p>
     * @param findByProperties The web element locator properties.
	 */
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
