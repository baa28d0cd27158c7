/*
 * Pairs an interaction id with its title as a mutable bean; the no-argument constructor leaves
 * both null until their setters run, and the other constructor fills both.
 */
package com.elridor.eclipse.chrome.ide.model;

/**
 * An interaction the target field supports.
 */
public class SupportedInteraction {
    private String id;
    private String title;

    public SupportedInteraction() {
    }

    public SupportedInteraction(String id, String title) {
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
