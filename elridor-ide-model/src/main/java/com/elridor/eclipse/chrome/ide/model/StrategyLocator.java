/*
 * Holds one named locator: a main ElementLocator, an optional applies-if ElementLocator and a
 * preceding flag. LocatorStrategy builds one of these for each source locator and sets the
 * applies-if part only for activator locators.
 */
package com.elridor.eclipse.chrome.ide.model;

/**
 * Container class for a named strategy locator.
 * Note that this class is a Java-friendly version of IStrategyLocator.
 */
public class StrategyLocator {
  private String name;
  private ElementLocator elementLocator;
  private ElementLocator appliesIfElementLocator;
  private boolean preceding;
  
  public StrategyLocator() {
  }
  
  /**
   * Leaves appliesIfElementLocator null; it can only be set afterwards through its setter.
   */
  public StrategyLocator(String name, ElementLocator elementLocator, boolean preceding) {
    this.name = name;
    this.elementLocator = elementLocator;
    this.preceding = preceding;
  }
  
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }
  public ElementLocator getElementLocator() {
    return elementLocator;
  }
  public void setElementLocator(ElementLocator value) {
    this.elementLocator = value;
  }
  public boolean isPreceding() {
    return preceding;
  }
  public void setPreceding(boolean preceding) {
    this.preceding = preceding;
  }

  public ElementLocator getAppliesIfElementLocator() {
    return appliesIfElementLocator;
  }

  public void setAppliesIfElementLocator(ElementLocator appliesIfElementLocator) {
    this.appliesIfElementLocator = appliesIfElementLocator;
  }

}
