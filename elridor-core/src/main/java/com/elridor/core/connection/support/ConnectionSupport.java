package com.elridor.core.connection.support;

import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.api.ValueScope;
import com.elridor.core.model.base.java.BaseModelSupport;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.lang3.StringUtils;

/**
 * Static helpers shared by the connection test APIs: reading their arguments and their replies.
 */
public class ConnectionSupport {

	/**
	 * The text of a primitive argument, or null when the argument is missing.
	 */
	public static String getStringValue(Map<String, IValue> apiArguments, String argumentName) {
		return apiArguments == null ? null : BaseModelSupport.getStringValue(apiArguments.get(argumentName));
	}

	public static boolean getBooleanValue(Map<String, IValue> apiArguments, String argumentName, boolean defaultValue) {
		String value = getStringValue(apiArguments, argumentName);
		return StringUtils.isEmpty(value) ? defaultValue : Boolean.parseBoolean(value);
	}

	/**
	 * The ValueScope named by the resultScope argument; Test when none is given.
	 */
	public static ValueScope getResultScopeValue(Map<String, IValue> apiArguments) {
		String value = getStringValue(apiArguments, "resultScope");
		return StringUtils.isEmpty(value) ? ValueScope.Test : ValueScope.valueOf(value);
	}

	/**
	 * The reply body, undoing a gzip or deflate content encoding. An HTTP error status throws
	 * IOException, as HttpURLConnection.getInputStream does; the error body stays readable from
	 * the connection's error stream.
	 */
	public static InputStream getDecodedInputStream(Logger logger, HttpURLConnection connection) throws IOException {
		InputStream inputStream = connection.getInputStream();
		String contentEncoding = connection.getContentEncoding();
		if ("gzip".equalsIgnoreCase(contentEncoding)) {
			inputStream = new GZIPInputStream(inputStream);
		} else if ("deflate".equalsIgnoreCase(contentEncoding)) {
			inputStream = new InflaterInputStream(inputStream);
		} else if (!StringUtils.isEmpty(contentEncoding) && logger != null) {
			logger.warning("Unsupported content encoding, the response is read as it is.  Encoding: " + contentEncoding);
		}
		return inputStream;
	}

	/**
	 * The charset parameter of a content type, e.g. "application/json; charset=ISO-8859-1"; UTF-8
	 * when there is none.
	 */
	public static String getCharSet(String contentType) {
		if (contentType != null) {
			for (String parameter : contentType.split(";")) {
				String[] nameAndValue = parameter.trim().split("=", 2);
				if (nameAndValue.length == 2 && "charset".equalsIgnoreCase(nameAndValue[0].trim())) {
					return nameAndValue[1].trim().replace("\"", "");
				}
			}
		}
		return StandardCharsets.UTF_8.name();
	}

	/**
	 * Parses JSON text: an object gives a Map, an array a List, a number a Double. A null charset
	 * means UTF-8.
	 */
	public static Object parseJson(InputStream inputStream, String charset) throws IOException {
		try (InputStreamReader reader = new InputStreamReader(inputStream, charset == null ? StandardCharsets.UTF_8.name() : charset)) {
			return new Gson().fromJson(reader, Object.class);
		}
	}
}
