/*
 * Request with no fields of its own beyond ChromeIdeRequestImpl.
 */
package com.elridor.eclipse.chrome.ide.model.message;

public class GetPageControlsRequest extends ChromeIdeRequestImpl {
    private static final String METHOD = "IDE.getPageControlsRequest";
}
