/*
 * Carries the data for adding or updating a test step: the target test case, the test API, an
 * optional test API clause and three flags. Every member is a plain getter or setter over one
 * field with no validation, so callers fill in whichever fields apply before the request is sent.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.TestApi;
import com.elridor.eclipse.chrome.ide.model.TestApiClause;
import com.elridor.eclipse.chrome.ide.model.TestCaseSpecifier;

public class AddOrUpdateTestStepRequest extends ChromeIdeRequestImpl {
	private static final String METHOD="IDE.addOrUpdateTestStepRequest";
	private TestCaseSpecifier targetTestCase;
	private TestApi testApi;

	/**
	 * The three flags are primitive booleans, so they stay false until their setters are called,
	 * and nothing here ties them to each other or to the other fields.
	 */
	private boolean newStep;
	private boolean newTestClause;
	private boolean execute;
	private TestApiClause testApiClause;
	
	public TestApi getTestApi() {
		return this.testApi;
	}

	public void setTestApi(TestApi value) {
		this.testApi = value;
	}
	
	public TestCaseSpecifier getTargetTestCase() {
		return this.targetTestCase;
	}

	public void setTargetTestCase(TestCaseSpecifier value) {
		this.targetTestCase = value;
	}
	
	public boolean isNewStep() {
		return this.newStep;
	}

	public void setNewStep(boolean value) {
		this.newStep = value;
	}
	public boolean isExecute() {
		return this.execute;
	}

	public void setExecute(boolean value) {
		this.execute = value;
	}
	public boolean isNewTestClause() {
		return newTestClause;
	}
	public void setNewTestClause(boolean newTestClause) {
		this.newTestClause = newTestClause;
	}

	public TestApiClause getTestApiClause() {
		return testApiClause;
	}

	public void setTestApiClause(TestApiClause testApiClause) {
		this.testApiClause = testApiClause;
	}
}
