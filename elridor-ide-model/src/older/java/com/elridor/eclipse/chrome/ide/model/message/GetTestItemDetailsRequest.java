/*
 * Request naming one execution item by string id, together with the connection details to use.
 * Both are stored as given, unchecked, and stay null until their setters are called.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.ConnectionDetails;

public class GetTestItemDetailsRequest extends ChromeIdeRequestImpl {
    private static final String METHOD = "IDE.getTestItemDetailsRequest";

    private ConnectionDetails connectionDetails;
    private String executionItemId;

    public ConnectionDetails getConnectionDetails() {
        return connectionDetails;
    }

    public void setConnectionDetails(ConnectionDetails connectionDetails) {
        this.connectionDetails = connectionDetails;
    }

    public String getExecutionItemId() {
        return executionItemId;
    }

    public void setExecutionItemId(String executionItemId) {
        this.executionItemId = executionItemId;
    }
}
