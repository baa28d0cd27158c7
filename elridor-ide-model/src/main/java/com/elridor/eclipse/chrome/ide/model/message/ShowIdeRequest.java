package com.elridor.eclipse.chrome.ide.model.message;

/**
 * Request that adds no data beyond what its base request class holds.
 */
public class ShowIdeRequest extends ChromeIdeRequestImpl {
    private static final String METHOD="IDE.showIde";
}
