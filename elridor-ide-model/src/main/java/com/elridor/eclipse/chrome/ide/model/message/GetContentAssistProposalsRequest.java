/*
 * Collects what a content assist query needs: the test case, connection details, a UI target URI,
 * test parameter and test API ids, a text with an int offset, and a map of extra string arguments.
 * Apart from getAdditionArgument, every member is a plain accessor, and getAdditionArgument reads
 * one extra argument even when the map is missing.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.core.support.java.CollectionSupport;
import com.elridor.eclipse.chrome.ide.model.ConnectionDetails;
import com.elridor.eclipse.chrome.ide.model.TestCaseSpecifier;

import java.util.Map;

public class GetContentAssistProposalsRequest extends ChromeIdeRequestImpl {

	public static final String METHOD = "IDE.getContentAssistProposalsRequest";	
	
	private TestCaseSpecifier testCaseSpecifier;
    private ConnectionDetails connectionDetails;
    private String uiTargetUri;
    private String testParameterId;
    private String testApiId;
    private Map<String,String> additionalArguments;
    private String text;
    /**
     * A primitive int, so it is 0 when never set.
     */
    private int offset;
	
	public String getUiTargetUri()
	{
		return uiTargetUri;
	}


	public void setUiTargetUri(String uiTargetUri)
	{
		this.uiTargetUri = uiTargetUri;
	}

	
	public ConnectionDetails getConnectionDetails()
	{
		return connectionDetails;
	}


	public void setConnectionDetails(ConnectionDetails connectionDetails)
	{
		this.connectionDetails = connectionDetails;
	}


	public TestCaseSpecifier getTestCaseSpecifier() {
		return testCaseSpecifier;
	}

	public void setTestCaseSpecifier(TestCaseSpecifier targetTestCase) {
		this.testCaseSpecifier = targetTestCase;
	}

	public String getTestParameterId()
	{
		return testParameterId;
	}


	public void setTestParameterId(String testParameterId)
	{
		this.testParameterId = testParameterId;
	}


	public String getTestApiId()
	{
		return testApiId;
	}


	public void setTestApiId(String testApiId)
	{
		this.testApiId = testApiId;
	}

	public String getText()
	{
		return text;
	}


	public void setText(String text)
	{
		this.text = text;
	}


	public int getOffset()
	{
		return offset;
	}


	public void setOffset(int offset)
	{
		this.offset = offset;
	}


	public Map<String, String> getAdditionalArguments() {
		return additionalArguments;
	}


	public void setAdditionalArguments(Map<String, String> additionalArguments) {
		this.additionalArguments = additionalArguments;
	}
	
	
	/**
	 * Returns null when CollectionSupport.isNullOrEmpty reports the map null or empty, so callers
	 * need not check the map first. Otherwise it defers to Map.get, which also gives null for an
	 * absent key: with {"mode":"x"}, "mode" gives "x" and "other" gives null.
	 */
	public String getAdditionArgument(String argument) {
		if(CollectionSupport.isNullOrEmpty(additionalArguments)) {
			return null;
		}
		
		return additionalArguments.get(argument);
	}

}
