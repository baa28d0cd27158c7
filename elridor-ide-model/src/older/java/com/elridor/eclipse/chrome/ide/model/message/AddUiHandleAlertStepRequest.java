/*
 * Holds, as a mutable bean, a request about an alert in a target test case: connection details,
 * the alert message, a response action string and an execute flag. Setters store values unchecked,
 * and string and object fields stay null until set. responseAction is free text; no allowed values
 * are enforced here.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.ConnectionDetails;
import com.elridor.eclipse.chrome.ide.model.TestCaseSpecifier;

public class AddUiHandleAlertStepRequest extends ChromeIdeRequestImpl {
    private static final String METHOD = "IDE.addUiHandleAlertStepRequest";

    private ConnectionDetails connectionDetails;
    private TestCaseSpecifier targetTestCase;
    private String alertMessage;
    private String responseAction;
    private boolean execute; // should we execute the step right away?

    public ConnectionDetails getConnectionDetails() {
        return connectionDetails;
    }

    public void setConnectionDetails(ConnectionDetails connectionDetails) {
        this.connectionDetails = connectionDetails;
    }

    public TestCaseSpecifier getTargetTestCase() {
        return targetTestCase;
    }

    public void setTargetTestCase(TestCaseSpecifier targetTestCase) {
        this.targetTestCase = targetTestCase;
    }

    public String getAlertMessage() {
        return alertMessage;
    }

    public void setAlertMessage(String alertMessage) {
        this.alertMessage = alertMessage;
    }

    public String getResponseAction() {
        return responseAction;
    }

    public void setResponseAction(String responseAction) {
        this.responseAction = responseAction;
    }

    public boolean isExecute() {
        return execute;
    }

    /**
     * When this is never called, execute reads false.
     */
    public void setExecute(boolean execute) {
        this.execute = execute;
    }
}
