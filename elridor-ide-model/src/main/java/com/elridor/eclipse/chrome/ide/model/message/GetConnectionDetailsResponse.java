package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.ConnectionDetails;

/**
 * Response carrying the connection details asked for.
 */
public class GetConnectionDetailsResponse extends ChromeIdeResponseImpl {
    private static final String METHOD = "IDE.getConnectionDetailsResponse";

    private ConnectionDetails connectionDetails;

    /**
     * Normal constructor. Sets success to true, and includes the connectionDetails.
     *
     * @param request
     * @param connectionDetails
     */
    public GetConnectionDetailsResponse(GetConnectionDetailsRequest request, ConnectionDetails connectionDetails) {
        super(METHOD, request);
        // Stored as given, so a null value is possible even on success.
        this.connectionDetails = connectionDetails;
    }

    /**
     * Failure constructor. Sets success to false and does not have any connectionDetails
     *
     * @param request
     * @param failureCase
     * @param failureRemedy
     */
    public GetConnectionDetailsResponse(GetConnectionDetailsRequest request, String failureCase, String failureRemedy) {
        // connectionDetails stays null here. isSuccessful is what tells failure apart from a
        // success with no details.
        super(METHOD, request, failureCase, failureRemedy);
    }

    public ConnectionDetails getConnectionDetails() {
        return connectionDetails;
    }

    public void setConnectionDetails(ConnectionDetails connectionDetails) {
        this.connectionDetails = connectionDetails;
    }
}
