/*
 * Bundles what is known about one page item: its definition and reference, DOM info entries, a
 * mapping scenario id, component names, an optional row locator, a strategy type and locator
 * option strings. The class has no constructor or logic, so every field except onScreenRequired
 * starts null until its setter is called.
 */
package com.elridor.eclipse.chrome.ide.model;

import java.util.List;

/**
 * Container class for page structure information.
 */
public class PageStructureItem {

  private PageItemDefinition itemDefinition;
  private PageItemReference itemReference;
  private List<DomInfo> domInfoEntries;
  private String mappingScenarioId;
  /**
   * This is the only field with an initial value, so a new item counts as required on screen until
   * set to false.
   */
  private boolean onScreenRequired = true;
  private String auraComponentName;
  private String webComponentName;
  private RowLocator rowLocator;
  /**
   * Kept as a plain string and not checked against any strategy type.
   */
  private String strategyType;
  /**
   * Null until set; there is no empty default list.
   */
  private List<String> locatorOptions;
  
  public String getStrategyType() {
    return strategyType;
  }

  public void setStrategyType(String strategyType) {
    this.strategyType = strategyType;
  }

  public PageItemDefinition getItemDefinition() {
    return itemDefinition;
  }

  public void setItemDefinition(PageItemDefinition itemDefinition) {
    this.itemDefinition = itemDefinition;
  }

  public PageItemReference getItemReference() {
    return itemReference;
  }

  public void setItemReference(PageItemReference itemReference) {
    this.itemReference = itemReference;
  }

  public List<DomInfo> getDomInfoEntries() {
    return domInfoEntries;
  }

  public void setDomInfoEntries(List<DomInfo> domInfoEntries) {
    this.domInfoEntries = domInfoEntries;
  }

  public String getMappingScenarioId() {
    return mappingScenarioId;
  }

  public void setMappingScenarioId(String mappingScenarioId) {
    this.mappingScenarioId = mappingScenarioId;
  }

  public boolean isOnScreenRequired() {
    return onScreenRequired;
  }

  public void setOnScreenRequired(boolean onScreenRequired) {
    this.onScreenRequired = onScreenRequired;
  }

  public String getAuraComponentName() {
    return auraComponentName;
  }

  public void setAuraComponentName(String auraComponentName) {
    this.auraComponentName = auraComponentName;
  }

  public String getWebComponentName() {
    return webComponentName;
  }

  public void setWebComponentName(String webComponentName) {
    this.webComponentName = webComponentName;
  }

  public RowLocator getRowLocator() {
    return rowLocator;
  }

  public void setRowLocator(RowLocator rowLocator) {
    this.rowLocator = rowLocator;
  }

  public List<String> getLocatorOptions() {
    return locatorOptions;
  }

  public void setLocatorOptions(List<String> locatorOptions) {
    this.locatorOptions = locatorOptions;
  }
}
