/*
 * Pairs a test item id with its title as a mutable bean; the no-argument constructor leaves both
 * null until set, and the other constructor fills both.
 */
package com.elridor.eclipse.chrome.ide.model;

/**
 * A test item (step) of a test case.
 */
public class TestItem {
    private String id;
    private String title;

    public TestItem() {
    }

    public TestItem(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
