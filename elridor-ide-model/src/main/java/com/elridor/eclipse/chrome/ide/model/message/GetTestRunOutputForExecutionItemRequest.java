/*
 * Carries the identifier of an execution item whose test run output is wanted, held in one string
 * field that is set after construction.
 */
package com.elridor.eclipse.chrome.ide.model.message;

public class GetTestRunOutputForExecutionItemRequest extends ChromeIdeRequestImpl{
    private static final String METHOD="IDE.getTestRunOutputForExecutionItemRequest";
    private String executionItemId;

    public String getExecutionItemId() {
        return executionItemId;
    }

    public void setExecutionItemId(String executionItemId) {
        this.executionItemId = executionItemId;
    }
}
