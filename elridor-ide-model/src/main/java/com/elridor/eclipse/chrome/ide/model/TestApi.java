/*
 * Builds an editor-side copy of a test API from the core ITestApi model. The converting
 * constructor copies the name, title, summary text and first group, turns parameter groups into
 * TestApiParameterGroup objects, and flattens parameters into TestApiParameter objects. The list
 * getters return the stored lists themselves, not copies. The exposure and edit flags start from
 * the user-selectable flag and can be changed separately afterwards.
 */
package com.elridor.eclipse.chrome.ide.model;

import com.elridor.core.model.api.api.ITestApi;
import com.elridor.core.model.api.api.ITestApiCompoundParameter;
import com.elridor.core.model.base.api.IParameter;
import com.elridor.core.model.base.api.IParameterGroup;
import com.elridor.core.support.java.CollectionSupport;
import com.elridor.core.support.java.StringSupport;

import java.util.ArrayList;
import java.util.List;

public class TestApi {
    private String apiName;
    private String title;
    private String groupName;
    private String summary;
    private List<TestApiParameterGroup> parameterGroups;
    private List<TestApiParameter> parameters;
    /**
     * Not filled by the converting constructor; stays null until setTestApiClauses is called.
     */
    private List<TestApiClause> testApiClauses;
    private boolean userSelectable;
    private boolean exposedInTB;
    private boolean editSupportedInTB;

    /**
     * Leaves every list null, so a caller using this constructor must set the lists before
     * iterating them.
     */
    public TestApi() {
    }
    public TestApi(ITestApi testApi) {
        this.setApiName(testApi.getId().asString());
        this.setTitle(testApi.getTitle());
        // Summary stays null when the source has none; only its content string is kept.
        if(testApi.getSummary() != null) {
            this.setSummary(testApi.getSummary().getContent());
        }
        this.userSelectable = testApi.isUserSelectable();
        // Only the first entry of getTestApiGroups becomes the group name; any later groups are
        // dropped.
        this.setGroupName(CollectionSupport.first(testApi.getTestApiGroups()));
        
        parameterGroups =  new ArrayList<>();
        for(IParameterGroup paramGroup : testApi.getParameterGroups()) {
            parameterGroups.add(new TestApiParameterGroup(paramGroup.getName(), paramGroup.getTitle()));
        }
        
        parameters = new ArrayList<>();
        for(IParameter parameter : testApi.getParameters()) {
            // A compound parameter with at least one child is replaced by its children, and the
            // compound itself is not added. One with a null or empty child list goes to the else
            // branch and is added like a plain parameter.
            if(parameter instanceof ITestApiCompoundParameter && !CollectionSupport.isNullOrEmpty(((ITestApiCompoundParameter) parameter).getParameters())) {
                for (IParameter testApiParameter : ((ITestApiCompoundParameter) parameter).getParameters()) {
                    // Each child gets the compound's group name, which is overwritten on the
                    // source child object itself. Example: compound "login" in group "auth" with
                    // children in groups null and "x" yields two entries, both in "auth".
                    if(!StringSupport.equals(testApiParameter.getParameterGroupName(), parameter.getParameterGroupName())) {
                        testApiParameter.setParameterGroupName(parameter.getParameterGroupName());
                    }
                    parameters.add(new TestApiParameter(testApiParameter));
                }
            } else {
                parameters.add(new TestApiParameter(parameter));
            }
        }
        // initially set to TB selectable
        exposedInTB = userSelectable;
        // Edit support starts equal to exposure, so both flags begin as userSelectable.
        editSupportedInTB = exposedInTB;
    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public List<TestApiParameterGroup> getParameterGroups() {
        return parameterGroups;
    }

    public void setParameterGroups(List<TestApiParameterGroup> parameterGroups) {
        this.parameterGroups = parameterGroups;
    }
    public List<TestApiParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<TestApiParameter> parameters) {
        this.parameters = parameters;
    }
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Can be selected via Studio's ui
     */
    public boolean isUserSelectable() {
        return userSelectable;
    }

    public void setUserSelectable(boolean userSelectable) {
        this.userSelectable = userSelectable;
    }

    public boolean isExposedInTB() {
        return exposedInTB;
    }

    public void setExposedInTB(boolean isExposedInTB) {
        this.exposedInTB = isExposedInTB;
    }

    public List<TestApiClause> getTestApiClauses() {
        return testApiClauses;
    }

    public void setTestApiClauses(List<TestApiClause> testApiClauses) {
        this.testApiClauses = testApiClauses;
    }

    public boolean isEditSupportedInTB() {
        return editSupportedInTB;
    }

    public void setEditSupportedInTB(boolean editSupportedInTB) {
        this.editSupportedInTB = editSupportedInTB;
    }
}
