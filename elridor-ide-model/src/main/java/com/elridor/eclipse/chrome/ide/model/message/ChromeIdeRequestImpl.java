/*
 * Base for request messages: it adds no fields and forwards each constructor unchanged to
 * ChromeIdeMessageImpl, along with the method and session ids.
 */
package com.elridor.eclipse.chrome.ide.model.message;

public class ChromeIdeRequestImpl extends ChromeIdeMessageImpl implements IChromeIdeRequest {
    public ChromeIdeRequestImpl() {
    }

    protected ChromeIdeRequestImpl(String method) {
        super(method);
    }

    protected ChromeIdeRequestImpl(String method, int sessionId, int subSessionId) {
        super(method,sessionId,subSessionId);
    }
}
