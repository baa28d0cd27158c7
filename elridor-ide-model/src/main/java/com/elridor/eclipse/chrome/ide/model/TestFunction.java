/*
 * Copies a core ITestFunction into editor-side fields: identity, texts, documentation URL, group
 * and alias lists. Its parameters are converted one by one into TestApiParameter objects. Unlike
 * TestApi, compound parameters are not expanded into their children here.
 */
package com.elridor.eclipse.chrome.ide.model;

import com.elridor.core.model.api.api.ITestFunction;
import com.elridor.core.model.base.api.IParameter;
import com.elridor.core.support.java.CollectionSupport;

import java.util.ArrayList;
import java.util.List;

public class TestFunction {
    private String id;
    private String name;
    private String title;
    private String summary;
    private String remarks;
    private String documentationUrl;
    /**
     * Not filled by the constructor; stays null unless setIconBase is called.
     */
    private String iconBase;
    private List<String> testFunctionGroups;
    private List<TestApiParameter> parameters;
    private List<String> aliases;

    /**
     * There is no no-argument constructor, so every instance starts from an ITestFunction or from
     * null.
     */
    public TestFunction(ITestFunction function) {
        // With a null source the constructor returns at once, leaving every field null, including
        // parameters.
        if(function == null) return;
        this.id = function.getId().asString();
        this.name =  function.getName();
        this.title = function.getTitle();
        this.documentationUrl = function.getDocumentationUrlString();
        // Both lists are stored as the source returns them, with no copy made in this constructor.
        this.testFunctionGroups = function.getTestFunctionGroups();
        this.aliases = function.getAliases();
        // Summary and remarks keep only their text content and stay null when the source has none.
        if(function.getSummary() != null) this.summary = function.getSummary().getContent();
        if(function.getRemarks() != null) this.remarks = function.getRemarks().getContent();
        
        // For a non-null source the list always exists, so it is empty rather than null when there
        // are no parameters.
        this.parameters = new ArrayList<>();
        if(!CollectionSupport.isNullOrEmpty(function.getParameters())) {
            for(IParameter param : function.getParameters()) {
                parameters.add(new TestApiParameter(param));
            }
        }
        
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
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }
    public String getRemarks() {
        return remarks;
    }
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getDocumentationUrl() {
        return documentationUrl;
    }
    public void setDocumentationUrl(String documentationUrl) {
        this.documentationUrl = documentationUrl;
    }
    public String getIconBase() {
        return iconBase;
    }
    public void setIconBase(String iconBase) {
        this.iconBase = iconBase;
    }

    public List<String> getTestFunctionGroups() {
        return testFunctionGroups;
    }

    public void setTestFunctionGroups(List<String> testFunctionGroups) {
        this.testFunctionGroups = testFunctionGroups;
    }

    public List<TestApiParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<TestApiParameter> parameters) {
        this.parameters = parameters;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public void setAliases(List<String> aliases) {
        this.aliases = aliases;
    }
}
