/*
 * Asks for page objects matching a screen binding string, sent with the connection details to use.
 * Both values are stored as given with no checks and stay null until set; the success response
 * copies screenBinding back.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.ConnectionDetails;

public class GetPageObjectsWithScreenBindingRequest extends ChromeIdeRequestImpl {
    private static final String METHOD = "IDE.getPageObjectsWithScreenBindingRequest";

    private ConnectionDetails connectionDetails;
    private String screenBinding;

    public ConnectionDetails getConnectionDetails() {
        return this.connectionDetails;
    }

    public void setConnectionDetails(ConnectionDetails connectionDetails) {
        this.connectionDetails = connectionDetails;
    }

    public String getScreenBinding() {
        return this.screenBinding;
    }

    public void setScreenBinding(String screenBinding) {
        this.screenBinding = screenBinding;
    }
}
