/*
 * Sends REST calls for test steps over a supplied HttpURLConnection and obtains OAuth2 access
 * tokens. performRestRequest parses the target's URI, then sets the method and headers. When the
 * method carries a body it writes a single body, raw attachment bytes or a multipart form. It then
 * reads the reply as JSON or text and stores the reply and its status as execution-context
 * variables. The two OAuth methods POST a payload to an authentication server and take
 * "access_token" from the JSON reply. getRestServiceConnection builds a connection object and
 * registers it and its state under a result name.
 */
package com.elridor.core.connection.support;

import com.elridor.core.connection.RestBodyStyle;
import com.elridor.core.connection.UntypedRestTargetSupport;
import com.elridor.core.connection.UntypedRestTargetSupport.UntypedRestTargetUrl;
import com.elridor.core.connection.rest.RestServiceConnection;
import com.elridor.core.connection.rest.RestServiceUrl;
import com.elridor.core.model.base.api.IConnectionDetails;
import com.elridor.core.model.base.api.IConnectionState;
import com.elridor.core.model.base.api.INamedValue;
import com.elridor.core.model.base.api.INamedValueListValue;
import com.elridor.core.model.base.api.IRestTargetValue;
import com.elridor.core.model.base.api.IUrlValue;
import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.api.IValueListValue;
import com.elridor.core.model.base.api.MimeContentType;
import com.elridor.core.model.base.api.ValueScope;
import com.elridor.core.model.base.api.exceptions.MessageWrapperException;
import com.elridor.core.model.base.java.BaseModel;
import com.elridor.core.support.java.FileSupport;
import com.elridor.core.support.java.HttpSupport;
import com.elridor.core.support.java.LoggingSupport;
import com.elridor.core.support.java.MessageSupport;
import com.elridor.core.support.java.StringSupport;
import com.elridor.core.support.proxy.ProxyFactory;
import com.elridor.core.testapi.ITestExecutionContext;
import com.elridor.core.testapi.exceptions.TestFailure;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang3.StringUtils;

public class RestSupport {

	/**
	 * Writes the request body and returns the writer it opened, or the writer passed in if none
	 * was opened, so that the caller can close it. The body style defaults to JSON. A non-empty
	 * "contentType" argument overrides the style's content type and must be an exact
	 * MimeContentType constant name. That lookup runs before the try block, so a bad name escapes
	 * as IllegalArgumentException rather than TestFailure.
	 */
	private static OutputStreamWriter performRestRequestIfhasBody(ITestExecutionContext testExecutionContext,
			Map<String, IValue> apiArguments, HttpURLConnection connection, String urlString,
			OutputStreamWriter requestWriter, Logger testlogger, UntypedRestTargetUrl untypedRestTargetUrl,
			String bodyContentTypeString) {
		RestBodyStyle restBodyStyle = untypedRestTargetUrl.getBodyStyle() == null ? RestBodyStyle.JSON
				: untypedRestTargetUrl.getBodyStyle();
		String body = ConnectionSupport.getStringValue(apiArguments, "restBody");
		MimeContentType bodyContentType = restBodyStyle.getBodyContentType();
		if (!StringUtils.isEmpty(bodyContentTypeString)) {
			bodyContentType = MimeContentType.valueOf(bodyContentTypeString);
		}
		IValueListValue attachments = (IValueListValue) apiArguments.get("restAttachments");

		// Count the parts to decide between no body, a single body and a multipart upload
		int partCount = (StringUtils.isEmpty(body) ? 0 : 1) + (attachments == null ? 0 : attachments.size());

		try {
			// Worked cases: a body "x" with no attachments gives 0+1=1, so it is sent as a single
			// body. A body with one attachment gives 1+1=2, so it goes multipart. One attachment
			// with an empty body gives 0+1=1, so the attachment bytes are sent raw.
			if (partCount == 0) {
				testlogger.warning("Neither the Body nor Attachments/Parts were supplied");
			} else if (partCount <= 1
					&& !StringUtils.equals(RestBodyStyle.Multipart.name(), restBodyStyle.name())) {
				// There is only one part and MultiPart style has not been forced
				if (StringUtils.isEmpty(body)) {
					// Reached only when the body is empty and partCount is 1, so attachments is
					// non-null here and holds exactly one entry. Its bytes go straight to the
					// connection stream rather than through requestWriter, which stays unchanged
					// and so is not flushed below.
					for (IValue attachmentValue : attachments.getValues()) {
						// There are a list of named values
						INamedValueListValue attachmentNvlv = (INamedValueListValue) attachmentValue;
						// The Base64 switch comes from the API arguments, not from the attachment,
						// so it applies to whichever attachment is sent.
						boolean base64Encode = ConnectionSupport.getBooleanValue(apiArguments, "base64Encode",
								false);
						String contentTypeString = BaseModel.getNamedValueAsString(attachmentNvlv, "contentType",
								"Text");
						MimeContentType contentType = MimeContentType.valueOf(contentTypeString);
						INamedValue dataNv = attachmentNvlv.getNamedValue("data");
						byte[] data = getDataBytes(testExecutionContext, dataNv == null ? null : dataNv.getValue());
						if (data != null) {
							if (base64Encode) {
								// Replaces the raw bytes with their Base64 text in UTF-8, so for
								// example 3 input bytes become 4 ASCII bytes.
								data = DatatypeConverter.printBase64Binary(data).getBytes(FileSupport.UTF8);
							}
							// The header is set before getOutputStream because HttpURLConnection
							// rejects request-property changes once the connection is open.
							connection.setRequestProperty("Content-Type", contentType.getContentTypeCode());
							connection.getOutputStream().write(data);
						}
					}
				} else {
					// The same order applies here: the content type is set first, then the stream
					// is opened.
					connection.setRequestProperty("Content-Type", bodyContentType.getContentTypeCode());
					connection.setDoOutput(true);
					requestWriter = new OutputStreamWriter(connection.getOutputStream(), FileSupport.UTF8);
					// The body is non-empty in this branch. The logged length counts characters,
					// not encoded UTF-8 bytes.
					if (body != null) {
						testlogger.info("Sending body.  Length: " + body.length());
						requestWriter.write(body);
					}
				}
			} else {
				// Multi-part upload
				requestWriter = setConnectionPropertiesForMultipart(testExecutionContext, connection, bodyContentType,
						body, attachments);

			}
			// Pushes buffered characters to the socket before the caller reads the response.
			if (requestWriter != null) {
				requestWriter.flush();
			}
		} catch (Exception ex) {
			// Any failure becomes a TestFailure naming the address, including an I/O error or an
			// attachment entry that is not a named-value list.
			throw new TestFailure("The data could not be sent.  " + "Address: " + urlString + ", Cause: "
					+ MessageSupport.getExceptionClassesAndMessages(ex));
		}
		return requestWriter;
	}

	/**
	 * Builds a multipart/form-data request with the fixed boundary "***". That string appears in
	 * the header, in every part and in the terminator, so changing it means changing all of them
	 * together. The body, if present, becomes the part "entity_document" with the body content
	 * type. Each attachment becomes a part built from its name, fileName, contentType (default
	 * "Text") and data.
	 */
	private static OutputStreamWriter setConnectionPropertiesForMultipart(ITestExecutionContext testExecutionContext,
			HttpURLConnection connection, MimeContentType bodyContentType, String body, IValueListValue attachments)
			throws IOException {
		OutputStreamWriter requestWriter;
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=***");
		connection.setDoOutput(true);
		requestWriter = new OutputStreamWriter(connection.getOutputStream(), FileSupport.UTF8);
		if (!StringUtils.isEmpty(body)) {
			HttpSupport.writeMultipartPart(requestWriter, "***", "entity_document",
					bodyContentType.getContentTypeCode(), body);
		}
		// Without attachments the body is the only part.
		for (IValue attachmentValue : attachments == null ? Collections.<IValue>emptyList() : attachments.getValues()) {
			// There are a list of named values
			INamedValueListValue attachmentNvlv = (INamedValueListValue) attachmentValue;
			// The Attachment has a name, fileName, contentType and data
			String partName = BaseModel.getNamedValueAsString(attachmentNvlv, "name", null);
			String fileName = BaseModel.getNamedValueAsString(attachmentNvlv, "fileName", null);
			String contentTypeString = BaseModel.getNamedValueAsString(attachmentNvlv, "contentType", "Text");
			MimeContentType contentType = MimeContentType.valueOf(contentTypeString);
			INamedValue dataNv = attachmentNvlv.getNamedValue("data");
			IValue dataValue = dataNv == null ? null : dataNv.getValue();
			// A null result means a URL attachment could not be fetched; that part is then left
			// out of the form entirely.
			byte[] data = getDataBytes(testExecutionContext, dataValue);
			if (data != null) {
				HttpSupport.writeMultipartPart(connection.getOutputStream(), requestWriter, "***",
						partName, contentType.getContentTypeCode(), fileName, data);
			}
		}
		// Closing delimiter of the form; the caller's flush sends it.
		requestWriter.write("--***--");
		return requestWriter;
	}

	/**
	 * Sets the method, enables redirects, input and output, and adds the user headers. All of this
	 * must happen before any stream is opened.
	 */
	private static void setConnectionProperties(HttpURLConnection connection, String urlString,
			UntypedRestTargetUrl untypedRestTargetUrl, String allHeaders) {
		try {
			// HttpURLConnection.setRequestMethod rejects PATCH with a ProtocolException, so PATCH
			// goes through the reflective setter below. Any other method, or GET when none is
			// given, uses the standard call.
			if (untypedRestTargetUrl.getMethod() != null
					&& StringSupport.equals(untypedRestTargetUrl.getMethod().name(), "PATCH")) {
				setRequestMethod(connection, untypedRestTargetUrl.getMethod().name());
			} else {
				connection.setRequestMethod(
						untypedRestTargetUrl.getMethod() == null ? "GET" : untypedRestTargetUrl.getMethod().name());
			}
			connection.setInstanceFollowRedirects(true);
			connection.setDoOutput(true);
			connection.setDoInput(true);

			if (!StringUtils.isEmpty(allHeaders)) {
				// add request header
				String[] requestHeader = allHeaders.split("\\r\\n|\\n|\\r");
				for (int i = 0; i <= requestHeader.length - 1; i++) {
					// Splits at the first colon only. "Authorization: Bearer a:b" gives the name
					// "Authorization" and the value " Bearer a:b", leading space included.
					String[] params = requestHeader[i].split(":", 2);
					if (params.length < 2) {
						// Blank lines are skipped; any other line must be "name: value".
						if (StringUtils.isBlank(requestHeader[i])) {
							continue;
						}
						throw new TestFailure("The request header has no ':'.  Address: " + urlString + ", Header: " + requestHeader[i]);
					}
					// addRequestProperty appends rather than replaces, so a repeated header name
					// sends every value given.
					connection.addRequestProperty(params[0], params[1]);
				}
			}
		} catch (IOException ex) {
			// The IOException here is the ProtocolException that setRequestMethod throws for a
			// method name it does not accept.
			throw new TestFailure("The address could not be opened.  Address: " + urlString + ", Reason: "
					+ ex.getLocalizedMessage());
		}
	}

	/**
	 * Stores the parsed reply under "resultName" and a status map under "statusResultName", both
	 * in the requested scope. Either store is skipped, with an info log, when its name is empty.
	 * With a null connection the status variable is set to null.
	 */
	private static void logResponseValues(ITestExecutionContext testExecutionContext, HttpURLConnection connection,
			Logger testlogger, Map<String, IValue> apiArguments, Object responseObject) {
		String resultName = ConnectionSupport.getStringValue(apiArguments, "resultName");
		String statusResultName = ConnectionSupport.getStringValue(apiArguments, "statusResultName");
		ValueScope resultScope = ConnectionSupport.getResultScopeValue(apiArguments);
		Map<String, Object> responseValues = null;
		if (connection != null) {
			responseValues = getResponseValues(connection, testlogger);
		}
		if (!StringUtils.isEmpty(resultName)) {
			testExecutionContext.setValue(resultName, responseObject, resultScope);
			testlogger.info("REST Response stored successfully.  Name: " + resultName);
		} else {
			testlogger.info("Result not stored because no responseName was given.");
		}
		if (!StringUtils.isEmpty(statusResultName)) {
			testExecutionContext.setValue(statusResultName, responseValues, resultScope);
			testlogger.info("Web Response Status stored successfully.  Name: " + statusResultName);
		} else {
			testlogger.info("Response Status not stored because no responseStatus Name was given.");
		}
	}

	/**
	 * Parses the reply as JSON when the content type starts with application/json, using the
	 * charset from that header. Otherwise it returns the raw text with a warning. The
	 * responseObject parameter is only ever overwritten.
	 */
	private static Object readConnectionResponse(HttpURLConnection connection, String urlString, Logger testlogger,
			Object responseObject) {
		InputStream responseStream = null;
		try {
			String contentType = connection.getContentType();
			String encoding = connection.getContentEncoding();
			testlogger.info("Reading response.  Content Type: " + contentType + ", Encoding: " + encoding);
			responseStream = ConnectionSupport.getDecodedInputStream(testlogger, connection);

			if (contentType != null && contentType.startsWith("application/json")) {

				String charset = ConnectionSupport.getCharSet(contentType);
				testlogger.info("Parsing JSON response.");
				responseObject = ConnectionSupport.parseJson(responseStream, charset);

			} else {

				testlogger.warning("Unexpected content-type in Rest Request response.  Expected application/json, actual: "
						+ contentType);

				responseObject = FileSupport.readStreamAsString(responseStream, null);

			}
		} catch (Exception ex) {
			// For HTTP error codes the normal input stream throws, so the server's error body is
			// read from getErrorStream and added to the failure message. If that read fails as
			// well, "null" is shown instead.
			String responseMessage = null;
			try {
				responseMessage = FileSupport.readStreamAsString(connection.getErrorStream(), null);
			} catch (Exception ex2) {
				// Ignore this
			}
			throw new TestFailure("The REST response could not be read.  " + "Address: " + urlString + ", Reason: "
					+ ex.getLocalizedMessage() + ", Error: " + responseMessage);
		} finally {
			try {
				if (responseStream != null) {
					responseStream.close();
				}
			} catch (Exception ex) {
				// Ignore this
			}
		}
		return responseObject;
	}

	/**
	 * Runs one REST call on the given connection. It acts only when the target URI passes
	 * UntypedRestTargetSupport.testUrl; otherwise it does nothing. The reply is delivered through
	 * execution-context variables, and the return value is always null. The writer and the
	 * connection are released in the finally block whether or not the call succeeds.
	 */
	public static Object performRestRequest(ITestExecutionContext testExecutionContext,
			IConnectionDetails connectionDetails, Map<String, IValue> apiArguments, HttpURLConnection connection,
			String resourceUrl, String urlString) {
		OutputStreamWriter requestWriter = null;

		IRestTargetValue restTarget = (IRestTargetValue) apiArguments.get("targetValue");
		Logger logger = testExecutionContext.getTestLogger();

		if (UntypedRestTargetSupport.testUrl(restTarget.getUriString())) {
			UntypedRestTargetUrl untypedRestTargetUrl = UntypedRestTargetSupport
					.parseUrl(restTarget.getUriString());
			// An empty resource URL fails before the connection is touched.
			if (StringUtils.isEmpty(resourceUrl)) {
				throw new TestFailure("Resource Url is Empty.");
			}
			String allHeaders = ConnectionSupport.getStringValue(apiArguments, "restRequestHeader");

			try {
				logger.info("Connecting to website.  Address: " + urlString);
				setConnectionProperties(connection, urlString, untypedRestTargetUrl, allHeaders);
				// Custom headers from the connection details come after the user headers and still
				// before any stream is opened.
				WebServiceSupport.setConnectionCustomHeaders(connection, connectionDetails);
				String bodyContentTypeString = ConnectionSupport.getStringValue(apiArguments, "contentType");
				Object responseObject = null;
				
				// Only methods that declare a body write one. Others go straight to reading, which
				// sends the request implicitly.
				if (untypedRestTargetUrl.getMethod() != null && untypedRestTargetUrl.getMethod().hasBody()) {
					requestWriter = performRestRequestIfhasBody(testExecutionContext, apiArguments, connection,
							urlString, requestWriter, logger, untypedRestTargetUrl, bodyContentTypeString);
				}
				
				// Reading the response must follow the body flush, since asking for the input
				// stream completes the request.
				responseObject = readConnectionResponse(connection, urlString, logger, responseObject);
				// Store the response and its status in the requested variables
				logResponseValues(testExecutionContext, connection, logger, apiArguments, responseObject);

			} finally {
				try {
					if (requestWriter != null) {
						requestWriter.close();
					}
					if (connection != null) {
						connection.disconnect();
					}
				} catch (Exception ex) {
					// Ignore this
				}
			}
		}

		return null;
	}

	/**
	 * Turns an attachment value into bytes. A URL value is fetched through the execution context;
	 * when that yields null, a severe log entry is written and callers skip the part. Any other
	 * value is converted to UTF-8 text bytes. A missing value gives an empty array, so such a part
	 * is still sent, just empty.
	 */
	private static byte[] getDataBytes(ITestExecutionContext testExecutionContext, IValue value) {
		byte[] data = null;
		if (value instanceof IUrlValue) {
			IUrlValue urlValue = (IUrlValue) value;
			data = testExecutionContext.fetchUrlContents(urlValue.getUrl());
			if (data == null) {
				// The file was not found
				testExecutionContext.getTestLogger().severe("Attachment/Part not found.  URL: " + urlValue.getUrl());
			}
		} else {
			String dataString = BaseModel.getValueAsString(value, null);
			if (dataString != null) {
				data = dataString.getBytes(FileSupport.UTF8);
			} else {
				data = new byte[0];
			}
		}
		return data;
	}

	/**
	 * Requests an OAuth2 token in two phases. Failures while sending are only logged, and
	 * execution continues to the read phase. If the connection never opened, the read phase then
	 * fails and surfaces as a TestFailure.
	 */
	public static String doOauthLogin(ITestExecutionContext testExecutionContext, String authenticationServer, String payload,
			IConnectionDetails connectionDetails) {
		Logger testlogger = testExecutionContext.getTestLogger();
		HttpURLConnection oauthConnection = null;
		OutputStreamWriter requestWriter = null;
		try {
			URL url = new URL(authenticationServer);
			// A null proxy, or one without an address, means a direct connection.
			Proxy proxy = ProxyFactory.getInstance().getProxy(testExecutionContext, authenticationServer);
			if (proxy == null || proxy.address() == null) {
				oauthConnection = (HttpURLConnection) url.openConnection();
			} else {
				oauthConnection = (HttpURLConnection) url.openConnection(proxy);
			}
			oauthConnection.setRequestMethod("POST");
			testlogger.info("Sending OAuth2 access token request.");
			oauthConnection.setDoOutput(true);
			requestWriter = new OutputStreamWriter(oauthConnection.getOutputStream(), FileSupport.UTF8);
			if (!StringUtils.isEmpty(payload)) {
				requestWriter.write(payload);
			}
			requestWriter.flush();
		} catch (Exception ex) {
			testlogger.warning(
					"Error acquiring OAuth2 access token.  Cause: " + MessageSupport.getExceptionClassesAndMessages(ex));
		} finally {
			if (requestWriter != null) {
				try {
					requestWriter.close();
				} catch (IOException ex) {
					testlogger.warning("Error closing OAuth2 request writer.  Cause: "
							+ MessageSupport.getExceptionClassesAndMessages(ex));
				}
			}

		}
		InputStream responseStream = null;
		try {
			responseStream = ConnectionSupport.getDecodedInputStream(testlogger, oauthConnection);
			String contentType = oauthConnection.getContentType();
			// A non-JSON content type only warns; parsing is still attempted.
			if (!contentType.startsWith("application/json")) {
				testlogger.warning(
						"Unexpected content-type in  OAuth2 response.  Expected application/json, actual: "
								+ contentType);
			}
			String charset = ConnectionSupport.getCharSet(contentType);

			Object responseObject = ConnectionSupport.parseJson(responseStream, charset);
			// The checks here only log. A reply that is not a JSON object then fails at the Map
			// cast, and a non-text token fails at the String cast. Both failures become a
			// TestFailure below, while a missing token is returned as null.
			if (!(responseObject instanceof Map<?, ?>)) {
				testlogger.warning("Unexpected OAuth2 response format.  Expected JSON object, actual: " + responseObject);
			}
			Map<?, ?> responseMap = (Map<?, ?>) responseObject;
			Object accessTokenObj = responseMap.get("access_token");
			if (!(accessTokenObj instanceof String)) {
				testlogger.warning("Access_token not present in OAuth2 reponse.  Actual: " + responseObject);
			}
			String oauthAccessToken = (String) accessTokenObj;
			testlogger.info("OAuth2 logon successfull.");
			return oauthAccessToken;
		} catch (Exception ex) {
			String responseMessage = null;
			try {
				responseMessage = FileSupport.readStreamAsString(oauthConnection.getErrorStream(), null);
			} catch (Exception ex2) {
				// Ignore this
			}

			// The failure carries the server's error body when one could be read.
			throw new TestFailure("The OAuth2 response could not be read.  " + "Address: " + authenticationServer
					+ ", Response: " + responseMessage + ", Cause: " + MessageSupport.getExceptionClassesAndMessages(ex));
		} finally {
			if (responseStream != null) {
				try {
					responseStream.close();
				} catch (IOException ex) {
					testlogger.warning("Error closing OAuth2 response stream.  Cause: "
							+ MessageSupport.getExceptionClassesAndMessages(ex));
				}
			}
		}
	}

	/**
	 * Sets the request method by writing HttpURLConnection's private "method" field directly,
	 * which skips the method-name check. For an HTTPS connection the value goes to the object held
	 * in the concrete class's own "delegate" field. getDeclaredField does not search superclasses.
	 * A missing field or denied access becomes an AssertionError.
	 */
	public static void setRequestMethod(HttpURLConnection connection, String value) {
		try {
			Object target;
			if (connection instanceof HttpsURLConnection) {
				HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
				Field delegate = httpsConnection.getClass().getDeclaredField("delegate");
				delegate.setAccessible(true);
				target = delegate.get(httpsConnection);
			} else
				target = connection;
			Field field = HttpURLConnection.class.getDeclaredField("method");
			field.setAccessible(true);
			field.set(target, value);
		} catch (IllegalAccessException | NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Reading the status code sends the request if it has not been sent yet. On failure the map
	 * keeps whatever was already put in, so it may hold only StatusCode, or nothing.
	 */
	private static Map<String, Object> getResponseValues(HttpURLConnection connection, Logger testlogger) {
		Map<String, Object> map = new HashMap<>();
		try {
			map.put("StatusCode", connection.getResponseCode());
			map.put("ResponseMessage", connection.getResponseMessage());
		} catch (Exception ex) {
			testlogger.warning("Unable to get the StatusCode and ResponseMessage");
		}
		return map;
	}

	/**
	 * Creates and registers a REST service connection. Its state starts as Opening, then is marked
	 * Open, registered as a managed resource, stored under resultName in the chosen scope and
	 * referenced as an open connection. All of this is logged under one parent record, opened at
	 * the start and closed before returning.
	 */
	public static RestServiceConnection getRestServiceConnection(ITestExecutionContext testExecutionContext,
			IConnectionDetails connectionDetails, Map<String, IValue> apiArguments, RestServiceUrl restServiceUrl) {

		IConnectionState connectionState = testExecutionContext.createConnectionState(connectionDetails, "RestServiceConnection Connection",
				IConnectionState.ConnectionStatus.Opening, "Opening connection", null, null);
		Logger logger = testExecutionContext.getTestLogger();
		long connectLogSeq = LoggingSupport.info(testExecutionContext,
				"Opening RestService connection" + "  Connection name: " + connectionState.getConnectionDetails().getName());

		testExecutionContext.openParentLogRecord(connectLogSeq);

		String resultName = ConnectionSupport.getStringValue(apiArguments, "resultName");
		// Defaults to Test scope. A scope name that matches no constant makes valueOf throw
		// IllegalArgumentException.
		ValueScope resultScope = getValueScopeValue(apiArguments, "resultScope", ValueScope.Test);

		connectionState.setVariableName(resultName);
		connectionState.setValueScope(resultScope);
		
		RestServiceConnection restServiceConnection = new RestServiceConnection(
				testExecutionContext, resultName, connectionDetails, connectionState);

		// Mark it as open
		connectionState.setStatus(IConnectionState.ConnectionStatus.Open, "Open");
		// Add it to the list of managed resources, assigning it a unique number
		testExecutionContext.registerManagedResource(restServiceConnection);
		// Add the ConnectionState to the scoped value
		testExecutionContext.setValue(resultName, connectionState, resultScope);
		// Add the Connection reference the list of open connections
		testExecutionContext.referenceManagedResource(restServiceConnection);

		logger.info("Connecting to restservice.  Address: " + restServiceUrl.getUrl());

		connectionState.setVariableName(resultName);
		connectionState.setValueScope(resultScope);
		// The log record is updated with the variable details only when a result name was given.
		if (!StringUtils.isEmpty(resultName)) {
			LoggingSupport.update(testExecutionContext, connectLogSeq, "  Connection name: "
					+ connectionState.getConnectionDetails().getName() + ", ResultName: " + resultName + ", resultScope: " + resultScope);
		}
		LoggingSupport.info(testExecutionContext, connectLogSeq, "Connection details.  Connection name: "
				+ connectionState.getConnectionDetails().getName() + ", urlString: " + connectionDetails.getUrlString()
				+ ", url: " + restServiceUrl.getUrl());

		testExecutionContext.closeParentLogRecord(connectLogSeq);
		return restServiceConnection;
	}
	
	/**
	 * Reads the "resultScope" argument. An empty value returns the default; any other value must
	 * be an exact ValueScope constant name.
	 */
	private static ValueScope getValueScopeValue(Map<String, IValue> apiArguments, String argumentName, ValueScope defaultValue) {
		String resultScopeString = ConnectionSupport.getStringValue(apiArguments, "resultScope");
		if (StringUtils.isEmpty(resultScopeString)) {
			return defaultValue;
		} else {
			return ValueScope.valueOf(resultScopeString);
		}
	}
	
	/**
	 * Fetches a token without an execution context. A RestServiceConnection is built from the
	 * details only to produce the payload, and the proxy is looked up with a null context. Send
	 * failures are logged and rethrown as MessageWrapperException. A missing or non-text token
	 * returns null. The connection is disconnected in the finally block.
	 */
	public static String getAccessTokenForTestingConnection(String authenticationServer, IConnectionDetails connectionDetails, Logger logger)
			throws Exception {
		RestServiceConnection restServiceConnection = new RestServiceConnection(connectionDetails);
		HttpURLConnection oauthConnection = null;
		OutputStreamWriter requestWriter = null;
		try {
			URL url = new URL(authenticationServer);
			Proxy proxy = ProxyFactory.getInstance().getProxy(null, authenticationServer);
			if (proxy == null || proxy.address() == null) {
				oauthConnection = (HttpURLConnection) url.openConnection();
			} else {
				oauthConnection = (HttpURLConnection) url.openConnection(proxy);
			}
			oauthConnection.setRequestMethod("POST");
			oauthConnection.setDoOutput(true);
			requestWriter = new OutputStreamWriter(oauthConnection.getOutputStream(), FileSupport.UTF8);
			if (!StringUtils.isEmpty(restServiceConnection.constructOauthPayload())) {
				requestWriter.write(restServiceConnection.constructOauthPayload());
			}
			requestWriter.flush();
		} catch (MalformedURLException e) {
			logger.log(Level.SEVERE,
					"Invalid URL " + MessageSupport.getExceptionClassesAndMessages(e));
			throw new MessageWrapperException("Invalid URL  " + e.getMessage());
		} catch (IOException e) {
			logger.log(Level.SEVERE,
					"Unable to open connection " + MessageSupport.getExceptionClassesAndMessages(e));
			throw new MessageWrapperException("Unable to open connection " + e.getMessage());
		} finally {
			if (requestWriter != null) {
				try {
					requestWriter.close();
				} catch (IOException ex) {
					logger.warning("Error closing OAuth2 request writer.  Cause: "
							+ MessageSupport.getExceptionClassesAndMessages(ex));
				}
			}
		}
		InputStream responseStream = null;
		try {
			// Decoding diagnostics go to the connection object's own logger, while this method's
			// messages go to the logger passed in.
			responseStream = ConnectionSupport.getDecodedInputStream(restServiceConnection.testLogger, oauthConnection);
			Object responseObject = ConnectionSupport.parseJson(responseStream, null);
			Map<?, ?> responseMap = (Map<?, ?>) responseObject;
			Object accessTokenObj = responseMap.get("access_token");
			if (!(accessTokenObj instanceof String)) {
				return null;
			}
			return (String) accessTokenObj;

		} catch (Exception e) {
			logger.log(Level.SEVERE,
					"OAuth Response could not be read " + MessageSupport.getExceptionClassesAndMessages(e));
			throw new MessageWrapperException("OAuth Response could not be read " + e.getMessage());

		} finally {
			if (responseStream != null) {
				// Unlike the other close calls, an IOException here is not caught and leaves the
				// method.
				responseStream.close();
			}
			if(oauthConnection !=null) {
				oauthConnection.disconnect();
			}
		}
	}

}
