/*
 * Builds the reply to GetExistingPageObjectsRequest as a list of PageObjectDetails entries, each
 * of which may hold its own children to form a tree. ChromeIdeResponseImpl does the addressing: it
 * copies the session ids and swaps source and target from the request. addPageObject appends
 * top-level entries and creates the list on first use, so getPageObjectDetails returns null until
 * something is added or set. addPageObject does not return the new entry, so adding children means
 * fetching it back from the list and calling addChild.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import java.util.ArrayList;
import java.util.List;

public class GetExistingPageObjectsResponse extends ChromeIdeResponseImpl {
    private static final String METHOD = "IDE.getExistingPageObjectsResponse";

    public static class PageObjectDetails {
        public static enum Type {
            Package, PageObject;
        }

        private String id;
        private String name;
        private String text;
        private Type type;
        private String targetUrl;
        private List<PageObjectDetails> children;

        /**
         * Private, so code outside this file can create entries only through the outer class's
         * addPageObject; the title argument is stored as text.
         */
        private PageObjectDetails(String id, String name, String title, Type type, String targetUrl) {
            this.id = id;
            this.name = name;
            this.text = title;
            this.type = type;
            this.targetUrl = targetUrl;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public List<PageObjectDetails> getChildren() {
            return children;
        }

        public void setChildren(List<PageObjectDetails> children) {
            this.children = children;
        }

        /**
         * Creates the child list on the first call, so getChildren returns null for a node that
         * never had a child added or a list set.
         */
        public void addChild(PageObjectDetails child) {
            if (children == null) {
                children = new ArrayList<>();
            }
            children.add(child);
        }

        public String getTargetUrl() {
            return this.targetUrl;
        }

        public void setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
        }
    }

    private List<PageObjectDetails> pageObjectDetails;

    public GetExistingPageObjectsResponse(GetExistingPageObjectsRequest toRequest) {
        super(METHOD, toRequest);
    }

    /**
     * Lets the caller choose the success flag; the one-argument form always marks success, and
     * neither constructor sets a failure case or remedy.
     */
    public GetExistingPageObjectsResponse(GetExistingPageObjectsRequest toRequest, boolean isSuccessful) {
        super(METHOD, toRequest, isSuccessful);
    }

    public List<PageObjectDetails> getPageObjectDetails() {
        return pageObjectDetails;
    }

    public void setPageObjectDetails(List<PageObjectDetails> pageObjectDetails) {
        this.pageObjectDetails = pageObjectDetails;
    }

    public void addPageObject(String id, String name, String title, PageObjectDetails.Type type, String targetUrl) {
        if (pageObjectDetails == null) {
            pageObjectDetails = new ArrayList<>();
        }
        pageObjectDetails.add(new PageObjectDetails(id, name, title, type, targetUrl));
    }
}
