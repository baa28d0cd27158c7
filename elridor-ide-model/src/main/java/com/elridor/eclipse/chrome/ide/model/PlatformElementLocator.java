/*
 * Holds how an element is found on one named platform. It stores an ElementLocator, a find-by
 * label type and key, and an optional list of named facet locators, each a NameAndElementLocator.
 * Facet locators are gathered one at a time with addFacetLocator, or replaced as a whole with
 * setFacetLocators.
 */
package com.elridor.eclipse.chrome.ide.model;

import java.util.ArrayList;
import java.util.List;

public class PlatformElementLocator {

    private String platformName;
    private ElementLocator elementLocator;
    private String findByLabelType;
    private String findByLabelKey;

    /**
     * Stays null after every constructor until addFacetLocator or setFacetLocators is called.
     */
    private List<NameAndElementLocator> facetLocators;

    public PlatformElementLocator() {
    }

    public PlatformElementLocator(String platformName, ElementLocator elementLocator, String findByLabelType,
            String findByLabelKey) {
        this.platformName = platformName;
        this.elementLocator = elementLocator;
        this.findByLabelType = findByLabelType;
        this.findByLabelKey = findByLabelKey;
    }

    /**
     * Leaves elementLocator null and sets only the platform name and the label type and key.
     */
    public PlatformElementLocator(String platformName, String findByLabelType, String findByLabelKey) {
        this.platformName = platformName;
        this.findByLabelType = findByLabelType;
        this.findByLabelKey = findByLabelKey;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public ElementLocator getElementLocator() {
        return elementLocator;
    }

    public void setElementLocator(ElementLocator elementLocator) {
        this.elementLocator = elementLocator;
    }

    public String getFindByLabelType() {
        return findByLabelType;
    }

    public void setFindByLabelType(String findByLabelType) {
        this.findByLabelType = findByLabelType;
    }

    public String getFindByLabelKey() {
        return findByLabelKey;
    }

    public void setFindByLabelKey(String findByLabelKey) {
        this.findByLabelKey = findByLabelKey;
    }

    public List<NameAndElementLocator> getFacetLocators() {
        return facetLocators;
    }

    public void setFacetLocators(List<NameAndElementLocator> facetLocators) {
        this.facetLocators = facetLocators;
    }

    /**
     * The list is created on the first add, so getFacetLocators returns null until this method or
     * the setter has run. Duplicates and null entries are appended as given, and insertion order
     * is kept.
     */
    public void addFacetLocator(NameAndElementLocator facetLocator) {

        if (this.facetLocators == null) {
            this.facetLocators = new ArrayList<NameAndElementLocator>();
        }

        this.facetLocators.add(facetLocator);
    }

}
