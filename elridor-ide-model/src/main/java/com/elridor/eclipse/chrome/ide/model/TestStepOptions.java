/*
 * Holds two screenshot settings, for before and after a step, as strings. Each has a get and an is
 * accessor that return the same field, so either name reads it.
 */
package com.elridor.eclipse.chrome.ide.model;

public class TestStepOptions {
    private String screenShotBefore;
    private String screenShotAfter;
    
    public String getScreenShotBefore() {
        return screenShotBefore;
    }
    
    /**
     * Not bean compliant
     */
    public String isScreenShotBefore() {
        return screenShotBefore;
    }
    
    public void setScreenShotBefore(String screenShotBefore) {
        this.screenShotBefore = screenShotBefore;
    }
    
    public String getScreenShotAfter() {
        return screenShotAfter;
    }
    
    /**
     * Not bean compliant
     */
    public String isScreenShotAfter() {
        return screenShotAfter;
    }
    
    public void setScreenShotAfter(String screenShotAfter) {
        this.screenShotAfter = screenShotAfter;
    }
}
