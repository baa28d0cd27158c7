/*
 * Wraps a failure to locate an element in a WebElement, so code can pass the element along and
 * fail only when it is used. Each WebElement method here rethrows the stored exception unchanged.
 * getCause lets callers inspect the failure without triggering it.
 */
package com.elridor.core.model.ui.java;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Point;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.WebElement;

/**
 * Stands in for a web element that could not be located. Every operation on it throws the
 * failure that prevented locating it.
 */
public class NullWebElement implements WebElement {

    /**
     * The same instance is rethrown on every call, so its stack trace points to where it was
     * created, not to the later use.
     */
    private final RuntimeException cause;

    /**
     * A null cause makes every method throw NullPointerException instead, because throwing null
     * does so.
     */
    public NullWebElement(RuntimeException cause) {
        this.cause = cause;
    }

    public RuntimeException getCause() {
        return cause;
    }

    @Override
    public void click() {
        throw cause;
    }

    @Override
    public void submit() {
        throw cause;
    }

    @Override
    public void sendKeys(CharSequence... keysToSend) {
        throw cause;
    }

    @Override
    public void clear() {
        throw cause;
    }

    @Override
    public String getTagName() {
        throw cause;
    }

    @Override
    public String getAttribute(String name) {
        throw cause;
    }

    @Override
    public boolean isSelected() {
        throw cause;
    }

    @Override
    public boolean isEnabled() {
        throw cause;
    }

    @Override
    public String getText() {
        throw cause;
    }

    @Override
    public List<WebElement> findElements(By by) {
        throw cause;
    }

    @Override
    public WebElement findElement(By by) {
        throw cause;
    }

    @Override
    public boolean isDisplayed() {
        throw cause;
    }

    @Override
    public Point getLocation() {
        throw cause;
    }

    @Override
    public Dimension getSize() {
        throw cause;
    }

    @Override
    public Rectangle getRect() {
        throw cause;
    }

    @Override
    public String getCssValue(String propertyName) {
        throw cause;
    }

    @Override
    public <X> X getScreenshotAs(OutputType<X> target) {
        throw cause;
    }
}
