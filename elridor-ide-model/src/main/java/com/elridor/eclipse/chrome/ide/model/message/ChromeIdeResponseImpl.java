package com.elridor.eclipse.chrome.ide.model.message;

public class ChromeIdeResponseImpl extends ChromeIdeMessageImpl implements IChromeIdeResponse {
    private int responseToId;
    private boolean successful;
    private String failureCase;
    private String failureRemedy;

    /**
     * Marks the response successful.
     */
    public ChromeIdeResponseImpl(String method, IChromeIdeRequest request) {
        this(method, request, true);
    }

    /**
     * Addresses the reply back to the sender: it copies the session ids and swaps source with
     * target, both endpoint and id. A null request gives responseToId -1 and leaves routing unset.
     */
    public ChromeIdeResponseImpl(String method, IChromeIdeRequest request, boolean successful) {
        super(method);
        this.responseToId = (request == null) ? -1 : request.getMessageId();
        this.successful = successful;
        if (request != null) {
            this.setSessionId(request.getSessionId());
            this.setSubSessionId(request.getSubSessionId());
            this.setSource(request.getTarget());
            this.setSourceId(request.getTargetId());
            this.setTarget(request.getSource());
            this.setTargetId(request.getSourceId());
        }
    }

    /**
     * Marks the response failed, with what went wrong and how to put it right.
     */
    public ChromeIdeResponseImpl(String method, IChromeIdeRequest request, String failureCase, String failureRemedy) {
        this(method, request, false);
        this.failureCase = failureCase;
        this.failureRemedy = failureRemedy;
    }

    @Override
    public int getResponseToId() {
        return responseToId;
    }

    public void setResponseToId(int responseToId) {
        this.responseToId = responseToId;
    }

    @Override
    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public String getFailureCase() {
        return failureCase;
    }

    public void setFailureCase(String failureCase) {
        this.failureCase = failureCase;
    }

    public String getFailureRemedy() {
        return failureRemedy;
    }

    public void setFailureRemedy(String failureRemedy) {
        this.failureRemedy = failureRemedy;
    }
}
