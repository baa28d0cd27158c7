package com.elridor.core.model.ui.java;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.internal.WrapsElement;

/**
 * Selenium helpers shared by the UI runtime.
 */
public class SeleniumSupport {

    /**
     * Whether the element lies inside a shadow DOM tree.
     */
    public static boolean isShadowRootChild(WebDriver webDriver, WebElement webElement) {
        Object result = ((JavascriptExecutor)webDriver).executeScript(
                "return !!arguments[0].getRootNode && (arguments[0].getRootNode() instanceof ShadowRoot);", webElement);
        return Boolean.TRUE.equals(result);
    }

    /**
     * The context a page object's elements are found in: the element a block page object wraps,
     * otherwise the whole page.
     */
    public static SearchContext inferSearchContext(WebDriver webDriver, Object pageObject) {
        if (pageObject instanceof WrapsElement) {
            WebElement rootElement = ((WrapsElement)pageObject).getWrappedElement();
            if (rootElement != null) {
                return rootElement;
            }
        }
        return webDriver;
    }
}
