/*
 * Gives message subclasses a shared header: session and sub-session numbers, a message id, source
 * and target endpoints with their ids, and the method name. Subclasses pass the method, and
 * optionally the two session numbers, through the protected constructors. Every other field is
 * filled only through its setter.
 */
package com.elridor.eclipse.chrome.ide.model.message;

/**
 * Base class for messages: the session and message ids, the source and target endpoints and the
 * method name.
 */
public abstract class ChromeIdeMessageImpl implements IChromeIdeMessage {
    /**
     * The three int fields read 0 until set; messageId is set only through setMessageId, because
     * no constructor takes it.
     */
    private int sessionId;
    private int subSessionId;
    private int messageId;
    private ChromeIdeMessageTarget source;
    private String sourceId;
    private ChromeIdeMessageTarget target;
    private String targetId;
    private String method;

    /**
     * Leaves method and every endpoint field null and the three numbers 0.
     */
    protected ChromeIdeMessageImpl() {
    }

    protected ChromeIdeMessageImpl(String method) {
        this.method = method;
    }

    /**
     * Sets the method and both session numbers; source, target, their ids and messageId still need
     * their setters.
     */
    protected ChromeIdeMessageImpl(String method, int sessionId, int subSessionId) {
        this.method = method;
        this.sessionId = sessionId;
        this.subSessionId = subSessionId;
    }

    @Override
    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public int getSubSessionId() {
        return subSessionId;
    }

    public void setSubSessionId(int subSessionId) {
        this.subSessionId = subSessionId;
    }

    @Override
    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    @Override
    public ChromeIdeMessageTarget getSource() {
        return source;
    }

    public void setSource(ChromeIdeMessageTarget source) {
        this.source = source;
    }

    @Override
    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public ChromeIdeMessageTarget getTarget() {
        return target;
    }

    public void setTarget(ChromeIdeMessageTarget target) {
        this.target = target;
    }

    @Override
    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    @Override
    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
