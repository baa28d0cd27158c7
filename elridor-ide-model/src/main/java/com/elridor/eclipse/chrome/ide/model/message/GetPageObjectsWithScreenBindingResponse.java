/*
 * Replies to GetPageObjectsWithScreenBindingRequest by echoing back the screen binding and
 * returning a list of PageSpecifier entries, built with addPageObject or set whole.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.PageSpecifier;

import java.util.ArrayList;
import java.util.List;

public class GetPageObjectsWithScreenBindingResponse extends ChromeIdeResponseImpl {
    private static final String METHOD = "IDE.getPageObjectsWithScreenBindingResponse";

    private String screenBinding;
    private List<PageSpecifier> pageObjects;

    public GetPageObjectsWithScreenBindingResponse(GetPageObjectsWithScreenBindingRequest request) {
        super(METHOD, request);
        // Reads from the request directly, so this constructor needs a non-null request; the
        // failure constructor skips this copy and leaves screenBinding null.
        this.screenBinding = request.getScreenBinding();
    }

    public GetPageObjectsWithScreenBindingResponse(GetPageObjectsWithScreenBindingRequest request, String failureCause, String failureRemedy) {
        super(METHOD, request, failureCause, failureRemedy);
    }

    public String getScreenBinding() {
        return screenBinding;
    }

    public void setScreenBinding(String value) {
        this.screenBinding = value;
    }

    public List<PageSpecifier> getPageObjects() {
        return pageObjects;
    }

    public void setPageObjects(List<PageSpecifier> pageObjects) {
        this.pageObjects = pageObjects;
    }

    /**
     * Creates the list on the first add, so getPageObjects is null for a response with nothing
     * added or set.
     */
    public void addPageObject(PageSpecifier pageObject) {
        if (this.pageObjects == null) {
            this.pageObjects = new ArrayList<>();
        }
        this.pageObjects.add(pageObject);
    }
}
