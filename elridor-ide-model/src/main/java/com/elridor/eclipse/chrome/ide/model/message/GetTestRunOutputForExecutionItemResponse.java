/*
 * Answers a test run output request by copying the execution item id from it and holding the
 * output as HTML text.
 */
package com.elridor.eclipse.chrome.ide.model.message;

public class GetTestRunOutputForExecutionItemResponse extends ChromeIdeResponseImpl {
    private static final String METHOD="IDE.getTestRunOutputForExecutionItemResponse";
    private String executionItemId;
    private String outputHtml;

    /**
     * The request must not be null because its id is read here; the method constant and the
     * request go to the base constructor first.
     */
    public GetTestRunOutputForExecutionItemResponse(GetTestRunOutputForExecutionItemRequest request, String outputHtml) {
        super(METHOD, request);
        this.executionItemId=request.getExecutionItemId();
        this.outputHtml=outputHtml;
    }

    public String getExecutionItemId() {
        return executionItemId;
    }

    public void setExecutionItemId(String executionItemId) {
        this.executionItemId = executionItemId;
    }

    public String getOutputHtml() {
        return outputHtml;
    }

    public void setOutputHtml(String outputHtml) {
        this.outputHtml = outputHtml;
    }
}
