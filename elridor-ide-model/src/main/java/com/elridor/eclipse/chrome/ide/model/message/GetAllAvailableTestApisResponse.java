/*
 * Answers a GetAllAvailableTestApisRequest either with a list of test API groups or with a failure
 * case and remedy, and both constructors pass the response method name and the request to the
 * parent first.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.TestApiGroup;

import java.util.List;

public class GetAllAvailableTestApisResponse extends ChromeIdeResponseImpl
{
	private static final String METHOD = "IDE.getAllTestApisResponse";
	private List<TestApiGroup> testApiGroups;
	
	public GetAllAvailableTestApisResponse(GetAllAvailableTestApisRequest request, List<TestApiGroup> testApiGroups)
    {
	    super(METHOD, request);
	    this.testApiGroups = testApiGroups;
    }

	/**
	 * In this failure form testApiGroups stays null, so check it before iterating.
	 */
	public GetAllAvailableTestApisResponse(GetAllAvailableTestApisRequest request, String failureCase, String failureRemedy)
	{
		super(METHOD, request, failureCase, failureRemedy);
	}

	public List<TestApiGroup> getTestApiGroups()
	{
		return testApiGroups;
	}

	public void setTestApiGroups(List<TestApiGroup> testApiGroups)
	{
		this.testApiGroups = testApiGroups;
	}
}
