/*
 * Describes a target page object. It records how the page is placed, using the Embedded, New or
 * Existing values of PageItemDefinition.Disposition, along with its id, name and title, the
 * connection and UI target, optional scaffold details and a list of extra name/value parameters.
 * Extra parameters are appended with addAdditionalParameter. They are read back either as the
 * stored list or as a fresh map from getAdditionalParameterMap.
 */
package com.elridor.eclipse.chrome.ide.model;

import com.elridor.core.model.base.java.NameAndValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageSpecifier {

    private PageItemDefinition.Disposition disposition;
    private String pageObjectId;
    private String pageObjectName;
    private String pageObjectTitle;
    private ConnectionDetails connectionDetails;
    private String uiTargetUri;
    private PageScaffoldDetails pageScaffoldDetails;
    private List<NameAndValue> additionalParameters;

    public PageSpecifier() {
    }

    /**
     * The targetUrl argument is stored as uiTargetUri. Scaffold details and additional parameters
     * stay null until they are set.
     */
    public PageSpecifier(PageItemDefinition.Disposition mappingType, String pageObjectId, String pageObjectName,
            String pageObjectTitle, ConnectionDetails connectionDetails, String targetUrl) {

        this.disposition = mappingType;
        this.pageObjectId = pageObjectId;
        this.pageObjectName = pageObjectName;
        this.pageObjectTitle = pageObjectTitle;
        this.connectionDetails = connectionDetails;
        this.uiTargetUri = targetUrl;
    }

    public PageItemDefinition.Disposition getDisposition() {
        return disposition;
    }

    public void setDisposition(PageItemDefinition.Disposition value) {
        this.disposition = value;
    }

    public String getPageObjectId() {
        return pageObjectId;
    }

    public void setPageObjectId(String pageObjectId) {
        this.pageObjectId = pageObjectId;
    }

    public String getPageObjectName() {
        return pageObjectName;
    }

    public void setPageObjectName(String pageObjectName) {
        this.pageObjectName = pageObjectName;
    }

    public String getPageObjectTitle() {
        return pageObjectTitle;
    }

    public void setPageObjectTitle(String pageObjectTitle) {
        this.pageObjectTitle = pageObjectTitle;
    }

    public ConnectionDetails getConnectionDetails() {
        return connectionDetails;
    }

    public void setConnectionDetails(ConnectionDetails connectionDetails) {
        this.connectionDetails = connectionDetails;
    }

    public String getUiTargetUri() {
        return uiTargetUri;
    }

    public void setUiTargetUri(String uiTargetUrl) {
        this.uiTargetUri = uiTargetUrl;
    }

    public PageScaffoldDetails getPageScaffoldDetails() {
        return pageScaffoldDetails;
    }

    public void setPageScaffoldDetails(PageScaffoldDetails pageScaffoldDetails) {
        this.pageScaffoldDetails = pageScaffoldDetails;
    }

    public List<NameAndValue> getAdditionalParameters() {
        return additionalParameters;
    }

    public void setAdditionalParameters(List<NameAndValue> additionalParamaters) {
        this.additionalParameters = additionalParamaters;
    }

    /**
     * Creates the list on first use, so callers need not set one first. Entries are only ever
     * appended, so a repeated name adds a second entry instead of replacing the first.
     */
    public void addAdditionalParameter(String name, String value) {

        if (this.additionalParameters == null) {
            this.additionalParameters = new ArrayList<NameAndValue>();
        }

        this.additionalParameters.add(new NameAndValue(name, value));
    }

    /**
     * Builds a new HashMap on every call, so changes to the map do not reach the stored list, and
     * a null list gives an empty map. A later entry overwrites an earlier one with the same name:
     * after adding ("a","1") and then ("a","2"), the list holds both entries but the map holds
     * only a=2.
     */
    public Map<String, String> getAdditionalParameterMap() {

        Map<String, String> result = new HashMap<String, String>();
        if (additionalParameters != null) {
            for (NameAndValue nav : additionalParameters) {
                result.put(nav.getName(), nav.getValue());
            }
        }

        return result;
    }
}
