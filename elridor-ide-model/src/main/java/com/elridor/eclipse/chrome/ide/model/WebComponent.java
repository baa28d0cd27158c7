/*
 * Holds one mutable name, which stays null after the no-argument constructor until setName runs.
 */
package com.elridor.eclipse.chrome.ide.model;

public class WebComponent {
    private String name;

    public WebComponent() {
    }

    public WebComponent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
