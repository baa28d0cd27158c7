/*
 * Request to validate one test API parameter, carrying the parameter, a test API id and the test
 * case as a TestCaseSpecifier. Like GetContentAssistProposalsRequest, its METHOD constant is
 * public so other code can read it, and all fields are plain accessors with no checks.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.TestApiParameter;
import com.elridor.eclipse.chrome.ide.model.TestCaseSpecifier;

public class ValidateTestApiParameterRequest extends ChromeIdeRequestImpl {
	
	public static final String METHOD = "IDE.validateTestApiParameterRequest";
	
	
    private String testApiId;
    private TestApiParameter testApiParameter;
	private TestCaseSpecifier testCaseSpecifier;
	
	public String getTestApiId()
	{
		return testApiId;
	}

	public void setTestApiId(String testApiId)
	{
		this.testApiId = testApiId;
	}
	
	public TestApiParameter getTestApiParameter()
	{
		return testApiParameter;
	}

	public void setTestApiParameter(TestApiParameter testApiParameter)
	{
		this.testApiParameter= testApiParameter;
	}


	public TestCaseSpecifier getTestCaseSpecifier() {
		return this.testCaseSpecifier;
	}

	public void setTestCaseSpecifier(TestCaseSpecifier value) {
		this.testCaseSpecifier = value;
	}
	
}
