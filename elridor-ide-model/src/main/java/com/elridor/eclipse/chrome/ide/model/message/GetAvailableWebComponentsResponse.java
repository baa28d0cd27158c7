/*
 * Returns the available web components for a GetAvailableWebComponentsRequest, or a failure case
 * and remedy instead, and each constructor hands the method name and request to the parent first.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.WebComponent;

import java.util.List;

public class GetAvailableWebComponentsResponse extends ChromeIdeResponseImpl {

	private static final String METHOD = "IDE.getAvailableWebComponentsResponse";	
    private List<WebComponent> webComponents;

    public GetAvailableWebComponentsResponse(GetAvailableWebComponentsRequest request, List<WebComponent> availableWebComponents) {
	    super(METHOD, request);
	    this.webComponents = availableWebComponents;
    }

    /**
     * Leaves webComponents null, because the list is set only by the other constructor or by
     * setWebComponents.
     */
    public GetAvailableWebComponentsResponse(GetAvailableWebComponentsRequest request, String failureCase, String failureRemedy) {
		super(METHOD, request, failureCase, failureRemedy);
	}
    
    public List<WebComponent> getWebComponents(){
    	return webComponents;
    }

	public void setWebComponents(List<WebComponent> availableWebComponents) {
		webComponents = availableWebComponents;
	}
}
