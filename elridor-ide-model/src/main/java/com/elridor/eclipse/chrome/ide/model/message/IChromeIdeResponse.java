package com.elridor.eclipse.chrome.ide.model.message;

/**
 * A response from Y to X.
 */
public interface IChromeIdeResponse extends IChromeIdeMessage {
    /**
     * The id of the message this is a response to
     */
    public int getResponseToId();

    /**
     * Success flag for the answered request, reported by each implementation.
     */
    public boolean isSuccessful();
}
