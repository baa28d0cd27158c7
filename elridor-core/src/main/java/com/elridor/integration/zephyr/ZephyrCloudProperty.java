/*
 * Zephyr Cloud settings, each pairing a property key with a display label, read through getName
 * and getLabel.
 */
package com.elridor.integration.zephyr;

public enum ZephyrCloudProperty {
    CREATE_MISSING_CYCLES("createMissingCycles", "Create missing Test Cycles"),
    CREATE_MISSING_FOLDERS("createMissingFolders", "Create missing Folders"),
    VERSION("version", "Zephyr Version"),
    CYCLE("cycle", "Zephyr Test Cycle"),
    FOLDER("folder", "Zephyr Folder"),
    ;
    
    private String name;
    private String label;
    
    /**
     * The first argument becomes the value getName returns, not the enum constant's name.
     */
    ZephyrCloudProperty(String propertyName, String label) {
        this.name = propertyName;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }
}
