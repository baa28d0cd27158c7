package com.elridor.eclipse.chrome.ide.model.message;

/**
 * All messages must have the members included in this interface
 *
 */
public interface IChromeIdeMessage {
    /**
     * The id of the session
     */
    public int getSessionId();

    /**
     * The id of the subsession
     */
    public int getSubSessionId();

    /**
     * the id of this message within the overall session
     */
    public int getMessageId();

    /**
     * The type of target that sent the message
     */
    public ChromeIdeMessageTarget getSource();

    /**
     * The id of the source
     */
    public String getSourceId();

    /**
     * The type of target that wants to receive the message
     */
    public ChromeIdeMessageTarget getTarget();

    /**
     * The id of the target
     */
    public String getTargetId();

    /**
     * The method name of the message
     */
    public String getMethod();
}
