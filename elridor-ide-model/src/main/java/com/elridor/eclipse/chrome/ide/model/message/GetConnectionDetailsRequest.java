package com.elridor.eclipse.chrome.ide.model.message;

/**
 * Request for the connection details. It carries no parameters of its own.
 */
public class GetConnectionDetailsRequest extends ChromeIdeRequestImpl {
    private static final String METHOD = "IDE.getConnectionDetailsRequest";
}
