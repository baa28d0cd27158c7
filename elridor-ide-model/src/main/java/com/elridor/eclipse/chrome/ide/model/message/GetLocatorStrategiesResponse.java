/*
 * Answers a GetLocatorStrategiesRequest with a list of locator strategies or with a failure case
 * and remedy, passing the method name and request to the parent in both cases.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.LocatorStrategy;

import java.util.List;

public class GetLocatorStrategiesResponse extends ChromeIdeResponseImpl
{
	private static final String METHOD = "Provar.getLocatorStrategiesResponse";
	private List<LocatorStrategy> strategies;
	
	public GetLocatorStrategiesResponse(GetLocatorStrategiesRequest request, List<LocatorStrategy> strategies)
    {
	    super(METHOD, request);
	    this.strategies = strategies;
    }

	public GetLocatorStrategiesResponse(GetLocatorStrategiesRequest request, String failureCase, String failureRemedy)
	{
		super(METHOD, request, failureCase, failureRemedy);
	}

	public List<LocatorStrategy> getStrategies()
	{
		return strategies;
	}

	/**
	 * Despite its name, this replaces the strategies list that getStrategies returns.
	 */
	public void setPageControls(List<LocatorStrategy> strategies)
	{
		this.strategies = strategies;
	}
	
}
