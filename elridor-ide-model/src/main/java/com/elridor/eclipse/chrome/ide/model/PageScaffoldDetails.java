package com.elridor.eclipse.chrome.ide.model;

/**
 * Where a new page object is to be made.
 */
public class PageScaffoldDetails {
    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
