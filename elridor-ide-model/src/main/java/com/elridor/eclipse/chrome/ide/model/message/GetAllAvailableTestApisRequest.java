/*
 * Fieldless request for all available test APIs, built with an empty no-argument constructor.
 */
package com.elridor.eclipse.chrome.ide.model.message;

public class GetAllAvailableTestApisRequest extends ChromeIdeRequestImpl
{
	private static final String METHOD = "IDE.getAllAvailableTestApisRequest";
	
	public GetAllAvailableTestApisRequest()
	{
	}
	
	
}
