/*
 * Holds two independent flags, both false on a new instance, so no screenshot is requested until a
 * setter turns one on. Setting one flag leaves the other unchanged.
 */
package com.elridor.eclipse.chrome.ide.model;

/**
 * Screenshot options to apply before and after a test step.
 *
 */
public class TestStepOptions {

    private boolean screenShotBefore;

    private boolean screenShotAfter;

    public boolean isScreenShotBefore() {
        return screenShotBefore;
    }

    public void setScreenShotBefore(boolean screenShotBefore) {
        this.screenShotBefore = screenShotBefore;
    }

    public boolean isScreenShotAfter() {
        return screenShotAfter;
    }

    public void setScreenShotAfter(boolean screenShotAfter) {
        this.screenShotAfter = screenShotAfter;
    }
}
