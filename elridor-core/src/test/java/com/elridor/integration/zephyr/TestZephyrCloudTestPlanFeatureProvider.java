/*
 * Drives ZephyrCloudTestPlanFeatureProvider through the callbacks a runner makes around a test
 * plan: run start, then start and completion of each instance, then run completion. The provider
 * talks to a ZephyrStandInServer started fresh for each test on a free port. Each test then checks
 * what the server recorded (cycles, executions, attachments, step results, requests) and the
 * messages captured from the test logger. Contexts, connection details and projects are dynamic
 * proxies built by proxy() from maps of method names to answers, and runInstance builds the
 * execution item tree a real run would produce.
 */
package com.elridor.integration.zephyr;

import com.elridor.core.model.base.api.IConnectionDetails;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.INamedValueListValue;
import com.elridor.core.model.base.java.BaseModelFactory;
import com.elridor.core.model.base.java.ValueFactory;
import com.elridor.core.model.base.logging.TestExecutionLoggingLevel;
import com.elridor.core.model.base.logging.TestExecutionState;
import com.elridor.core.model.test.api.IApiCall;
import com.elridor.core.model.test.api.ITestCase;
import com.elridor.core.model.test.api.ITestProject;
import com.elridor.core.model.test.java.TestCaseLoader;
import com.elridor.core.model.test.java.testplan.TestPlanFeatureImpl;
import com.elridor.core.model.test.java.testplan.TestPlanFeatureType;
import com.elridor.core.testapi.ITestExecutionContext;
import com.elridor.core.testexecution.common.api.TestItemExecutionStatus;
import com.elridor.integration.core.api.IntegrationSupport;
import com.elridor.stubs.zephyr.ZephyrStandInServer;
import com.elridor.testrunner.api.IExecutionItemLogEntry;
import com.elridor.testrunner.java.ExecutionItemImpl;
import com.elridor.testrunner.java.ExecutionItemLogEntryImpl;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Calls the provider as the runner does around each test plan instance (one test case each),
 * against the stand-in server.
 */
public class TestZephyrCloudTestPlanFeatureProvider {
	/**
	 * One identifier links the connection details, the plan feature and each test case's
	 * association; getConnectionDetails answers only for this id.
	 */
	private static final IIdentifier CONNECTION_ID = BaseModelFactory.makeIdentifier("zephyrConnection");

	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	/**
	 * Filled by the handler installed in makeContext, in publish order; assertLogged searches it.
	 */
	private final List<String> log = new ArrayList<>();
	/**
	 * Not final: one test swaps in a fresh provider before its second run.
	 */
	private ZephyrCloudTestPlanFeatureProvider provider = new ZephyrCloudTestPlanFeatureProvider();
	private ZephyrStandInServer server;
	/**
	 * Used as the child of every executed design step; its only answer is the actual-result API
	 * id, and its log entry supplies the step's reported comment.
	 */
	private final IApiCall actualResult = proxy(IApiCall.class, Map.of("getApiRegistryId", IntegrationSupport.ACTUALRESULT_TESTAPIID));

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server pick a free port, which getPort reports. The credentials match
		// those makeContext sends unless a test passes another secret key.
		server = new ZephyrStandInServer(0, "user", "token", "access", "secret");
		server.addProject("PRJ");
		server.addVersion("PRJ", "1.0");
		// The design step names used below match these strings; "Log out" in the first test has no
		// counterpart and is reported as unmatched.
		server.addIssue("PRJ", "PRJ-1", "Login", "Open the login page", "Log in");
		server.addIssue("PRJ", "PRJ-2", "Checkout", "Pay");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void reportsEachPlanInstanceWithStatusCommentPdfAndStepResults() throws Exception {
		ITestExecutionContext context = makeContext("secret");
		ExecutionItemImpl planItem = makePlanItem("1.0");
		// Plan-level callbacks wrap both instances, so one "Sprint 1" cycle is created and reused
		// by both executions.
		provider.testPlanRunStarting(context, planItem);
		runInstance(context, planItem, "Login", "PRJ-1", "Open the login page", "Log in", "Log out");
		runInstance(context, planItem, "Checkout", "PRJ-2", "Pay!Payment declined");
		provider.testPlanRunCompleted(context, planItem);

		Assert.assertEquals(1, server.cycles.size());
		Assert.assertEquals("Sprint 1", server.cycles.get(0).get("name").getAsString());
		Assert.assertEquals(2, server.executions.size());
		// The passing Login run gets status id 1 and a default comment; the failing Checkout run
		// gets id 2 and its error message.
		assertExecution(server.executions.get(0), 1, "Executed via Provar");
		assertExecution(server.executions.get(1), 2, "Payment declined");
		Assert.assertEquals(2, server.attachments.size());
		for (JsonObject attachment : server.attachments) {
			Assert.assertTrue(attachment.get("fileName").getAsString().endsWith(".pdf"));
			Assert.assertEquals("%PDF-", attachment.get("start").getAsString());
			Assert.assertEquals("report", attachment.get("comment").getAsString());
		}
		// Each matched step carries its child's log text; "Log out" adds no step result.
		Assert.assertEquals(Arrays.asList("1 Done: Open the login page", "1 Done: Log in", "2 Payment declined"), stepResults());
		Assert.assertTrue(log.contains("No match found for Design Step: Log out"));
		Assert.assertTrue(log.contains("Test Execution successfully reported against Zephyr Cloud.  Connection: Zephyr"));
	}

	@Test
	public void disabledFeatureSendsNothing() throws Exception {
		ITestExecutionContext context = makeContext("secret");
		// A plan item with no features: the provider must send no request at all.
		ExecutionItemImpl planItem = new ExecutionItemImpl(null, null, null, "Plan", null, -1);
		runInstance(context, planItem, "Login", "PRJ-1", "Open the login page");
		Assert.assertEquals(new ArrayList<String>(), server.requests);
	}

	@Test
	public void missingVersionIsReportedAndNothingIsCreated() throws Exception {
		// Only instance callbacks are called here, yet the version lookup still runs and fails,
		// and its error arrives wrapped in a MessageWrapperException.
		runInstance(makeContext("secret"), makePlanItem("9.9"), "Login", "PRJ-1", "Open the login page");
		assertLogged("Failed to report Test Execution against Zephyr Cloud.  Connection: Zephyr, cause: "
				+ "com.elridor.core.model.base.api.exceptions.MessageWrapperException: Requested Version not found in Zephyr.  Version: 9.9");
		Assert.assertTrue(server.cycles.isEmpty());
		Assert.assertTrue(server.executions.isEmpty());
	}

	@Test
	public void wrongSecretKeyIsRefused() throws Exception {
		// The failure comes at the test cycle lookup, after the project lookup on the JIRA side
		// has already passed with the right token.
		runInstance(makeContext("wrong"), makePlanItem("1.0"), "Login", "PRJ-1", "Open the login page");
		assertLogged("Failed to get Test Cycles from Zephyr Cloud.  Version: 1.0, cause: com.elridor.integration.zephyr.ZephyrCloudConnectionException: "
				+ "Unauthorised response returned by Zephyr.");
		Assert.assertTrue(server.cycles.isEmpty());
	}

	@Test
	public void unknownProjectAndClosedPortGiveTheirErrors() throws Exception {
		runInstance(makeContext("secret", "NOPE", server.getPort()), makePlanItem("1.0"), "Login", "PRJ-1", "Open the login page");
		assertLogged("Failed to get Project from Zephyr Cloud.  Cause: com.elridor.integration.zephyr.ZephyrCloudConnectionException: Project 'NOPE' was not found in JIRA.");
		int closedPort;
		// A socket bound to port 0 and closed at once yields a port with nothing listening on it.
		try (ServerSocket serverSocket = new ServerSocket(0)) {
			closedPort = serverSocket.getLocalPort();
		}
		// A fresh provider makes the second run start without state from the first.
		provider = new ZephyrCloudTestPlanFeatureProvider();
		runInstance(makeContext("secret", "PRJ", closedPort), makePlanItem("1.0"), "Login", "PRJ-1", "Open the login page");
		assertLogged("Failed to get Project from Zephyr Cloud.  Cause: com.elridor.integration.zephyr.ZephyrCloudConnectionException: Unable to connect to JIRA.");
	}

	@Test
	public void stepWithoutExecutionItemKeepsItsResult() throws Exception {
		// "Log in?" gets no execution item, so only the first step shows in stepResults, and the
		// report still succeeds.
		runInstance(makeContext("secret"), makePlanItem("1.0"), "Login", "PRJ-1", "Open the login page", "Log in?");
		Assert.assertEquals(Arrays.asList("1 Done: Open the login page"), stepResults());
		assertLogged("Test Execution successfully reported against Zephyr Cloud.  Connection: Zephyr");
	}

	/**
	 * Passes when any captured message contains the text; otherwise it fails and lists every
	 * captured message.
	 */
	private void assertLogged(String text) {
		for (String message : log) {
			if (message.contains(text)) {
				return;
			}
		}
		Assert.fail(text + " not in " + log);
	}

	private void assertExecution(JsonObject execution, int status, String comment) {
		Assert.assertEquals(status, execution.getAsJsonObject("status").get("id").getAsInt());
		Assert.assertEquals(comment, execution.get("comment").getAsString());
	}

	/**
	 * "status comment" of each step result, unexecuted ones left out.
	 */
	private List<String> stepResults() {
		List<String> results = new ArrayList<>();
		for (JsonObject stepResult : server.stepResults) {
			// Step results the provider leaves unexecuted have status id -1.
			int status = stepResult.getAsJsonObject("status").get("id").getAsInt();
			if (status != -1) {
				results.add(status + " " + stepResult.get("comment").getAsString());
			}
		}
		return results;
	}

	private ITestExecutionContext makeContext(String secretKey) {
		return makeContext(secretKey, "PRJ", server.getPort());
	}

	private ITestExecutionContext makeContext(String secretKey, String projectKey, int port) {
		// getAnonymousLogger makes a new logger on each call, so handlers don't pile up across
		// contexts. Turning off parent handlers keeps messages out of the console, leaving only
		// the capturing handler.
		Logger logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				log.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		String url = "http://127.0.0.1:" + port;
		Map<String, Object> connection = new HashMap<>();
		connection.put("getId", CONNECTION_ID);
		connection.put("getName", "Zephyr");
		connection.put("getUrlString", "jiraUrl=" + url + "/jira;jiraUser=user;projectKey=" + projectKey + ";zephyrUrl=" + url + "/zephyr;zephyrUser=user");
		// The secret key comes from the caller so that a test can send a wrong one.
		connection.put("getSecureProperties", Map.of("jiraApiToken", "token", "zephyrAccessKey", "access", "zephyrSecretKey", secretKey));
		IConnectionDetails connectionDetails = proxy(IConnectionDetails.class, connection);
		Map<String, Object> context = new HashMap<>();
		context.put("getTestLogger", logger);
		// Any other connection id gets null.
		context.put("getConnectionDetails", (Function<Object[], Object>) a -> CONNECTION_ID.equals(a[0]) ? connectionDetails : null);
		// resolveValue hands back its first argument unchanged.
		context.put("resolveValue", (Function<Object[], Object>) a -> a[0]);
		// An empty project proxy, whose methods all give null, 0 or false.
		context.put("getIUiScreenMappingManager", proxy(ITestProject.class, new HashMap<>()));
		return proxy(ITestExecutionContext.class, context);
	}

	private ExecutionItemImpl makePlanItem(String version) {
		ExecutionItemImpl planItem = new ExecutionItemImpl(null, null, null, "Plan", null, -1);
		TestPlanFeatureImpl feature = new TestPlanFeatureImpl("ZEPHYR.CLOUD", TestPlanFeatureType.REPORTING);
		feature.setConnectionId(CONNECTION_ID);
		INamedValueListValue settings = ValueFactory.makeNamedValueListValue();
		settings.addNamedValue(ValueFactory.makeNamedValue("version", ValueFactory.makeValue(version)));
		settings.addNamedValue(ValueFactory.makeNamedValue("cycle", ValueFactory.makeValue("Sprint 1")));
		// The server starts with no cycles, so this setting lets the provider create "Sprint 1".
		settings.addNamedValue(ValueFactory.makeNamedValue("createMissingCycles", ValueFactory.makeValue("true")));
		feature.setSettings(settings);
		planItem.setTestPlanFeatures(Arrays.asList(feature));
		return planItem;
	}

	/**
	 * Runs a test plan instance of one test case file, associated with the issue, made of design
	 * steps: "name" passes with an actual result, "name!error" fails with the error, "name?" has
	 * no execution item.
	 */
	private void runInstance(ITestExecutionContext context, ExecutionItemImpl planItem, String name, String issueKey, String... steps) throws Exception {
		// Each step string becomes a design step named by the text before any "!" or "?", e.g.
		// "Pay!Payment declined" becomes "Pay". The association links the test case to the issue
		// key through CONNECTION_ID.
		StringBuilder xml = new StringBuilder("<testCase><steps>");
		for (String step : steps) {
			xml.append("<apiCall apiId=\"" + IntegrationSupport.DESIGNSTEP_TESTAPIID + "\" title=\"Design Step\"><arguments><argument id=\"name\" value=\""
					+ step.replaceAll("[!?].*", "") + "\"/></arguments></apiCall>");
		}
		xml.append("</steps><associations><association type=\"ZEPHYR.TEST\" connectionId=\"" + CONNECTION_ID + "\" entityKey=\"" + issueKey
				+ "\"/></associations></testCase>");
		File file = new File(temporaryFolder.getRoot(), name + ".testcase");
		Files.write(file.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
		ITestCase testCase = new TestCaseLoader(proxy(ITestProject.class, Map.of("getTestsDirectory", temporaryFolder.getRoot()))).loadTestCase(file);
		// Items nest plan, instance, test case, design step, then the actual-result child, as a
		// runner builds them.
		ExecutionItemImpl instanceItem = new ExecutionItemImpl(null, null, planItem, name, null, -1);
		// Called before the test case item exists.
		provider.testPlanInstanceRunStarting(context, instanceItem);
		ExecutionItemImpl testCaseItem = new ExecutionItemImpl(null, testCase, instanceItem, name, null, -1);
		// The artifacts folder is created under the temporary root and set on the test case item
		// before the instance completes.
		File artifactsFolder = new File(temporaryFolder.getRoot(), "rootx/results/root/" + name);
		artifactsFolder.mkdirs();
		testCaseItem.setArtifactsFolder(artifactsFolder);
		TestItemExecutionStatus testCaseStatus = TestItemExecutionStatus.SUCCEEDED;
		// Index i walks the step strings and the loaded test steps together, relying on one
		// apiCall per string in the same order.
		for (int i = 0; i < steps.length; i++) {
			String step = steps[i];
			String stepName = step.replaceAll("[!?].*", "");
			// "?" steps get no design step or child item at all.
			if (step.endsWith("?")) {
				continue;
			}
			ExecutionItemImpl designStepItem = new ExecutionItemImpl(null, testCase.getTestSteps().get(i), testCaseItem, stepName, null, -1);
			ExecutionItemImpl childItem = new ExecutionItemImpl(null, actualResult, designStepItem, "Check", null, -1);
			boolean failed = step.contains("!");
			// A failed step logs its error text at Error level, e.g. "Payment declined". A passing
			// one logs "Done: " plus its name at Info level; these texts become the step result
			// comments.
			childItem.addLogEntry(new ExecutionItemLogEntryImpl(System.currentTimeMillis(), failed ? IExecutionItemLogEntry.LogLevel.Error : IExecutionItemLogEntry.LogLevel.Info,
					IExecutionItemLogEntry.MessageType.General, failed ? step.substring(step.indexOf('!') + 1) : "Done: " + stepName, null, null,
					failed ? TestExecutionState.ERROR : TestExecutionState.SUCCESS, TestExecutionLoggingLevel.TEST_STEP));
			TestItemExecutionStatus status = failed ? TestItemExecutionStatus.FAILED : TestItemExecutionStatus.SUCCEEDED;
			// The child ends before its design step, as an inner item does in a run.
			childItem.ended(status);
			designStepItem.ended(status);
			// One failed step makes the test case FAILED, and later passes don't reset it.
			testCaseStatus = failed ? status : testCaseStatus;
		}
		testCaseItem.ended(testCaseStatus);
		// The instance takes the test case's status before the provider is told it completed.
		instanceItem.ended(testCaseStatus);
		provider.testPlanInstanceRunCompleted(context, instanceItem);
	}

	/**
	 * An object of the interface that answers each method with the value under its name (a
	 * function is applied to the arguments); other methods give null, 0 or false.
	 */
	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, Map<String, Object> answers) {
		// Every call on the proxy lands here, equals, hashCode and toString included, so
		// unanswered they give false, 0 and null. A Function answer gets the raw argument array.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			Object answer = answers.get(method.getName());
			if (answer instanceof Function) {
				return ((Function<Object[], Object>) answer).apply(args);
			}
			// A missing answer for a primitive return type becomes that type's default, read from
			// a new one-element array, e.g. 0 for int and false for boolean.
			return answer != null || !method.getReturnType().isPrimitive() ? answer : Array.get(Array.newInstance(method.getReturnType(), 1), 0);
		});
	}
}
