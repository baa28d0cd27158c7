/*
 * Fieldless request asking for the web components that are available.
 */
package com.elridor.eclipse.chrome.ide.model.message;

public class GetAvailableWebComponentsRequest extends ChromeIdeRequestImpl {
	
	private static final String METHOD = "IDE.getAvailableWebComponentsRequest";	
	
}
