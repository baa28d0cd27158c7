package com.elridor.eclipse.chrome.ide.model;

/**
 * Pairs a name with an element locator. The no-argument constructor leaves both null, and neither
 * setter rejects null.
 */
public class NameAndElementLocator {

    private String name;
    private ElementLocator elementLocator;

    public NameAndElementLocator() {

    }

    public NameAndElementLocator(String name, ElementLocator elementLocator) {
        super();
        this.name = name;
        this.elementLocator = elementLocator;
    }

    /**
     * @return the name
     */
    public String getName() {

        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {

        this.name = name;
    }

    /**
     * @return the elementLocator
     */
    public ElementLocator getElementLocator() {

        return elementLocator;
    }

    /**
     * @param value the elementLocator to set
     */
    public void setElementLocator(ElementLocator value) {

        this.elementLocator = value;
    }

}
