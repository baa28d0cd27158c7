package com.elridor.core.connection.support;

import com.elridor.core.connection.rest.RestServiceUrl;
import com.elridor.core.model.base.api.IConnectionDetails;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Static helpers for requests to web services through a connection.
 */
public class WebServiceSupport {

	/**
	 * Adds the headers the connection details ask for: basic authorization when a user is given,
	 * and each custom header. They replace request headers of the same name.
	 */
	public static void setConnectionCustomHeaders(HttpURLConnection connection, IConnectionDetails connectionDetails) {
		if (connectionDetails == null) {
			return;
		}
		RestServiceUrl restServiceUrl = new RestServiceUrl(connectionDetails.getUrlString(), connectionDetails.getSecureProperties());
		if (!StringUtils.isEmpty(restServiceUrl.getUser())) {
			String credentials = restServiceUrl.getUser() + ":" + StringUtils.defaultString(restServiceUrl.getPassword());
			connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		for (Map.Entry<String, String> header : restServiceUrl.getHeaders().entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
	}
}
