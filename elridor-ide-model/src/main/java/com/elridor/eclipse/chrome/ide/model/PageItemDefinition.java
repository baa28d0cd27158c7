/*
 * Holds one page item's description as a mutable bean: its class and disposition, identifiers,
 * names, target URI, row index, locators and name-value property lists. Only the copy constructor
 * and getPropertyMap do more than read or write a single field. Every other accessor stores or
 * returns the field as it is, lists included, so a list passed to a setter stays shared with the
 * caller.
 */
package com.elridor.eclipse.chrome.ide.model;

import com.elridor.core.model.base.java.NameAndValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POJO container for a page item definition.
 */
public class PageItemDefinition {

  /**
   * The constants are referenced by name, so renaming one changes its name() and valueOf() text.
   */
  public enum PageItemClass {
    Scaffold,
    Page,
    Table,
    Block,
    Frame,
    LWC
  }

  public enum Disposition {
    Embedded,
    New,
    Existing
  }

  /**
   * Null until setItemClass runs; the no-argument constructor gives no default class.
   */
  private PageItemClass itemClass;
  private String itemTypeId;
  private String itemKey;
  private Disposition disposition;
  /**
   * Kept apart from disposition: setting disposition to Embedded leaves this flag unchanged, and
   * setting this flag leaves disposition unchanged.
   */
  private boolean embedded;
  private String pageObjectId;
  private String itemName;
  private String itemLabel;
  private String uiTargetUri;
  /**
   * Only properties feeds getPropertyMap; entries in this list never reach that map.
   */
  private List<NameAndValue> findByProperties;
  /**
   * An int, so it reads 0 until set, and a stored 0 cannot be told apart from a value that was
   * never set.
   */
  private int rowIndex;
  private List<NameAndValue> properties;
  private List<PlatformElementLocator> platformElementLocators;
  private String elementName;

  /**
   * Leaves every reference field null, embedded false and rowIndex 0.
   */
  public PageItemDefinition() {}
  
  /**
   * A shallow copy. The findByProperties, properties and platformElementLocators lists are shared
   * with the source, so changing one copy's lists changes both.
   */
  public PageItemDefinition(PageItemDefinition fromCopy) {
    this.itemClass = fromCopy.itemClass;
    this.itemTypeId = fromCopy.itemTypeId;
    this.itemKey = fromCopy.itemKey;
    this.disposition = fromCopy.disposition;
    this.embedded = fromCopy.embedded;
    this.pageObjectId = fromCopy.pageObjectId;
    this.itemName = fromCopy.itemName;
    this.itemLabel = fromCopy.itemLabel;
    this.uiTargetUri = fromCopy.uiTargetUri;
    this.findByProperties = fromCopy.findByProperties;
    this.properties = fromCopy.properties;
    this.rowIndex = fromCopy.rowIndex;
    this.platformElementLocators = fromCopy.platformElementLocators;
    this.elementName = fromCopy.elementName;
  }


  public Disposition getDisposition() {
    return disposition;
  }

  public void setDisposition(Disposition value) {
    disposition = value;
  }

  public String getPageObjectId() {
    return pageObjectId;
  }

  public void setPageObjectId(String pageObjectId) {
    this.pageObjectId = pageObjectId;
  }

  public String getUiTargetUri() {
    return uiTargetUri;
  }

  public void setUiTargetUri(String uiTargetUrl) {
    this.uiTargetUri = uiTargetUrl;
  }

  public String getItemName() {
    return itemName;
  }

  public void setItemName(String itemName) {
    this.itemName = itemName;
  }

  public String getItemLabel() {
    return itemLabel;
  }

  public void setItemLabel(String itemLabel) {
    this.itemLabel = itemLabel;
  }

  /**
   * Returns the stored list itself, so adding to it changes this object and any copy made from it
   * with the copy constructor.
   */
  public List<NameAndValue> getProperties() {
    return properties;
  }

  public void setProperties(List<NameAndValue> properties) {
    this.properties = properties;
  }

  public PageItemClass getItemClass() {
    return itemClass;
  }

  public void setItemClass(PageItemClass itemClass) {
    this.itemClass = itemClass;
  }

  public String getItemTypeId() {
    return itemTypeId;
  }

  public void setItemTypeId(String itemTypeId) {
    this.itemTypeId = itemTypeId;
  }

  public String getItemKey() {
    return itemKey;
  }

  public void setItemKey(String itemKey) {
    this.itemKey = itemKey;
  }

  public boolean isEmbedded() {
    return embedded;
  }

  public void setEmbedded(boolean embedded) {
    this.embedded = embedded;
  }

  /**
   * Builds a new map on every call, so edits to the result do not affect properties. With null
   * properties the result is an empty map. With duplicate names the last entry wins; for example,
   * entries (a,1) then (a,2) give {a=2}.
   */
  public Map<String, String> getPropertyMap() {
    // A HashMap, so iteration order need not follow the list order, and an entry with a null name
    // becomes the single null key.
    Map<String, String> result = new HashMap<String, String>();
    if (properties != null) {
      for(NameAndValue nav : properties) {
        result.put(nav.getName(), nav.getValue());
      }
      return result;
    }
    
    return result;
  }

  public List<NameAndValue> getFindByProperties() {
    return findByProperties;
  }

  public void setFindByProperties(List<NameAndValue> findByProperties) {
    this.findByProperties = findByProperties;
  }

  /**
   * Returns the stored list itself; null until set, because no constructor creates one.
   */
  public List<PlatformElementLocator> getPlatformElementLocators() {
    return platformElementLocators;
  }

  public void setPlatformElementLocators(List<PlatformElementLocator> platformElementLocators) {
    this.platformElementLocators = platformElementLocators;
  }

  public int getRowIndex() {
    return rowIndex;
  }

  public void setRowIndex(int rowIndex) {
    this.rowIndex = rowIndex;
  }
  
  public String getElementName() {
    return elementName;
  }

  public void setElementName(String elementName) {
    this.elementName = elementName;
  }
}
