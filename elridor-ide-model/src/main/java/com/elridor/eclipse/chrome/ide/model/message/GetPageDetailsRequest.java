/*
 * Carries the UI target URI to look up and the connection details to use. Both are plain settable
 * references with no checks and stay null until set.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.ConnectionDetails;

public class GetPageDetailsRequest extends ChromeIdeRequestImpl {
    private static final String METHOD = "IDE.getPageDetailsRequest";

    private String uiTargetUri;
    private ConnectionDetails connectionDetails;

    public String getUiTargetUri() {
        return uiTargetUri;
    }

    public void setUiTargetUri(String uiTargetUri) {
        this.uiTargetUri = uiTargetUri;
    }

    public ConnectionDetails getConnectionDetails() {
        return connectionDetails;
    }

    public void setConnectionDetails(
            ConnectionDetails connectionDetails) {
        this.connectionDetails = connectionDetails;

    }

}
