package com.elridor.core.connection.support;

import com.elridor.core.connection.rest.RestServiceConnection;
import com.elridor.core.connection.rest.RestServiceUrl;
import com.elridor.core.model.base.api.IConnectionDetails;
import com.elridor.core.model.base.api.IConnectionState;
import com.elridor.core.model.base.api.INamedValueListValue;
import com.elridor.core.model.base.api.IRestTargetValue;
import com.elridor.core.model.base.api.IUrlValue;
import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.api.IValueListValue;
import com.elridor.core.model.base.api.ValueScope;
import com.elridor.core.model.base.api.exceptions.MessageWrapperException;
import com.elridor.core.model.base.java.ValueFactory;
import com.elridor.core.testapi.exceptions.TestFailure;
import com.elridor.core.testexecution.common.java.TestExecutionContextImpl;
import com.elridor.core.testexecution.common.java.ValueManagerImpl;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.UploadContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * REST requests through the run's context against a local HTTP server on 127.0.0.1 that records
 * each request: /api/* answers JSON, /api/missing answers 404 and /oauth/token issues a token.
 */
public class TestRestSupport {

	@Rule
	public TemporaryFolder project = new TemporaryFolder();

	private HttpServer server;
	private String base;
	/**
	 * Method and URI as received, query and percent-encoding included, of each request; an index
	 * here matches the same index in requestHeaders and bodies.
	 */
	private final List<String[]> requests = new ArrayList<>();
	private final List<Headers> requestHeaders = new ArrayList<>();
	private final List<byte[]> bodies = new ArrayList<>();
	private TestExecutionContextImpl context;
	private IConnectionDetails connectionDetails;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(new String[] { exchange.getRequestMethod(), exchange.getRequestURI().toString() });
			requestHeaders.add(exchange.getRequestHeaders());
			// The whole body is read before the reply, so bodies holds every byte the client sent.
			bodies.add(exchange.getRequestBody().readAllBytes());
			// /oauth/token answers with a token JSON, and /api/missing with an error JSON and
			// status 404. Every other path gets {"ok":true} with status 200.
			byte[] reply = (path.equals("/oauth/token") ? "{\"access_token\":\"t-123\",\"token_type\":\"Bearer\"}"
				: path.equals("/api/missing") ? "{\"error\":\"not found\"}" : "{\"ok\":true}").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(path.equals("/api/missing") ? 404 : 200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		// The base URL uses the port the system picked, so the connection URL string and the token
		// URLs point at this server.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		ValueManagerImpl valueManager = new ValueManagerImpl(null, 0, 1, null);
		// Opens a Test scope for stored results; the connection test expects ValueScope.Test on
		// the state it reads back.
		valueManager.openScopeLevel(null, ValueScope.Test);
		Logger logger = Logger.getAnonymousLogger();
		// Records don't go to parent handlers, which keeps the run's log output off the console.
		logger.setUseParentHandlers(false);
		context = new TestExecutionContextImpl(1, valueManager, null, "project", project.getRoot().getPath(), null, null, logger, null, null, null, null,
			null, null, null, null, null, null, null, null, null, null, 0, 0, 0, null, null, null, null, null, null);
		Map<String, String> secure = new HashMap<>();
		secure.put("password", "pw");
		secure.put("clientSecret", "s3cret");
		// getUrlString packs ;-separated key=value pairs that RestServiceUrl parses: the API base,
		// user, clientId and a header.X-Api-Key entry, which shows up as an X-Api-Key request
		// header.
		connectionDetails = stub(IConnectionDetails.class, "getName", "rest", "getSecureProperties", secure,
			"getUrlString", "url=" + base + "/api;user=tester;clientId=app;header.X-Api-Key=k1");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** A value or connection of the given type whose methods answer from the name/answer pairs. */
	@SuppressWarnings("unchecked")
	private static <T> T stub(Class<T> type, Object... answers) {
		// Looks up the called method's name in the flat list and returns the element after it, so
		// methods not listed answer null. indexOf finds the first occurrence, so an answer value
		// equal to a later method name would be taken for that name.
		List<Object> pairs = Arrays.asList(answers);
		return (T) java.lang.reflect.Proxy.newProxyInstance(TestRestSupport.class.getClassLoader(), new Class<?>[] { type },
			(proxy, method, args) -> pairs.contains(method.getName()) ? pairs.get(pairs.indexOf(method.getName()) + 1) : null);
	}

	/**
	 * The target stub gives the REST method and options such as bodyStyle, and the response body
	 * and status are stored in context values named response and status. Extra name/value pairs
	 * become further arguments, each wrapped as a value. The URL is the connection's API base plus
	 * resource, for example base + /api + /items.
	 */
	private Object request(String target, String resource, Object... namesAndValues) throws Exception {
		Map<String, IValue> arguments = new HashMap<>();
		arguments.put("targetValue", stub(IRestTargetValue.class, "getUriString", target));
		arguments.put("resultName", ValueFactory.makeValue("response"));
		arguments.put("statusResultName", ValueFactory.makeValue("status"));
		for (int i = 0; i < namesAndValues.length; i += 2) {
			arguments.put((String) namesAndValues[i], ValueFactory.makeValue(namesAndValues[i + 1]));
		}
		String url = new RestServiceUrl(connectionDetails.getUrlString(), null).getUrl() + resource;
		return RestSupport.performRestRequest(context, connectionDetails, arguments, (HttpURLConnection) new URL(url).openConnection(), resource, url);
	}

	/**
	 * A multipart attachment is a named list of name, fileName, contentType and data entries.
	 */
	private static INamedValueListValue part(String name, String fileName, String contentType, IValue data) {
		INamedValueListValue part = ValueFactory.makeNamedValueListValue();
		part.addNamedValue(ValueFactory.makeNamedValue("name", ValueFactory.makeValue(name)));
		part.addNamedValue(ValueFactory.makeNamedValue("fileName", ValueFactory.makeValue(fileName)));
		part.addNamedValue(ValueFactory.makeNamedValue("contentType", ValueFactory.makeValue(contentType)));
		part.addNamedValue(ValueFactory.makeNamedValue("data", data));
		return part;
	}

	@Test(timeout = 20000)
	public void getStoresStatusAndJsonBody() throws Exception {
		// performRestRequest returns null here. The header argument holds two lines separated by
		// CRLF and an empty line, and both headers must arrive; the test trims their values.
		Assert.assertNull(request("rest:GET", "/items?q=a%20b", "restRequestHeader", "Accept: application/json\r\n\r\nX-Trace: 7"));
		Assert.assertArrayEquals(new String[] { "GET", "/api/items?q=a%20b" }, requests.get(0));
		Headers headers = requestHeaders.get(0);
		Assert.assertEquals("application/json", headers.getFirst("Accept").trim());
		Assert.assertEquals("7", headers.getFirst("X-Trace").trim());
		Assert.assertEquals("k1", headers.getFirst("X-Api-Key"));
		Assert.assertEquals("Basic dGVzdGVyOnB3", headers.getFirst("Authorization"));
		// The JSON reply is stored as a map under response, and status holds the code and the
		// response message.
		Assert.assertEquals(true, ((Map<?, ?>) context.getValue("response", null)).get("ok"));
		Map<?, ?> status = (Map<?, ?>) context.getValue("status", null);
		Assert.assertEquals(200, status.get("StatusCode"));
		Assert.assertEquals("OK", status.get("ResponseMessage"));
	}

	@Test(timeout = 20000)
	public void postAndMultipartPutArriveAsSent() throws Exception {
		request("rest:POST", "/items", "restBody", "{\"name\":\"a\"}");
		Assert.assertEquals("POST", requests.get(0)[0]);
		Assert.assertEquals("application/json", requestHeaders.get(0).getFirst("Content-Type"));
		Assert.assertEquals("{\"name\":\"a\"}", new String(bodies.get(0), StandardCharsets.UTF_8));

		// The file part's data is a URL value naming upload.bin relative to the project root given
		// to the context, so its bytes 1, 2, 3 are written there first.
		Files.write(new File(project.getRoot(), "upload.bin").toPath(), new byte[] { 1, 2, 3 });
		List<IValue> parts = Arrays.asList(part("note", null, "Text", ValueFactory.makeValue("hello")),
			part("file", "upload.bin", "Binary", stub(IUrlValue.class, "getUrl", "upload.bin")));
		// The size and getValues answers describe a two-part list. The body goes out as a part
		// named entity_document, next to the note and file parts.
		request("rest:PUT;bodyStyle=Multipart", "/items/1", "restBody", "{\"id\":1}",
			"restAttachments", stub(IValueListValue.class, "size", 2, "getValues", parts));
		Assert.assertEquals("PUT", requests.get(1)[0]);
		Map<String, List<FileItem>> items = multipartItems(1);
		Assert.assertEquals("{\"id\":1}", items.get("entity_document").get(0).getString());
		Assert.assertEquals("hello", items.get("note").get(0).getString());
		Assert.assertEquals("upload.bin", items.get("file").get(0).getName());
		Assert.assertArrayEquals(new byte[] { 1, 2, 3 }, items.get("file").get(0).get());

		// Without attachments the body is sent as the only part.
		request("rest:POST;bodyStyle=Multipart", "/items", "restBody", "{\"id\":2}");
		items = multipartItems(2);
		Assert.assertEquals("[entity_document]", items.keySet().toString());
		Assert.assertEquals("{\"id\":2}", items.get("entity_document").get(0).getString());
	}

	/**
	 * Parses the recorded body of the request at the given index with Commons FileUpload, taking
	 * the boundary from its recorded Content-Type, and returns the parts keyed by field name.
	 */
	private Map<String, List<FileItem>> multipartItems(int request) throws Exception {
		byte[] body = bodies.get(request);
		String contentType = requestHeaders.get(request).getFirst("Content-Type");
		return new FileUpload(new DiskFileItemFactory()).parseParameterMap(new UploadContext() {
			public String getCharacterEncoding() { return "UTF-8"; }
			public String getContentType() { return contentType; }
			public int getContentLength() { return body.length; }
			public long contentLength() { return body.length; }
			public InputStream getInputStream() { return new ByteArrayInputStream(body); }
		});
	}

	@Test(timeout = 20000)
	public void patchIsSent() throws Exception {
		request("rest:PATCH", "/items/1", "restBody", "{\"name\":\"b\"}");
		Assert.assertEquals("PATCH", requests.get(0)[0]);
		Assert.assertEquals("{\"name\":\"b\"}", new String(bodies.get(0), StandardCharsets.UTF_8));
	}

	@Test(timeout = 20000)
	public void notFoundFailsWithTheErrorBody() throws Exception {
		try {
			// A DELETE with no body; the 404 reply becomes a TestFailure whose message ends with
			// the error body, and no status value is stored.
			request("rest:DELETE", "/missing");
			Assert.fail("A 404 reply passed.");
		} catch (TestFailure expected) {
			Assert.assertTrue(expected.getMessage().endsWith("Error: {\"error\":\"not found\"}"));
		}
		Assert.assertEquals("DELETE", requests.get(0)[0]);
		Assert.assertNull(context.getValue("status", null));
	}

	@Test(timeout = 20000)
	public void oauthTokenIsFetchedAndSentAsBearer() throws Exception {
		// The payload built from the connection details arrives as a form body with client id and
		// secret, and doOauthLogin returns access_token from the JSON reply.
		String token = RestSupport.doOauthLogin(context, base + "/oauth/token", new RestServiceConnection(connectionDetails).constructOauthPayload(), connectionDetails);
		Assert.assertEquals("t-123", token);
		Assert.assertEquals("grant_type=client_credentials&client_id=app&client_secret=s3cret", new String(bodies.get(0), StandardCharsets.UTF_8));
		// New connection details without user, header or secure entries, so the only Authorization
		// header sent is the one given in restRequestHeader.
		connectionDetails = stub(IConnectionDetails.class, "getUrlString", "url=" + base + "/api");
		request("rest:GET", "/items", "restRequestHeader", "Authorization: Bearer " + token);
		Assert.assertEquals("Bearer " + token, requestHeaders.get(1).getFirst("Authorization").trim());
	}

	@Test(timeout = 20000)
	public void tokenForTestingConnectionFailsOnAClosedPort() throws Exception {
		// After the server stops, the same call must throw a MessageWrapperException instead of
		// returning a token.
		Assert.assertEquals("t-123", RestSupport.getAccessTokenForTestingConnection(base + "/oauth/token", connectionDetails, Logger.getAnonymousLogger()));
		server.stop(0);
		try {
			RestSupport.getAccessTokenForTestingConnection(base + "/oauth/token", connectionDetails, Logger.getAnonymousLogger());
			Assert.fail("No server answered, yet a token came back.");
		} catch (MessageWrapperException expected) {
			Assert.assertTrue(expected.getMessage().startsWith("OAuth Response could not be read"));
		}
	}

	@Test(timeout = 20000)
	public void headerLineWithoutColonFailsTheStep() throws Exception {
		try {
			// A header line without a colon fails the step before any request reaches the server,
			// so requests stays empty.
			request("rest:GET", "/items", "restRequestHeader", "Accept application/json");
			Assert.fail("A header line without ':' was sent.");
		} catch (TestFailure expected) {
			Assert.assertTrue(expected.getMessage().contains("Header: Accept application/json"));
		}
		Assert.assertTrue(requests.isEmpty());
	}

	@Test(timeout = 20000)
	public void restServiceConnectionIsOpenedAndStored() {
		Map<String, IValue> arguments = new HashMap<>();
		arguments.put("resultName", ValueFactory.makeValue("conn"));
		// Stores a connection state under the resultName. The state keeps the same
		// IConnectionDetails instance, the variable name and the Test scope, and the context's
		// parent log record sequence number stays -1.
		RestSupport.getRestServiceConnection(context, connectionDetails, arguments, new RestServiceUrl(connectionDetails.getUrlString(), null));
		IConnectionState state = (IConnectionState) context.getValue("conn", null);
		Assert.assertSame(connectionDetails, state.getConnectionDetails());
		Assert.assertEquals("conn", state.getVariableName());
		Assert.assertEquals(ValueScope.Test, state.getValueScope());
		Assert.assertEquals(-1, context.getParentLogRecordSequenceNumber());
	}
}
