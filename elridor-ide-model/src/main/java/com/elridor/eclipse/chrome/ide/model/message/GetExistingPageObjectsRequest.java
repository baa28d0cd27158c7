/*
 * Request with one flag, structured, which stays false unless setStructured(true) is called; it
 * adds nothing else to ChromeIdeRequestImpl.
 */
package com.elridor.eclipse.chrome.ide.model.message;

public class GetExistingPageObjectsRequest extends ChromeIdeRequestImpl {
    private static final String METHOD = "IDE.getExistingPageObjectsRequest";

    private boolean structured;

    public boolean isStructured() {
        return structured;
    }

    public void setStructured(boolean structured) {
        this.structured = structured;
    }
}
