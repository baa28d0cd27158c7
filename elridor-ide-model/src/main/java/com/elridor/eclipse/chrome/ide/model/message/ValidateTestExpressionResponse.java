/*
 * Carries a test expression's validation result under a fixed method name, pairing the originating
 * request with the parsed output and any error text.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import org.apache.commons.lang3.StringUtils;

public class ValidateTestExpressionResponse extends ChromeIdeResponseImpl {

    private static final String METHOD = "IDE.validateTestExpressionResponse";

    private boolean valid;
    private String parsedResponse;
    private String errorMsg;

    public ValidateTestExpressionResponse(ValidateTestExpressionRequest request, String parsedResponse, String errorMsg) {
        super(METHOD, request);
        this.parsedResponse = parsedResponse;
        this.errorMsg = errorMsg;
        // Validity is set once here, and a null or empty error message counts as valid; the
        // setters never recompute it, so a later setErrorMsg leaves valid as it was.
        valid = StringUtils.isEmpty(errorMsg);
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getParsedResponse() {
        return parsedResponse;
    }

    public void setParsedResponse(String parsedResponse) {
        this.parsedResponse = parsedResponse;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

}
