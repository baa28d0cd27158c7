/*
 * Copies a core IPageControl into a plain object made of strings and a list of
 * PageControlInteraction, with one entry per test method. The constructor is the only way to build
 * one, and it does all of the copying. After that the object keeps no link back to its source, and
 * the getters and setters only read and replace the copied values. The fields are public as well
 * as exposed through accessors, so other code may change them either way.
 */
package com.elridor.eclipse.chrome.ide.model;

import com.elridor.core.model.api.api.IPageControl;
import com.elridor.core.model.base.api.ITestMethod;

import java.util.ArrayList;
import java.util.List;

public class PageControl {

    public String id;
    public String title;
    public String html;
    public String javascript;
    public String matchXPath;
    public String webElementValueAccessorName;
    public String webElementAttributeAccessorName;

    public List<PageControlInteraction> interactions;

    /**
     * pageControl must not be null, and its getId() must not be null, because both are
     * dereferenced at once. The id is stored as its string form.
     */
    public PageControl(IPageControl pageControl) {
        this.id = pageControl.getId().asString();
        this.title = pageControl.getTitle();
        this.html = pageControl.getHtml();
        this.javascript = pageControl.getJavascript();
        this.matchXPath = pageControl.getMatchXPath();
        this.webElementValueAccessorName = pageControl.getWebElementValueAccessorName();
        this.webElementAttributeAccessorName = pageControl.getWebElementAttributeAccessorName();

        // The list is created before the null check, so interactions is never null after
        // construction. A control with null test methods gets an empty list, and one with three
        // test methods gets three interactions in the same order.
        this.interactions = new ArrayList<PageControlInteraction>();
        if (pageControl.getTestMethods() != null) {
            for (ITestMethod testMethod : pageControl.getTestMethods()) {
                PageControlInteraction interaction = new PageControlInteraction(testMethod);
                this.interactions.add(interaction);
            }
        }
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

    public String getHtml() {

        return html;
    }

    public void setHtml(String html) {

        this.html = html;
    }

    public String getJavascript() {

        return javascript;
    }

    public void setJavascript(String javascript) {

        this.javascript = javascript;
    }

    /**
     * @return the matchXPath
     */
    public String getMatchXPath() {

        return matchXPath;
    }

    /**
     * @param matchXPath the matchXPath to set
     */
    public void setMatchXPath(String matchXPath) {

        this.matchXPath = matchXPath;
    }

    /**
     * @return the webElementValueAccessorName
     */
    public String getWebElementValueAccessorName() {

        return webElementValueAccessorName;
    }

    /**
     * @param webElementAccessorName the webElementValueAccessorName to set
     */
    public void setWebElementValueAccessorName(String webElementAccessorName) {

        this.webElementValueAccessorName = webElementAccessorName;
    }

    /**
     * @return the webElementAttributeAccessorName
     */
    public String getWebElementAttributeAccessorName() {

        return webElementAttributeAccessorName;
    }

    /**
     * @param webElementAttributeAccessorName the webElementAttributeAccessorName to set
     */
    public void setWebElementAttributeAccessorName(String webElementAttributeAccessorName) {

        this.webElementAttributeAccessorName = webElementAttributeAccessorName;
    }


}
