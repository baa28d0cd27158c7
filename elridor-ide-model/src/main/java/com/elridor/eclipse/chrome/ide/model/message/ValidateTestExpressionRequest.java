/*
 * Carries one test expression string, which stays null until setTestExpression runs.
 */
package com.elridor.eclipse.chrome.ide.model.message;

/**
 * Asks whether testExpression is a valid test expression.
 */
public class ValidateTestExpressionRequest extends ChromeIdeRequestImpl {

    private static final String METHOD = "IDE.validateTestExpressionRequest";

    private String testExpression;

    public String getTestExpression() {
        return testExpression;
    }

    /**
     * Stores the value as passed, including null or empty.
     */
    public void setTestExpression(String testExpression) {
        this.testExpression = testExpression;
    }
}
