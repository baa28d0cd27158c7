package com.elridor.eclipse.chrome.ide.model.message;

public class ChromeIdeResponseImpl extends ChromeIdeMessageImpl implements IChromeIdeResponse {
    private int responseToId;
    private boolean successful;

    /**
     * Marks the response successful.
     */
    public ChromeIdeResponseImpl(String method, IChromeIdeRequest request) {
        this(method, request, true);
    }

    /**
     * Addresses the reply back to the sender: it copies the session id and swaps source with
     * target, both endpoint and id. A null request gives responseToId -1 and leaves routing unset.
     */
    public ChromeIdeResponseImpl(String method, IChromeIdeRequest request, boolean successful) {
        super(method);
        this.responseToId = (request == null) ? -1 : request.getMessageId();
        this.successful = successful;
        if (request != null) {
            this.setSessionId(request.getSessionId());
            this.setSource(request.getTarget());
            this.setSourceId(request.getTargetId());
            this.setTarget(request.getSource());
            this.setTargetId(request.getSourceId());
        }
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
}
