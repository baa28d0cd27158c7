/*
 * Defines one item mapped on a page. It records the item's class (scaffold, page, table, block or
 * frame), its type id and key, its disposition, page object id, name, label and UI target. It also
 * holds find-by properties, general properties, a row index and per-platform element locators. An
 * instance can be built empty and filled through setters, or copied from another instance.
 * getPropertyMap returns the general properties keyed by name.
 */
package com.elridor.eclipse.chrome.ide.model;

import com.elridor.core.model.base.java.NameAndValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageItemDefinition {

    /**
     * Says how the item is placed. This enum is declared here and reused by PageSpecifier.
     * TestCaseSpecifier declares its own separate enum, which has only New and Existing.
     */
    public enum Disposition {
        Embedded,
        New,
        Existing
    }

    public enum PageItemClass {
        Scaffold,
        Page,
        Table,
        Block,
        Frame
    }

    private PageItemClass itemClass;
    private String itemTypeId;
    private String itemKey;
    private Disposition disposition;
    /**
     * Independent of disposition: setting Disposition.Embedded does not set this flag, and setting
     * the flag does not change the disposition, so the two can disagree.
     */
    private boolean embedded;
    private String pageObjectId;
    private String itemName;
    private String itemLabel;
    private String uiTargetUri;
    private List<NameAndValue> findByProperties;
    /**
     * Defaults to 0 and is never range-checked.
     */
    private int rowIndex;
    private List<NameAndValue> properties;

    /**
     * Null unless set. No method adds a single locator, so the whole list is passed to the setter.
     */
    private List<PlatformElementLocator> platformElementLocators;

    public PageItemDefinition() {
    }

    /**
     * Copies field by field. findByProperties, properties and platformElementLocators are shared
     * with the source rather than duplicated, so adding to either object's list changes the other's.
     */
    public PageItemDefinition(PageItemDefinition fromCopy) {

        // All thirteen fields are assigned here, so any new field must be added here too, or
        // copies will keep its default value. A null fromCopy throws NullPointerException at this
        // first read.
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
    }

    public Disposition getDisposition() {
        return disposition;
    }

    public void setDisposition(Disposition value) {
        this.disposition = value;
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
     * Builds a fresh HashMap from properties only, leaving findByProperties out, and a null list
     * gives an empty map. A repeated name keeps the last value: ("size","S") followed by
     * ("size","L") maps size to L.
     */
    public Map<String, String> getPropertyMap() {

        Map<String, String> result = new HashMap<String, String>();
        if (properties != null) {
            for (NameAndValue nav : properties) {
                result.put(nav.getName(), nav.getValue());
            }
        }

        return result;
    }

    public List<NameAndValue> getFindByProperties() {
        return findByProperties;
    }

    public void setFindByProperties(List<NameAndValue> findByProperties) {
        this.findByProperties = findByProperties;
    }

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
}
