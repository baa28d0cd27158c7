/*
 * Fieldless request for locator strategies, created with an empty no-argument constructor.
 */
package com.elridor.eclipse.chrome.ide.model.message;

public class GetLocatorStrategiesRequest extends ChromeIdeRequestImpl
{
	private static final String METHOD = "Provar.getLocatorStrategiesFromProvar";
	
	public GetLocatorStrategiesRequest()
	{
	}
}
