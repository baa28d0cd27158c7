/*
 * Request naming, through a TestCaseSpecifier, the test case whose context menu properties are
 * wanted, and that specifier with its plain getter and setter is its only state.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.TestCaseSpecifier;

public class GetContextMenuPropertiesRequest extends ChromeIdeRequestImpl
{
	private static final String METHOD = "IDE.getContextMenuPropertiesRequest";	
	private TestCaseSpecifier testCaseSpecifier;
	
	public TestCaseSpecifier getTestCaseSpecifier() {
		return this.testCaseSpecifier;
	}

	public void setTestCaseSpecifier(TestCaseSpecifier value) {
		this.testCaseSpecifier = value;
	}

	
}
