/*
 * Groups one page item's definition with its reference, the DomInfo entries for it, a mapping
 * scenario id, a component name and a flag for whether it must be on screen. Every field is
 * reached only through its own getter and setter.
 */
package com.elridor.eclipse.chrome.ide.model;

import java.util.List;

public class PageStructureItem {

    private PageItemDefinition itemDefinition;
    private PageItemReference itemReference;
    private List<DomInfo> domInfoEntries;
    private String mappingScenarioId;

    /**
     * Starts true, so a new item counts as required on screen until setOnScreenRequired(false) is
     * called.
     */
    private boolean onScreenRequired = true;
    private String lightningCompName;

    /**
     * Leaves the definition, reference, DomInfo list, scenario id and component name null.
     */
    public PageStructureItem() {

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

    public String getLightningCompName() {
        return this.lightningCompName;
    }

    public void setLightningCompName(String lightningCompName) {
        this.lightningCompName = lightningCompName;
    }

}
