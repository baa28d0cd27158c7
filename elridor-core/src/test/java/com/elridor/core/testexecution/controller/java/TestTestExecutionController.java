/*
 * Runs XML test case files and checks the outcome through the event strings of the TestTestRunner
 * harness, above all the final "run ended" counts. Harness-driven tests write files into the
 * project's tests directory and call run, which starts a runner and waits for it to finish. The
 * debugger tests use runDirect instead. It starts a stub-plugin container manager and runs one
 * test case on a TestAuthoring controller, and as each API call starts, a DebuggerAction may step
 * backwards, hot swap, push, pop or restart executions. The manager field is shared between
 * runDirect and hotSwap, so hotSwap works only while runDirect is running.
 */
package com.elridor.core.testexecution.controller.java;

import static com.elridor.testrunner.java.TestTestRunner.apiCall;
import static com.elridor.testrunner.java.TestTestRunner.step;
import static com.elridor.testrunner.java.TestTestRunner.testCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elridor.core.model.base.api.FailureBehaviour;
import com.elridor.core.model.base.api.ValueScope;
import com.elridor.core.model.base.java.ConnectionStateImpl;
import com.elridor.core.model.test.api.IApiCall;
import com.elridor.core.model.test.api.ITestCase;
import com.elridor.core.model.test.java.TestCaseLoader;
import com.elridor.core.testapi.RunMode;
import com.elridor.core.testexecution.common.api.ITestItemExecution;
import com.elridor.core.testexecution.common.api.TestItemExecutionStatus;
import com.elridor.core.testexecution.controller.api.ITestExecutionListener;
import com.elridor.testrunner.api.ITestRunner;
import com.elridor.testrunner.java.TestTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Runs test cases that use the controller's jobs; each test case checks its own values with
 * Compare steps.
 */
public class TestTestExecutionController {
	/**
	 * Each test gets a new folder and a 60 second limit.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	/**
	 * The harness records runner events as strings, for example "run ended 1/0/2" for one passed
	 * and two failed test cases.
	 */
	private final TestTestRunner harness = new TestTestRunner();
	private File projectDirectory;
	private TestExecutionContainerManagerImpl manager;

	@Before
	public void setUp() throws Exception {
		// The harness must point at this test's folders before any file is written.
		harness.folder = folder;
		projectDirectory = folder.newFolder("Project");
		harness.testsDirectory = new File(projectDirectory, "tests");
	}

	private void run(String... files) throws Exception {
		// The global variable "acc" starts empty; test cases append to it and later ones compare
		// it.
		ITestRunner runner = harness.makeRunner(projectDirectory, Collections.singletonMap("acc", ""));
		for (String file : files) {
			runner.addTestFile(new File(harness.testsDirectory, file));
		}
		// join waits for the run to end, so all events are recorded before the assertions.
		runner.start();
		runner.join();
	}

	private String lastEvent() {
		return harness.events.get(harness.events.size() - 1);
	}

	@Test
	public void testCaseCallPassesArgumentsAndReturnsOutputArguments() throws Exception {
		// In Sub, a="x" and b="-sub" give got="x-sub", and the Out parameter "{got}!" returns
		// "x-sub!" into result for the Compare in Main.
		harness.write("Sub.testcase", "<testCase callable=\"true\"><parameters><parameter name=\"in\"/><parameter name=\"out\" direction=\"Out\" value=\"{got}!\"/></parameters><steps>"
				+ apiCall("Concat", "a", "{in}", "b", "-sub", "resultName", "got") + "</steps></testCase>");
		harness.write("Main.testcase", testCase("", "<testCaseCall testCaseId=\"Sub.testcase\"><arguments><argument id=\"in\" value=\"x\"/></arguments>"
				+ "<outputArguments><outputArgument id=\"out\" resultName=\"result\"/></outputArguments></testCaseCall>" + apiCall("Compare", "actual", "{result}", "expected", "x-sub!")));
		run("Main.testcase");
		assertEquals(harness.events.toString(), "run ended 1/0/0", lastEvent());
	}

	@Test
	public void dataDrivenTestCasesRunOncePerRowOfEachSourceKind() throws Exception {
		// Each source holds three rows; the xlsx sheet below has the header Name in its first row.
		Files.write(new File(projectDirectory, "rows.csv").toPath(), "Name,Count\na,1\nb,2\nc,3\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(projectDirectory, "rows.json").toPath(), "[{\"Name\":\"d\"},{\"Name\":\"e\"},{\"Name\":\"f\"}]".getBytes(StandardCharsets.UTF_8));
		try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(new File(projectDirectory, "rows.xlsx"))) {
			Sheet sheet = workbook.createSheet("Data");
			String[] names = { "Name", "g", "h", "i" };
			for (int i = 0; i < names.length; i++) {
				Row row = sheet.createRow(i);
				row.createCell(0).setCellValue(names[i]);
			}
			workbook.write(out);
		}
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive until the JVM exits, so other
		// connections to it see the table.
		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:rows;DB_CLOSE_DELAY=-1")) {
			connection.createStatement().execute("CREATE TABLE ROWS (NAME VARCHAR(10))");
			PreparedStatement insert = connection.prepareStatement("INSERT INTO ROWS (NAME) VALUES (?)");
			for (String name : new String[] { "j", "k", "l" }) {
				insert.setString(1, name);
				insert.execute();
			}
			// &quot; is needed inside the XML attribute. The quoted alias keeps "Name" in mixed
			// case, because H2 upper-cases unquoted identifiers and {row.Name} would not find
			// NAME.
			String[] urls = { "rows.csv", "rows.xlsx#Data", "rows.json", "jdbc:h2:mem:rows#SELECT NAME AS &quot;Name&quot; FROM ROWS ORDER BY NAME" };
			for (int i = 0; i < urls.length; i++) {
				harness.write("Data" + i + ".testcase", "<testCase><parameterValueSources><parameterValueSource url=\"" + urls[i] + "\" variable=\"row\"/></parameterValueSources><steps>"
						+ apiCall("SetVariable", "name", "acc", "value", "{acc}{row.Name}", "scope", "Global") + "</steps></testCase>");
			}
			// The files run in order csv, xlsx, json, jdbc, appending "abc", "ghi", "def" and
			// "jkl".
			harness.write("Result.testcase", testCase("", apiCall("Compare", "actual", "{acc}", "expected", "abcghidefjkl")));
			run("Data0.testcase", "Data1.testcase", "Data2.testcase", "Data3.testcase", "Result.testcase");
		}
		assertEquals(harness.events.toString(), "run ended 5/0/0", lastEvent());
		// Data0 ran once for each of its three rows.
		assertTrue(harness.events.toString(), harness.events.contains("ended Data0 [3]"));
	}

	@Test
	public void aSourceThatCantBeReadOrIsUnsupportedFailsItsTestCaseAndTheRunGoesOn() throws Exception {
		// One source file does not exist and the other has an unsupported type; each failing test
		// case must not stop the run.
		for (String source : new String[] { "missing.csv", "stock.txt" }) {
			harness.write(source + ".testcase", "<testCase><parameterValueSources><parameterValueSource url=\"data/" + source + "\" variable=\"row\"/></parameterValueSources><steps>"
					+ apiCall("SetVariable", "name", "x", "value", "{row.Name}") + "</steps></testCase>");
		}
		harness.write("Pass.testcase", testCase("", apiCall("SetVariable", "name", "x", "value", "1")));
		run("missing.csv.testcase", "stock.txt.testcase", "Pass.testcase");
		assertTrue(harness.events.toString(), harness.events.contains("ended missing.csv failed") && harness.events.contains("ended stock.txt failed"));
		assertTrue(harness.events.toString(), harness.events.stream().anyMatch(event -> event.startsWith("severe Failed to read the Parameter Value Source data/missing.csv")));
		// Only Pass passed; both source test cases failed.
		assertEquals("run ended 1/0/2", lastEvent());
	}

	@Test
	public void expectedExceptionsPassAThrowingStepAndFailAStepThatDoesNotThrow() throws Exception {
		// The thrown IllegalStateException matches the expected class, so this step passes.
		harness.write("Thrown.testcase", testCase("", step("Fail", "<expectedExceptions><expectedException value=\"java.lang.IllegalStateException\"/></expectedExceptions>",
				"exceptionClass", "java.lang.IllegalStateException", "message", "bad")));
		// SetVariable throws nothing and failIfNotThrown is set, so this step fails.
		harness.write("NotThrown.testcase", testCase("", step("SetVariable", "<expectedExceptions><expectedException value=\"bad\" target=\"Message\" failIfNotThrown=\"true\"/>"
				+ "</expectedExceptions>", "name", "x", "value", "1")));
		run("Thrown.testcase", "NotThrown.testcase");
		assertTrue(harness.events.toString(), harness.events.contains("ended Thrown"));
		assertTrue(harness.events.toString(), harness.events.contains("severe {ASSERTION_FAILED}The Expected Exception was not thrown."));
		assertEquals("run ended 1/0/1", lastEvent());
	}

	@Test
	public void resultAssertionsCompareAnExpressionResultWithTheExpectedValue() throws Exception {
		// GetEnvironmentVariable is expected to read this system property. Concat gives ab="xy",
		// so the expressions evaluate to "xy!", true and "XY42".
		System.setProperty("elridor.test", "42");
		harness.write("Passes.testcase", testCase("", step("Concat", "<resultAssertions><resultAssertion title=\"joined\" actual=\"{ab &amp; '!'}\" expected=\"xy!\"/>"
				+ "<resultAssertion title=\"computed\" actual=\"{2 * 3 = 6 and ab != 'x'}\" expected=\"true\"/>"
				+ "<resultAssertion title=\"functions\" actual=\"{Upper(ab) &amp; GetEnvironmentVariable('elridor.test')}\" expected=\"XY42\"/></resultAssertions>",
				"a", "x", "b", "y", "resultName", "ab") + step("Split", "<resultAssertions><resultAssertion title=\"field\" resultName=\"second\" expected=\"b\"/></resultAssertions>",
				"text", "a;b;c", "separator", ";", "resultName", "parts")));
		harness.write("Fails.testcase", testCase("", step("Concat", "<resultAssertions><resultAssertion title=\"joined\" actual=\"{ab}\" expected=\"yx\"/></resultAssertions>",
				"a", "x", "b", "y", "resultName", "ab")));
		run("Passes.testcase", "Fails.testcase");
		// The message shows the actual value first, then the expected one.
		assertTrue(harness.events.toString(), harness.events.contains("severe {ASSERTION_FAILED}Result assertion 'joined' failed: 'xy' == 'yx'"));
		assertEquals("run ended 1/0/1", lastEvent());
	}

	@Test
	public void clausesRunAsTheApiAsksAndFinallyRunsAfterAFailure() throws Exception {
		String clauses = "<clauses><clause name=\"then\"><steps>" + apiCall("SetVariable", "name", "branch", "value", "then") + "</steps></clause>"
				+ "<clause name=\"else\"><steps>" + apiCall("SetVariable", "name", "branch", "value", "else") + "</steps></clause></clauses>";
		String cleanUp = "<clauses><clause name=\"cleanUp\"><steps>" + apiCall("SetVariable", "name", "acc", "value", "cleaned", "scope", "Global") + "</steps></clause></clauses>";
		// The condition is false, so the else clause sets branch. Fail then stops the test case
		// and skips the SetVariable, but the Finally clause still sets acc to "cleaned".
		harness.write("If.testcase", testCase("", step("If", clauses, "condition", "false") + apiCall("Compare", "actual", "{branch}", "expected", "else")
				+ apiCall("Fail", "message", "stop") + apiCall("SetVariable", "name", "acc", "value", "not run", "scope", "Global")
				+ step("com.elridor.plugins.bundled.apis.control.Finally", cleanUp)));
		// With Continue, the Compare after Fail still runs; it checks that the Finally in
		// If.testcase set acc. Both test cases fail because of their Fail steps.
		harness.write("Continue.testcase", testCase("failureBehaviour=\"Continue\"", apiCall("Fail", "message", "go on") + apiCall("Compare", "actual", "{acc}", "expected", "cleaned")));
		run("If.testcase", "Continue.testcase");
		assertTrue(harness.events.toString(), harness.events.contains("skipped SetVariable: Previous failure"));
		assertTrue(harness.events.toString(), harness.events.contains("ended Compare"));
		assertEquals("run ended 0/0/2", lastEvent());
	}

	@Test
	public void aDisabledClauseKeepsTheFailureOfAnEarlierClause() throws Exception {
		// The first clause fails and the second is disabled; the disabled clause must not clear
		// that failure.
		harness.write("Clauses.testcase", testCase("", step("com.elridor.plugins.bundled.apis.control.Finally", "<clauses><clause name=\"first\"><steps>"
				+ apiCall("Fail", "message", "first failed") + "</steps></clause><clause name=\"second\" tags=\"disabled\"><steps/></clause></clauses>")));
		run("Clauses.testcase");
		assertEquals(harness.events.toString(), "run ended 0/0/1", lastEvent());
	}

	/**
	 * Runs a test case on the controller in TestAuthoring mode. At the Starting and BeforeChildren
	 * events of each API call the action gets the controller, the titles of the calls at these
	 * events so far and the call's execution.
	 */
	private TestItemExecutionStatus runDirect(String file, final DebuggerAction action) throws Exception {
		// A container running the stub plugin; the manager below is started here and shut down in
		// finally.
		ProcessTestExecutionContainer container = new ProcessTestExecutionContainer("StubPlugin", Collections.<String>emptyList(),
				Collections.singletonList(TestTestRunner.stubPlugin().getRelativeClasspathRoot()), "com.elridor.stubs.plugin.StubTestExecutionContainer", Collections.<String>emptyList(), null);
		// Kept in a field so hotSwap can resolve API references on the same running manager.
		manager = new TestExecutionContainerManagerImpl();
		manager.addTestExecutionContainer(container);
		manager.start();
		try {
			ITestCase testCase = new TestCaseLoader(TestTestRunner.testProject(projectDirectory, harness.testsDirectory)).loadTestCase(new File(harness.testsDirectory, file));
			manager.resolveApiReferences(testCase);
			// The global acc starts empty, as in run, and TestAuthoring mode allows stepping and
			// swapping during the run.
			final TestExecutionControllerImpl controller = new TestExecutionControllerImpl(1, manager, projectDirectory.getPath(), null, null, null, null, null,
					Collections.singletonMap("acc", ""), RunMode.TestAuthoring, null, null, null);
			final List<String> steps = new ArrayList<String>();
			controller.addTestExecutionListener((ITestExecutionListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ITestExecutionListener.class },
					new InvocationHandler() {
						@Override
						public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
							// Both events fire for an API call, so a call with clauses such as If
							// or Finally shows up twice. args[1] is the item and args[2] its
							// execution.
							if (method.getName().matches("testItemExecution(Starting|BeforeChildren)") && args[1] instanceof IApiCall) {
								steps.add(((IApiCall) args[1]).getTitle());
								action.act(controller, steps, (ITestItemExecution) args[2]);
							}
							return null;
						}
					}));
			// The test case runs on this thread, so the listener, and with it the action, runs
			// during this call.
			return controller.executeTestItem(null, testCase, null, 0, -1, FailureBehaviour.Abort).getTestItemExecutionStatus();
		} finally {
			manager.shutdown();
		}
	}

	interface DebuggerAction {
		void act(TestExecutionControllerImpl controller, List<String> steps, ITestItemExecution execution) throws Exception;
	}

	private static String titled(String title, String apiCall) {
		// Replaces only the first title attribute with a word-character value, which is the outer
		// API call's own title.
		return apiCall.replaceFirst("title=\"\\w+\"", "title=\"" + title + "\"");
	}

	@Test
	public void steppingBackwardsBeforeAStepRerunsThePreviousStep() throws Exception {
		// Stepping back before Compare reruns First, so acc goes "" → "x" → "xx"; the Compare
		// passes only if First ran twice.
		harness.write("Steps.testcase", testCase("", titled("First", apiCall("Concat", "a", "{acc}", "b", "x", "resultName", "acc"))
				+ apiCall("Compare", "actual", "{acc}", "expected", "xx")));
		final List<String> seen = new ArrayList<String>();
		assertEquals(TestItemExecutionStatus.SUCCEEDED, runDirect("Steps.testcase", (controller, steps, execution) -> {
			// The steps list grows with every event, so this branch fires only at Compare's first
			// start.
			if (steps.size() == 2) {
				assertTrue(controller.canStepBackwards());
				controller.stepBackwards();
			}
			seen.add(steps.get(steps.size() - 1));
		}));
		assertEquals("[First, Compare, First, Compare]", seen.toString());
	}

	/**
	 * Writes the edited test case, loads it again and swaps it into the run.
	 */
	private void hotSwap(TestExecutionControllerImpl controller, File file, String edited) throws Exception {
		Files.write(file.toPath(), edited.getBytes(StandardCharsets.UTF_8));
		ITestCase testCase = new TestCaseLoader(TestTestRunner.testProject(projectDirectory, harness.testsDirectory)).loadTestCase(file);
		manager.resolveApiReferences(testCase);
		controller.hotSwapTestCase(testCase);
	}

	@Test
	public void hotSwapRunsTheEditedStepAndPushingAnExecutionJumpsToIt() throws Exception {
		// After the swap at the first step, the edited step "New" runs in place of "Old". Child
		// executions are numbered from 1, so at the third start (Fail) pushing ":3" jumps to
		// Compare and Fail never fails.
		String steps = apiCall("Fail", "message", "skipped by the push") + apiCall("Compare", "actual", "{v}", "expected", "new");
		final String edited = testCase("", titled("New", apiCall("SetVariable", "name", "v", "value", "new")) + steps);
		final File file = harness.write("Edited.testcase", testCase("", titled("Old", apiCall("SetVariable", "name", "v", "value", "old")) + steps));
		final List<String> seen = new ArrayList<String>();
		TestItemExecutionStatus status = runDirect("Edited.testcase", (controller, started, execution) -> {
			seen.add(started.get(started.size() - 1));
			if (started.size() == 1) {
				hotSwap(controller, file, edited);
			} else if (started.size() == 3) {
				controller.pushTestExecutionItem(execution.getParentExecutionId() + ":3");
			}
		});
		assertEquals("[Old, New, Fail, Compare]", seen.toString());
		assertEquals(TestItemExecutionStatus.SUCCEEDED, status);
	}

	@Test
	public void hotSwapAfterAStepIsInsertedRunsTheNewStep() throws Exception {
		// substring(8) drops the 8 characters of "<apiCall" so a testItemId attribute can be put
		// in front; the ids let the swapped test case line up with the running one.
		String first = "<apiCall testItemId=\"1\"" + titled("First", apiCall("SetVariable", "name", "v", "value", "old")).substring(8);
		String check = "<apiCall testItemId=\"2\"" + apiCall("Compare", "actual", "{v}", "expected", "new").substring(8);
		final File file = harness.write("Inserted.testcase", testCase("", first + check));
		final String edited = testCase("", first + "<apiCall testItemId=\"3\"" + titled("New", apiCall("SetVariable", "name", "v", "value", "new")).substring(8) + check);
		final List<String> seen = new ArrayList<String>();
		TestItemExecutionStatus status = runDirect("Inserted.testcase", (controller, started, execution) -> {
			seen.add(started.get(started.size() - 1));
			if (started.size() == 1) {
				hotSwap(controller, file, edited);
			}
		});
		// First runs again after the swap, then the inserted step, so Compare sees v="new".
		assertEquals("[First, First, New, Compare]", seen.toString());
		assertEquals(TestItemExecutionStatus.SUCCEEDED, status);
	}

	@Test
	public void poppingTheRunningStepRerunsItAndClearingDropsQueuedPushes() throws Exception {
		harness.write("Pop.testcase", testCase("", apiCall("SetVariable", "name", "v", "value", "1") + apiCall("Compare", "actual", "{v}", "expected", "1")));
		final List<String> seen = new ArrayList<String>();
		TestItemExecutionStatus status = runDirect("Pop.testcase", (controller, started, execution) -> {
			seen.add(started.get(started.size() - 1));
			if (started.size() == 1) {
				// The push is dropped at once by clearUnexecutedChildren, so the run does not
				// jump.
				controller.pushTestExecutionItem(execution.getParentExecutionId() + ":3");
				controller.clearUnexecutedChildren(execution.getParentExecutionId());
			} else if (started.size() == 2) {
				// Popping the running Compare makes it run again, which gives the second "Compare"
				// in seen.
				controller.popTestExecutionItem(execution.getExecutionId());
			}
		});
		assertEquals("[SetVariable, Compare, Compare]", seen.toString());
		assertEquals(TestItemExecutionStatus.SUCCEEDED, status);
	}

	@Test
	public void steppingBackInAClauseOrAtItsCallsBeforeChildrenPauseRerunsThePreviousStep() throws Exception {
		String ifCall = step("If", "<clauses><clause name=\"then\"><steps>" + titled("A", apiCall("SetVariable", "name", "w", "value", "1"))
				+ titled("B", apiCall("Compare", "actual", "{w}", "expected", "1")) + "</steps></clause></clauses>", "condition", "true");
		harness.write("Clause.testcase", testCase("", titled("P", apiCall("SetVariable", "name", "v", "value", "1")) + ifCall + titled("Q", apiCall("Compare", "actual", "{v}", "expected", "1"))));
		harness.write("Sub.testcase", "<testCase callable=\"true\"><steps>" + ifCall + "</steps></testCase>");
		harness.write("Call.testcase", testCase("", "<testCaseCall testCaseId=\"Sub.testcase\"/>"));
		final List<String> seen = new ArrayList<String>();
		DebuggerAction stepBack = (controller, steps, execution) -> {
			String title = steps.get(steps.size() - 1);
			seen.add(title);
			// The second "If" is the call's BeforeChildren pause. A step-back at the first step of
			// the clause runs the clause again; before the first step of a called test case, the
			// test case.
			if (Collections.frequency(steps, title) == (title.equals("If") ? 2 : 1) && title.matches("If|A|B")) {
				controller.stepBackwards();
			}
		};
		// Trace: the second "If" (BeforeChildren) steps back to P, and the later If events no
		// longer match. The first A steps back, rerunning the clause from A, and the first B steps
		// back to A.
		assertEquals(TestItemExecutionStatus.SUCCEEDED, runDirect("Clause.testcase", stepBack));
		assertEquals("[P, If, If, P, If, If, A, A, B, A, B, Q]", seen.toString());
		seen.clear();
		// Here the step-back at the call's BeforeChildren pause reruns the called test case, so If
		// appears four times before A.
		assertEquals(TestItemExecutionStatus.SUCCEEDED, runDirect("Call.testcase", stepBack));
		assertEquals("[If, If, If, If, A, A, B, A, B]", seen.toString());
	}

	@Test
	public void restartingOrPoppingInAClauseRerunsTheStepOrTheCall() throws Exception {
		harness.write("Finally.testcase", testCase("", step("com.elridor.plugins.bundled.apis.control.Finally", "<clauses><clause name=\"c1\"><steps>"
				+ titled("S1", apiCall("SetVariable", "name", "v", "value", "1")) + "</steps></clause><clause name=\"c2\"><steps>"
				+ titled("S2", apiCall("Compare", "actual", "{v}", "expected", "1")) + "</steps></clause></clauses>")));
		final List<String> seen = new ArrayList<String>();
		assertEquals(TestItemExecutionStatus.SUCCEEDED, runDirect("Finally.testcase", (controller, steps, execution) -> {
			// Strips the package prefix, so the Finally call's title becomes "Finally".
			seen.add(steps.get(steps.size() - 1).replaceAll(".*\\.", ""));
			if (seen.size() == 3) {
				// Restarting S1's own execution reruns S1 (the fourth entry).
				controller.restartTestExecutionItem(execution.getExecutionId());
			} else if (seen.size() == 4) {
				// Popping S1's clause reruns the whole Finally call, which gives the second pair
				// of "Finally".
				controller.popTestExecutionItem(execution.getParentExecutionId());
			} else if (seen.size() == 7) {
				// Restarting the running clause leaves it to end; the next clause then runs.
				controller.restartTestExecutionItem(execution.getParentExecutionId());
			}
		}));
		assertEquals("[Finally, Finally, S1, S1, Finally, Finally, S1, S2]", seen.toString());
	}

	@Test
	public void connectionStatesAreStoredAsVariablesAndShownInSnapshots() {
		TestExecutionControllerImpl controller = new TestExecutionControllerImpl();
		// The no-argument constructor is enough here; the state is stored under its variable name
		// "db" in Global scope.
		ConnectionStateImpl connectionState = new ConnectionStateImpl(null, "Database", null, null, "db", ValueScope.Global);
		controller.updateConnectionState(-1, connectionState);
		assertSame(connectionState, controller.getTestExecutionContext().getValue("db", null));
		assertSame(connectionState, controller.takeValueSnapshot(false, null).getValues().get("0:Global").get("db"));
	}

	@Test
	public void aFilterInAVariablePathKeepsTheRowsForWhichItIsTrue() throws Exception {
		Files.write(new File(projectDirectory, "items.csv").toPath(), "name,price\npen,5\nink,12\npad,20\n".getBytes(StandardCharsets.UTF_8));
		// price >= 10 keeps ink (12) and pad (20) in file order, so [0].name is "ink".
		harness.write("Filter.testcase", testCase("", step("Compare", "<parameterValueSources><parameterValueSource url=\"items.csv\" variable=\"items\"/></parameterValueSources>",
				"actual", "{items[price >= 10][0].name}", "expected", "ink")));
		run("Filter.testcase");
		assertEquals(harness.events.toString(), "run ended 1/0/0", lastEvent());
	}
}
