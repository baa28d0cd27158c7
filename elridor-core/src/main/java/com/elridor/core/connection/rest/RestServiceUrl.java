/*
 * Splits the connection string once, in the constructor, and sorts each pair into its own field
 * or, for keys with the header prefix, into the header map. The certificate fields it fills are
 * inherited, so callers read them through the base class getters. The three secrets are never read
 * from the string, only from the separate secure properties map, and each getter returns what the
 * constructor stored without further checks.
 */
package com.elridor.core.connection.rest;

import com.elridor.core.connection.WebServiceCertificateType;
import com.elridor.core.model.base.api.IConnectionUrlImplementation;
import com.elridor.core.support.java.StringSupport;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The URL string of a REST service connection: key=value pairs separated by ';'. Keys: url (the
 * service address), user (basic authorization), clientId and scope (OAuth2 client credentials),
 * certificateType and certLocation (a client certificate) and header.NAME for each custom
 * header. The secrets come from the secure properties "password", "clientSecret" and
 * "passphrase".
 */
public class RestServiceUrl extends AbstractWebServiceUrl {

    private static final String HEADER_PREFIX = "header.";

    private String url;
    private String user;
    private String password;
    private String clientId;
    private String clientSecret;
    private String scope;
    /**
     * Insertion order is kept, so headers come out in the order the parsed pairs were visited.
     */
    private Map<String, String> headers = new LinkedHashMap<String, String>();

    public RestServiceUrl(String urlString, Map<String, String> secureProperties) {
        // A key that matches none of the branches below is skipped without an error.
        for (Map.Entry<String, String> part : StringSupport.splitNameValuePairs(urlString).entrySet()) {
            String key = part.getKey();
            String value = part.getValue();
            // The prefix test comes first, so a key such as header.url becomes a header named url
            // and not the service address; for example header.Accept=text/plain stores Accept
            // mapped to text/plain.
            if (key.startsWith(HEADER_PREFIX)) {
                headers.put(key.substring(HEADER_PREFIX.length()), value);
            } else if ("url".equals(key)) {
                url = value;
            } else if ("user".equals(key)) {
                user = value;
            } else if ("clientId".equals(key)) {
                clientId = value;
            } else if ("scope".equals(key)) {
                scope = value;
            } else if ("certificateType".equals(key)) {
                // valueOf throws IllegalArgumentException for a name that is not a
                // WebServiceCertificateType constant, so a bad value fails the whole construction.
                certificateType = WebServiceCertificateType.valueOf(value);
            } else if ("certLocation".equals(key)) {
                certLocation = value;
            }
        }
        // With a null map, password, clientSecret and passphrase all stay null.
        if (secureProperties != null) {
            password = secureProperties.get(IConnectionUrlImplementation.StandardProperties.password.name());
            clientSecret = secureProperties.get("clientSecret");
            passphrase = secureProperties.get("passphrase");
        }
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getScope() {
        return scope;
    }

    /**
     * Returns the field itself, not a copy, so a caller's changes show in this object.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }
}
