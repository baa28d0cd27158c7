package com.elridor.eclipse.chrome.ide.model;

/**
 * Names the connection a page or test step works with.
 */
public class ConnectionDetails {
    private String name;

    public ConnectionDetails() {
    }

    public ConnectionDetails(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
