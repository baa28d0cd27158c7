/*
 * Pairs a parameter group name with its title as a mutable bean; the no-argument constructor
 * leaves both null until set, and the other constructor fills both.
 */
package com.elridor.eclipse.chrome.ide.model;

public class TestApiParameterGroup {
    private String name;
    private String title;

    public TestApiParameterGroup() {
    }

    public TestApiParameterGroup(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
