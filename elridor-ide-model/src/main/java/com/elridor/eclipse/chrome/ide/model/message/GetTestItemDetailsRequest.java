/*
 * Asks for the details of a test item and carries an execution item id, a TestCaseSpecifier and
 * connection details. Each field has a plain getter and setter, and nothing here is required or
 * checked.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.ConnectionDetails;
import com.elridor.eclipse.chrome.ide.model.TestCaseSpecifier;

public class GetTestItemDetailsRequest extends ChromeIdeRequestImpl
{
	private static final String METHOD = "IDE.getTestItemDetailsRequest";	
	private ConnectionDetails connectionDetails;
	private String executionItemId;
	private TestCaseSpecifier testCaseSpecifier;

	
	public ConnectionDetails getConnectionDetails()
	{
		return this.connectionDetails;
	}

	public void setConnectionDetails(ConnectionDetails value)
	{
		this.connectionDetails = value;
	}
	
	public String getExecutionItemId()
	{
		return this.executionItemId;
	}

	public void setExecutionItemId(String value)
	{
		this.executionItemId = value;
	}
	
	public TestCaseSpecifier getTestCaseSpecifier() {
		return this.testCaseSpecifier;
	}

	public void setTestCaseSpecifier(TestCaseSpecifier value) {
		this.testCaseSpecifier = value;
	}
	
}
