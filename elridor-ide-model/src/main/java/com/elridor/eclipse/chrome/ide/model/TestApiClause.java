/*
 * Pairs a clause name with its title as a mutable bean; the no-argument constructor leaves both
 * null until set, and the other constructor fills both at once.
 */
package com.elridor.eclipse.chrome.ide.model;

/**
 * A clause of a test API step.
 */
public class TestApiClause {
    private String name;
    private String title;

    public TestApiClause() {
    }

    public TestApiClause(String name, String title) {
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
