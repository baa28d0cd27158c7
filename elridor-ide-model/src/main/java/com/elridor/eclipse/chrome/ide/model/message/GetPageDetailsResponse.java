/*
 * Answers a GetPageDetailsRequest with a page's connection details, title, page object id,
 * editability, mapped fields and model binding, or with a failure case and remedy. Both
 * constructors go through ChromeIdeResponseImpl, which addresses the reply to the request's
 * sender; the success form passes true explicitly and the failure form passes false. Two URIs are
 * kept: the one asked for and the one it was translated to. Neither constructor sets the type and
 * properties fields, so they stay null until their setters are called.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.ConnectionDetails;
import com.elridor.eclipse.chrome.ide.model.Field;

import java.util.List;
import java.util.Map;

public class GetPageDetailsResponse extends ChromeIdeResponseImpl {
    private static final String METHOD = "IDE.getPageDetailsResponse";

    private ConnectionDetails connectionDetails;
    private String title;
    private String uiTargetUri;
    private String pageObjectId;
    private String requestedUiTargetUri;
    private boolean editable;
    private String type;
    private List<Field> mappedFields;
    private String modelBinding;
    private Map<String, String> properties;

    /**
     * Argument order matters here: requestedUiTargetUri and translatedUiTargetUri are both
     * strings, so swapping them at a call site compiles silently and stores the asked-for URI as
     * uiTargetUri.
     */
    public GetPageDetailsResponse(GetPageDetailsRequest request, ConnectionDetails connectionDetails,
                                  String requestedUiTargetUri, String translatedUiTargetUri,
                                  String pageObjectId, String title, boolean editable, List<Field> mappedFields,
                                  String modelBinding) {
        super(METHOD, request, true);
        this.connectionDetails = connectionDetails;
        this.requestedUiTargetUri = requestedUiTargetUri;
        // getUiTargetUri returns the translated URI, not the requested one; the requested one
        // stays available through getRequestedUiTargetUri.
        this.uiTargetUri = translatedUiTargetUri;
        this.pageObjectId = pageObjectId;
        this.title = title;
        this.editable = editable;
        // Stores the caller's list itself, so later changes to that list are visible here.
        this.mappedFields = mappedFields;
        this.modelBinding = modelBinding;
    }

    /**
     * Failure constructor. Sets success to false and does not have any ConnectionDetails
     *
     * @param request
     * @param failureCase
     * @param failureRemedy
     */
    public GetPageDetailsResponse(GetPageDetailsRequest request, String failureCase, String failureRemedy) {
        // Leaves every page field null and editable false, so callers should check isSuccessful
        // before reading them.
        super(METHOD, request, failureCase, failureRemedy);
    }

    public ConnectionDetails getConnectionDetails() {
        return connectionDetails;
    }

    public void setConnectionDetails(ConnectionDetails connectionDetails) {
        this.connectionDetails = connectionDetails;
    }

    public String getUiTargetUri() {
        return this.uiTargetUri;
    }

    public void setUiTargetUri(String uiTargetUri) {
        this.uiTargetUri = uiTargetUri;
    }

    public String getRequestedUiTargetUri() {
        return this.requestedUiTargetUri;
    }

    public void setRequestedUiTargetUri(String requestedUiTargetUri) {
        this.requestedUiTargetUri = requestedUiTargetUri;
    }

    public List<Field> getMappedFields() {
        return mappedFields;
    }

    public void setMappedFields(List<Field> mappedFields) {
        this.mappedFields = mappedFields;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getPageObjectId() {
        return pageObjectId;
    }

    public void setPageObjectId(String pageObjectId) {
        this.pageObjectId = pageObjectId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getModelBinding() {
        return this.modelBinding;
    }

    public void setModelBinding(String modelBinding) {
        this.modelBinding = modelBinding;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, String> getProperties() {
        return this.properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }
}
