/*
 * Holds the inputs for adding a UI step that handles an alert: connection details, the target test
 * case, the alert parameter options, step options and an execute flag. Each field is reached only
 * through its own getter and setter, which store and return the reference as given without
 * checking it.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.AlertParameterOptions;
import com.elridor.eclipse.chrome.ide.model.ConnectionDetails;
import com.elridor.eclipse.chrome.ide.model.TestCaseSpecifier;
import com.elridor.eclipse.chrome.ide.model.TestStepOptions;

public class AddUiHandleAlertStepRequest extends ChromeIdeRequestImpl
{
	private static final String METHOD = "IDE.addUiHandleAlertStepRequest";

	private ConnectionDetails connectionDetails;
	private TestCaseSpecifier targetTestCase;
	private AlertParameterOptions alertParameterOptions;
	/**
	 * False unless setExecute(true) is called, since it is a primitive boolean with no
	 * initializer.
	 */
	private boolean execute;
	private TestStepOptions testStepOptions;
	
	public ConnectionDetails getConnectionDetails()
	{
		return connectionDetails;
	}

	public void setConnectionDetails(ConnectionDetails connectionDetails)
	{
		this.connectionDetails = connectionDetails;
	}


	public TestCaseSpecifier getTargetTestCase()
	{
		return targetTestCase;
	}


	public void setTargetTestCase(TestCaseSpecifier targetTestCase)
	{
		this.targetTestCase = targetTestCase;
	}


	public AlertParameterOptions getAlertParameterOptions() {
		return alertParameterOptions;
	}

	public void setAlertParameterOptions(
			AlertParameterOptions alertParameterOptions) {
		this.alertParameterOptions = alertParameterOptions;
	}

	public boolean isExecute()
	{
		return execute;
	}

	public void setExecute(boolean execute)
	{
		this.execute = execute;
	}

	public TestStepOptions getTestStepOptions()
	{
		return testStepOptions;
	}

	public void setTestStepOptions(TestStepOptions testStepOptions)
	{
		this.testStepOptions = testStepOptions;
	}
}
