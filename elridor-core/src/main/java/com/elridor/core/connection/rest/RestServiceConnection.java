package com.elridor.core.connection.rest;

import com.elridor.core.model.base.api.IConnectionDetails;
import com.elridor.core.model.base.api.IConnectionState;
import com.elridor.core.support.java.HttpSupport;
import com.elridor.core.testapi.ITestExecutionContext;

import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * An open REST service connection of a test run, kept as a managed resource under its variable
 * name.
 */
public class RestServiceConnection {

    public Logger testLogger;

    private final String name;
    private final IConnectionDetails connectionDetails;
    private final IConnectionState connectionState;

    public RestServiceConnection(ITestExecutionContext testExecutionContext, String name, IConnectionDetails connectionDetails, IConnectionState connectionState) {
        this.testLogger = testExecutionContext.getTestLogger();
        this.name = name;
        this.connectionDetails = connectionDetails;
        this.connectionState = connectionState;
    }

    /**
     * A connection outside a test run, e.g. to test the connection details; it logs to its own
     * logger.
     */
    public RestServiceConnection(IConnectionDetails connectionDetails) {
        this.testLogger = Logger.getLogger(RestServiceConnection.class.getName());
        this.name = null;
        this.connectionDetails = connectionDetails;
        this.connectionState = null;
    }

    /**
     * The form body of an OAuth2 client credentials token request, e.g.
     * "grant_type=client_credentials&client_id=a&client_secret=b&scope=c".
     */
    public String constructOauthPayload() {
        RestServiceUrl restServiceUrl = new RestServiceUrl(connectionDetails.getUrlString(), connectionDetails.getSecureProperties());
        StringBuilder payload = new StringBuilder("grant_type=client_credentials");
        payload.append("&client_id=").append(HttpSupport.urlEncode(restServiceUrl.getClientId()));
        payload.append("&client_secret=").append(HttpSupport.urlEncode(restServiceUrl.getClientSecret()));
        if (!StringUtils.isEmpty(restServiceUrl.getScope())) {
            payload.append("&scope=").append(HttpSupport.urlEncode(restServiceUrl.getScope()));
        }
        return payload.toString();
    }
}
