/*
 * Checks the message classes exchanged with the extension. Each response built from a parsed
 * request must address that request's sender and carry the right method name, and failure
 * responses and expression validation must report their state. Requests come from JSON text
 * through Gson, and responses are turned back into a Gson JSON tree. The tests assert on the raw
 * field names in that tree, so a renamed field fails here even where the getters still work.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class TestChromeIdeMessages {

	@Rule
	public Timeout timeout = Timeout.seconds(20);

	private final Gson gson = new Gson();
	/**
	 * JUnit creates a fresh instance for each test method, so numbering restarts at 1 in every
	 * test, and each request within a test gets new ids.
	 */
	private int next = 1;

	/**
	 * Reads the request from JSON, as the extension sends it, with its own session, sub-session and message ids.
	 */
	private <T extends IChromeIdeRequest> T request(Class<T> type) {
		// With n = 1 the request has sessionId 1, subSessionId 101, messageId 201, sourceId frame1
		// and targetId ide1. The offsets keep the three numbers apart, so a response that copies
		// the wrong one fails. Gson accepts the unquoted names and single-quoted strings because
		// fromJson reads leniently.
		int n = next++;
		return gson.fromJson("{sessionId:" + n + ",subSessionId:" + (n + 100) + ",messageId:" + (n + 200)
				+ ",source:'Frame',sourceId:'frame" + n + "',target:'Provar',targetId:'ide" + n + "'}", type);
	}

	private <T extends IChromeIdeRequest> void pair(Class<T> type, Function<T, ChromeIdeResponseImpl> respond, String method) {
		T request = request(type);
		ChromeIdeResponseImpl response = respond.apply(request);
		// The checks run on the serialized JSON, so they cover the field names the extension sees,
		// not only the Java getters.
		JsonObject json = gson.toJsonTree(response).getAsJsonObject();
		String what = type.getSimpleName();
		// The request class name labels every assertion, so a failure names the message pair.
		assertEquals(what, method, json.get("method").getAsString());
		assertEquals(what, request.getSessionId(), json.get("sessionId").getAsInt());
		assertEquals(what, request.getSubSessionId(), json.get("subSessionId").getAsInt());
		// The response points back to the request's messageId through responseToId, while the
		// session and sub-session ids are copied unchanged.
		assertEquals(what, request.getMessageId(), json.get("responseToId").getAsInt());
		// Source and target are swapped. The response's source is the name the request targeted,
		// with the request's targetId as its sourceId. Its target is Frame, with the request's
		// sourceId as its targetId.
		assertEquals(what, "Provar", json.get("source").getAsString());
		assertEquals(what, request.getTargetId(), json.get("sourceId").getAsString());
		assertEquals(what, "Frame", json.get("target").getAsString());
		assertEquals(what, request.getSourceId(), json.get("targetId").getAsString());
		assertTrue(what, json.get("successful").getAsBoolean());
	}

	@Test
	public void testResponseAnswersItsRequest() {
		// Each line pairs one request type with a response built by its success constructor, and
		// with the method name that response must carry.
		pair(GetAllAvailableTestApisRequest.class, r -> new GetAllAvailableTestApisResponse(r, new ArrayList<>()), "IDE.getAllTestApisResponse");
		pair(GetAvailableWebComponentsRequest.class, r -> new GetAvailableWebComponentsResponse(r, new ArrayList<>()), "IDE.getAvailableWebComponentsResponse");
		pair(GetConnectionDetailsRequest.class, r -> new GetConnectionDetailsResponse(r, null), "IDE.getConnectionDetailsResponse");
		pair(GetContentAssistProposalsRequest.class, r -> new GetContentAssistProposalsResponse(r, new ArrayList<>()), "IDE.getContentAssistProposalsResponse");
		pair(GetContextMenuPropertiesRequest.class, r -> new GetContextMenuPropertiesResponse(r, true, true, false, false, true, false, null), "IDE.getContextMenuPropertiesResponse");
		pair(GetExistingPageObjectsRequest.class, r -> new GetExistingPageObjectsResponse(r), "IDE.getExistingPageObjectsResponse");
		// This method name uses a different prefix from the others, and the assertion holds it to
		// that exact string.
		pair(GetLocatorStrategiesRequest.class, r -> new GetLocatorStrategiesResponse(r, new ArrayList<>()), "Provar.getLocatorStrategiesResponse");
		pair(GetPageControlsRequest.class, r -> new GetPageControlsResponse(r, new ArrayList<>()), "IDE.getPageControlsResponse");
		pair(GetPageDetailsRequest.class, r -> new GetPageDetailsResponse(r, null, "u", "u", "po", "t", true, null, null), "IDE.getPageDetailsResponse");
		pair(GetPageObjectsWithScreenBindingRequest.class, r -> new GetPageObjectsWithScreenBindingResponse(r), "IDE.getPageObjectsWithScreenBindingResponse");
		pair(GetTestItemDetailsRequest.class, r -> new GetTestItemDetailsResponse(r, null, null, null), "IDE.getTestItemDetailsResponse");
		pair(GetTestRunOutputForExecutionItemRequest.class, r -> new GetTestRunOutputForExecutionItemResponse(r, "<p/>"), "IDE.getTestRunOutputForExecutionItemResponse");
		pair(GetValueSubstitutionProposalsRequest.class, r -> new GetValueSubstitutionProposalsResponse(r, new ArrayList<>()), "IDE.getValueSubstitutionProposalsResponse");
		pair(ParseXpathAstRequest.class, r -> new ParseXpathAstResponse(r, "{}"), ParseXpathAstResponse.METHOD_ID);
		pair(ValidateTestExpressionRequest.class, r -> new ValidateTestExpressionResponse(r, "1", null), "IDE.validateTestExpressionResponse");
	}

	@Test
	public void testFailureResponseCarriesCaseAndRemedy() {
		List<ChromeIdeResponseImpl> failures = new ArrayList<>();
		// The three-argument constructors build failures from a request, a failure case and a
		// remedy.
		failures.add(new GetAllAvailableTestApisResponse(request(GetAllAvailableTestApisRequest.class), "case", "remedy"));
		failures.add(new GetAvailableWebComponentsResponse(request(GetAvailableWebComponentsRequest.class), "case", "remedy"));
		failures.add(new GetConnectionDetailsResponse(request(GetConnectionDetailsRequest.class), "case", "remedy"));
		failures.add(new GetContentAssistProposalsResponse(request(GetContentAssistProposalsRequest.class), "case", "remedy"));
		failures.add(new GetLocatorStrategiesResponse(request(GetLocatorStrategiesRequest.class), "case", "remedy"));
		failures.add(new GetPageControlsResponse(request(GetPageControlsRequest.class), "case", "remedy"));
		failures.add(new GetPageDetailsResponse(request(GetPageDetailsRequest.class), "case", "remedy"));
		failures.add(new GetPageObjectsWithScreenBindingResponse(request(GetPageObjectsWithScreenBindingRequest.class), "case", "remedy"));
		// Each failure must serialize with successful false and with both texts under failureCase
		// and failureRemedy.
		for (ChromeIdeResponseImpl failure : failures) {
			JsonObject json = new Gson().toJsonTree(failure).getAsJsonObject();
			String what = failure.getClass().getSimpleName();
			assertFalse(what, json.get("successful").getAsBoolean());
			assertEquals(what, "case", json.get("failureCase").getAsString());
			assertEquals(what, "remedy", json.get("failureRemedy").getAsString());
		}
	}

	@Test
	public void testExpressionValidityFollowsErrorText() {
		ValidateTestExpressionRequest request = request(ValidateTestExpressionRequest.class);
		// A non-empty error text makes the response invalid and is kept as the error message.
		ValidateTestExpressionResponse invalid = new ValidateTestExpressionResponse(request, null, "Unexpected token");
		assertFalse(invalid.isValid());
		assertEquals("Unexpected token", invalid.getErrorMsg());
		// An empty error text counts as valid, even with an expression value present.
		assertTrue(new ValidateTestExpressionResponse(request, "{a}", "").isValid());
	}
}
