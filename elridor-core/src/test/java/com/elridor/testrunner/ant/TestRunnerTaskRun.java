/*
 * Tests the part of RunnerTask's work that follows the licence check: the test run, the JUnit
 * reports, the outcome and plan reporting. setUp writes five small test cases with the
 * TestTestRunner helpers and records Ant messages of INFO level or above in log.
 * runAfterLicenceCheck calls the needed steps through call(), which uses reflection, and captures
 * System.out while the tests run. The tests check the order of log lines, JUnit.xml, the
 * BuildException or warning from logOutcome, and the executions and step results the local
 * reporting server received.
 */
package com.elridor.testrunner.ant;

import static com.elridor.testrunner.java.TestTestRunner.apiCall;
import static com.elridor.testrunner.java.TestTestRunner.step;
import static com.elridor.testrunner.java.TestTestRunner.testCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elridor.stubs.zephyr.ZephyrStandInServer;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The part of the task's run that comes after the licence check, called directly: the test run,
 * the JUnit reports and the outcome.
 */
public class TestRunnerTaskRun {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	@Rule
	public Timeout timeout = Timeout.seconds(120);

	/**
	 * Ant priorities run from 0 for errors upward, so the filter in setUp keeps errors, warnings
	 * and info lines and drops verbose and debug ones.
	 */
	private final List<String> log = new ArrayList<String>();
	private File projectDirectory;
	private RunnerTask task;
	/**
	 * Set only by reportTo. Without it, null is handed to setSecureProperties.
	 */
	private Map<String, String> secureProperties;

	@Before
	public void setUp() throws Exception {
		projectDirectory = folder.newFolder("Demo");
		Files.write(new File(projectDirectory, ".testproject").toPath(), "<testProject title=\"Demo\"/>".getBytes(StandardCharsets.UTF_8));
		// Pass joins x and y into xy and compares {xy} with "xy". Fail compares 1 with 2. Off is
		// tagged disabled and Called is callable, so neither is expected to run on its own.
		write("Smoke/Pass.testcase", testCase("", apiCall("Concat", "a", "x", "b", "y", "resultName", "xy") + apiCall("Compare", "actual", "{xy}", "expected", "xy")));
		write("Smoke/Fail.testcase", testCase("", apiCall("Compare", "actual", "1", "expected", "2")));
		write("Regression/Pass2.testcase", testCase("", apiCall("SetVariable", "name", "v", "value", "1")));
		write("Regression/Off.testcase", testCase("tags=\"disabled\"", apiCall("SetVariable", "name", "v", "value", "1")));
		write("Regression/Called.testcase", testCase("callable=\"true\"", apiCall("SetVariable", "name", "v", "value", "1")));
		Project project = new Project();
		project.init();
		project.addBuildListener(new BuildListener() {
			public void messageLogged(BuildEvent event) {
				if (event.getPriority() <= Project.MSG_INFO) {
					log.add(event.getMessage());
				}
			}

			public void buildStarted(BuildEvent event) {
			}

			public void buildFinished(BuildEvent event) {
			}

			public void targetStarted(BuildEvent event) {
			}

			public void targetFinished(BuildEvent event) {
			}

			public void taskStarted(BuildEvent event) {
			}

			public void taskFinished(BuildEvent event) {
			}
		});
		task = new RunnerTask();
		task.setProject(project);
		task.setProjectPath(projectDirectory);
		task.setResultsPath(new File(folder.getRoot(), "Results").getPath());
		task.createPluginProperties().setMaxMemory(300);
	}

	/**
	 * Returns the position of the first line with both the prefix and the suffix, or -1. An empty
	 * suffix matches any line.
	 */
	private int indexOf(String prefix, String suffix) {
		for (int i = 0; i < log.size(); i++) {
			if (log.get(i).startsWith(prefix) && log.get(i).endsWith(suffix)) {
				return i;
			}
		}
		return -1;
	}

	private void write(String path, String xml) throws Exception {
		File file = new File(projectDirectory, "tests/" + path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	private FileSet fileSet(String dir, String includes) {
		FileSet fileSet = new FileSet();
		fileSet.setDir(new File(projectDirectory, "tests/" + dir));
		if (includes != null) {
			fileSet.setIncludes(includes);
		}
		return fileSet;
	}

	/**
	 * InvocationTargetException is unwrapped, so a BuildException from the called step reaches the
	 * test's catch directly.
	 */
	private Object call(String method) throws Throwable {
		Method declared = RunnerTask.class.getDeclaredMethod(method);
		declared.setAccessible(true);
		try {
			return declared.invoke(task);
		} catch (InvocationTargetException ex) {
			throw ex.getCause();
		}
	}

	/**
	 * The steps before the licence check that the run needs, then those after it.
	 */
	private String runAfterLicenceCheck() throws Throwable {
		// These steps must run in this order. setSecureProperties must come after loadTestProject,
		// because it sets values on the project that step loaded.
		call("createResultsDirectory");
		task.createArtifactsDirectory();
		task.loadTestProject();
		task.testProject.setSecureProperties(secureProperties);
		call("loadTestPlugins");
		call("checkSfMetadataCache");
		// System.out is restored in finally even when runTests throws. The captured output is what
		// the first test searches for the launch setting -Xmx300m.
		PrintStream out = System.out;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		System.setOut(new PrintStream(output, true, "UTF-8"));
		try {
			call("runTests");
		} finally {
			System.setOut(out);
		}
		task.triggerJunitReports(true, true);
		return output.toString("UTF-8");
	}

	@Test
	public void runsFileAndFolderFileSetsWritesJUnitReportsAndFailsTheBuild() throws Throwable {
		task.addFileset(fileSet("Smoke", "*.testcase"));
		task.addFileset(fileSet("Regression", null));
		String output = runAfterLicenceCheck();
		assertTrue(output, output.contains("-Xmx300m"));
		// Off is reported as skipped because of its disabled tag, after the run has started.
		assertTrue(log.toString(), indexOf("Skipping Test Case - disabled.", "Regression" + File.separator + "Off.testcase") > indexOf("Test Run Started", ""));
		// Only Pass, Fail and Pass2 run. Off is skipped and Called is never run on its own.
		assertEquals(log.toString(), 3, log.stream().filter(line -> line.startsWith("Running Test Case.")).count());
		// Smoke's fileset was added first, so Fail runs before Regression's Pass2.
		assertTrue(log.toString(), indexOf("Running Test Case.", "Pass2.testcase") > indexOf("Running Test Case.", "Fail.testcase"));
		assertTrue(log.toString(), indexOf("Test Run Ended", "") > indexOf("Running Test Case.", "Pass2.testcase"));
		assertEquals(log.toString(), -1, indexOf("Running Test Case.", "Called.testcase"));
		String junit = new String(Files.readAllBytes(new File(task.resultsDirectory, "JUnit.xml").toPath()), StandardCharsets.UTF_8);
		// n occurrences split the text into n + 1 pieces, so 3 means one testcase element each for
		// Pass, Fail and Pass2. Off counts as skipped in the outcome but has no element.
		assertEquals(junit, 3, junit.split("<testcase ").length - 1);
		assertTrue(junit, junit.contains("<![CDATA[Values differ: expected '2' but was '1']]>"));
		assertTrue(new File(task.resultsDirectory, "JUnit html/junit-noframes.html").isFile());
		try {
			call("logOutcome");
			fail("The build must fail");
		} catch (BuildException ex) {
			assertEquals("Test run ended with failures.  Successful: 2, Skipped: 1, Failed: 1", ex.getMessage());
		}
	}

	@Test
	public void stopTestRunOnErrorSkipsTheRestAndDontFailBuildOnlyWarns() throws Throwable {
		// Fail runs first and stops the run, so Pass2 and Off are both counted as skipped: 0
		// successful, 2 skipped, 1 failed.
		task.addFileset(fileSet("Smoke", "Fail.testcase"));
		task.addFileset(fileSet("Regression", null));
		task.setStopTestRunOnError(true);
		task.setDontFailBuild(true);
		runAfterLicenceCheck();
		String junit = new String(Files.readAllBytes(new File(task.resultsDirectory, "JUnit.xml").toPath()), StandardCharsets.UTF_8);
		// Pass2 never ran, so its JUnit entry has time 0.0 and a skipped element.
		assertTrue(junit, junit.contains("name=\"Pass2\" time=\"0.0\">\n\t\t<skipped message=\"Test Case skipped\"/>"));
		call("logOutcome");
		assertTrue(log.toString(), log.contains("WARNING: Test run ended with failures - not failing due to dontFailBuild setting.  Successful: 0, Skipped: 2, Failed: 1"));
	}

	@Test
	public void testCasesWithOneFileNameInTwoFoldersAreReportedApart() throws Throwable {
		// {100 - 15} gives 85, which differs from 80, so Smoke/Login fails while Regression/Login
		// passes, and the two must not merge under their shared file name.
		write("Smoke/Login.testcase", testCase("", apiCall("Compare", "actual", "{100 - 15}", "expected", "80")));
		write("Regression/Login.testcase", testCase("", apiCall("SetVariable", "name", "v", "value", "1")));
		task.addFileset(fileSet("Smoke", "Login.testcase"));
		task.addFileset(fileSet("Regression", "Login.testcase"));
		runAfterLicenceCheck();
		String junit = new String(Files.readAllBytes(new File(task.resultsDirectory, "JUnit.xml").toPath()), StandardCharsets.UTF_8);
		assertEquals(junit, 1, junit.split("<testcase classname=\"tests/Smoke/Login.testcase\"").length - 1);
		assertEquals(junit, 1, junit.split("<testcase classname=\"tests/Regression/Login.testcase\"").length - 1);
		assertTrue(new File(task.resultsDirectory, "Smoke_Login.testcase.html").isFile() && new File(task.resultsDirectory, "Regression_Login.testcase.html").isFile());
		try {
			call("logOutcome");
			fail("The build must fail");
		} catch (BuildException ex) {
			assertEquals("Test run ended with failures.  Successful: 1, Skipped: 0, Failed: 1", ex.getMessage());
		}
	}

	/**
	 * A test case of design steps, associated with the issue.
	 */
	private void writeDesignSteps(String path, String issueKey, String... stepsAndCompared) throws Exception {
		// Takes pairs of step name and actual value. Each design step wraps a Compare against "1",
		// so a value of "1" passes and any other value fails.
		StringBuilder steps = new StringBuilder();
		for (int i = 0; i < stepsAndCompared.length; i += 2) {
			steps.append(step("com.elridor.plugins.bundled.apis.design.DesignStep", "<clauses><clause name=\"substeps\"><steps>"
					+ apiCall("Compare", "actual", stepsAndCompared[i + 1], "expected", "1") + "</steps></clause></clauses>", "name", stepsAndCompared[i]));
		}
		write(path, "<testCase><steps>" + steps + "</steps><associations><association type=\"ZEPHYR.TEST\" connectionId=\"zephyr\" entityKey=\"" + issueKey
				+ "\"/></associations></testCase>");
	}

	/**
	 * Connections to the stand-in server with these ids and added settings, with their secrets, and
	 * the plan Sprint with an enabled reporting feature for each; the run takes the plan's folder.
	 */
	private void reportTo(ZephyrStandInServer server, String... idsAndSettings) throws Exception {
		// The connection settings are one semicolon-separated string.
		String url = "http://127.0.0.1:" + server.getPort();
		StringBuilder connections = new StringBuilder();
		StringBuilder features = new StringBuilder();
		secureProperties = new HashMap<String, String>();
		for (int i = 0; i < idsAndSettings.length; i += 2) {
			String id = idsAndSettings[i];
			connections.append("<connection id=\"" + id + "\" name=\"" + id + "\" url=\"jiraUrl=" + url + "/jira;jiraUser=user;projectKey=PRJ;zephyrUrl=" + url
					+ "/zephyr;zephyrUser=user" + idsAndSettings[i + 1] + "\"/>");
			features.append("<testPlanFeature type=\"REPORTING\" name=\"ZEPHYR.CLOUD\" connectionId=\"" + id + "\"><settings><setting name=\"version\" value=\"1.0\"/>"
					+ "<setting name=\"cycle\" value=\"Sprint 1\"/><setting name=\"createMissingCycles\" value=\"true\"/></settings></testPlanFeature>");
			// Secret keys are prefixed with the connection id, so each connection's tokens are
			// kept apart.
			secureProperties.putAll(Map.of(id + "/jiraApiToken", "token", id + "/zephyrAccessKey", "access", id + "/zephyrSecretKey", "secret"));
		}
		// This overwrites the .testproject file from setUp, so the project now has connections but
		// no title.
		Files.write(new File(projectDirectory, ".testproject").toPath(), ("<testProject><connections>" + connections + "</connections></testProject>").getBytes(StandardCharsets.UTF_8));
		// "../plans/Sprint" is resolved from the tests folder, so the plan sits at
		// Demo/plans/Sprint.
		write("../plans/Sprint/.testplan", "<testPlan><testPlanFeatures>" + features + "</testPlanFeatures></testPlan>");
		// The plan folder's fileset has no includes, so it takes the plan and every test instance
		// file in that folder.
		task.addFileset(fileSet("../plans/Sprint", null));
		// The plan declares the reporting feature, and this element enables it for the run.
		PlanFeature planFeature = new PlanFeature();
		planFeature.setType("REPORTING");
		planFeature.setName("ZEPHYR.CLOUD");
		planFeature.setEnabled("true");
		task.addPlanFeature(planFeature);
	}

	@Test
	public void reportsTheTestInstancesOfATestPlanThroughItsEnabledFeature() throws Throwable {
		ZephyrStandInServer server = new ZephyrStandInServer(0, "user", "token", "access", "secret");
		try {
			server.addProject("PRJ");
			server.addVersion("PRJ", "1.0");
			server.addIssue("PRJ", "PRJ-1", "Login", "Open", "Log in");
			server.addIssue("PRJ", "PRJ-2", "Pay", "Pay", "Confirm");
			writeDesignSteps("Smoke/Login.testcase", "PRJ-1", "Open", "1", "Log in", "1");
			// Confirm is skipped after Pay fails, and its step result stays unexecuted.
			writeDesignSteps("Smoke/Pay.testcase", "PRJ-2", "Pay", "2", "Confirm", "1");
			write("../plans/Sprint/A.testinstance", "<testInstance testCase=\"Smoke/Login.testcase\"/>");
			write("../plans/Sprint/B.testinstance", "<testInstance testCase=\"Smoke/Pay.testcase\"/>");
			// A second instance of one test case is reported on its own.
			write("../plans/Sprint/C.testinstance", "<testInstance testCase=\"Smoke/Login.testcase\"/>");
			reportTo(server, "zephyr", "");
			runAfterLicenceCheck();
			// All three instances report into one cycle, "Sprint 1", which the server created
			// because createMissingCycles is true.
			assertEquals(1, server.cycles.size());
			List<String> results = new ArrayList<String>();
			for (JsonObject execution : server.executions) {
				// The status id is a JSON number, and the comment is read as a string, so it
				// prints without quotes.
				results.add(execution.getAsJsonObject("status").get("id") + " " + execution.get("comment").getAsString());
			}
			for (JsonObject stepResult : server.stepResults) {
				// stepResult.get("comment") is a JsonElement, so string comments print with quotes
				// and absent ones print as null.
				results.add(stepResult.getAsJsonObject("status").get("id") + " " + stepResult.get("comment"));
			}
			// Executions A, B, C give: A passes with the fixed comment, B fails with the Compare
			// message, C passes. Step results give: A's two steps pass; B's Pay fails (actual 2
			// against expected 1) and Confirm is -1, unexecuted; C's two steps pass.
			assertEquals("[1 Executed via Provar, 2 Values differ: expected '1' but was '2', 1 Executed via Provar, 1 null, 1 null, 2 \"Values differ: expected '1' but was '2'\", -1 null, 1 null, 1 null]",
					results.toString());
			assertEquals(3, server.attachments.size());
			try {
				call("logOutcome");
				fail("The build must fail");
			} catch (BuildException ex) {
				// The outcome counts instances, not test cases: A and C pass and B fails.
				assertEquals("Test run ended with failures.  Successful: 2, Skipped: 0, Failed: 1", ex.getMessage());
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void reportsBddStepsAndActualResultsAsStepResults() throws Throwable {
		ZephyrStandInServer server = new ZephyrStandInServer(0, "user", "token", "access", "secret");
		try {
			server.addProject("PRJ");
			server.addVersion("PRJ", "1.0");
			// PRJ-1 has three BDD steps for Buy's Given, When and Then, and PRJ-2 has one step for
			// Pay's design step.
			server.addIssue("PRJ", "PRJ-1", "Shop", "Given the shop is open", "When I pay", "Then I get a receipt");
			server.addIssue("PRJ", "PRJ-2", "Pay", "Pay");
			String bdd = "com.elridor.plugins.bundled.apis.bdd.";
			String association = "</steps><associations><association type=\"ZEPHYR.TEST\" connectionId=\"%s\" entityKey=\"%s\"/></associations></testCase>";
			write("Shop/Buy.testcase", "<testCase><steps>" + apiCall(bdd + "Given", "description", "the shop is open") + apiCall(bdd + "When", "description", "I pay")
					+ step(bdd + "Then", "<clauses><clause name=\"substeps\"><steps>" + apiCall("Fail", "message", "No receipt") + "</steps></clause></clauses>", "description",
							"I get a receipt") + String.format(association, "bdd", "PRJ-1"));
			write("Shop/Pay.testcase", "<testCase><steps>" + step("com.elridor.plugins.bundled.apis.design.DesignStep", "<clauses><clause name=\"substeps\"><steps>"
					+ apiCall("com.elridor.plugins.bundled.apis.design.ActualResult", "actualResult", "Receipt 42 printed") + "</steps></clause></clauses>", "name", "Pay")
					+ String.format(association, "zephyr", "PRJ-2"));
			write("../plans/Sprint/A.testinstance", "<testInstance testCase=\"Shop/Buy.testcase\"/>");
			write("../plans/Sprint/B.testinstance", "<testInstance testCase=\"Shop/Pay.testcase\"/>");
			// The "bdd" connection reports steps in the BddSteps style and "zephyr" uses the
			// default. Each test case names its connection in its association.
			reportTo(server, "bdd", ";teststepStyle=BddSteps", "zephyr", "");
			runAfterLicenceCheck();
			List<String> results = new ArrayList<String>();
			for (JsonObject stepResult : server.stepResults) {
				results.add(stepResult.getAsJsonObject("status").get("id") + " " + stepResult.get("comment"));
			}
			// Given and When pass with no comment, Then fails with the Fail step's message, and
			// Pay's step passes with its ActualResult text as the comment.
			assertEquals("[1 null, 1 null, 2 \"No receipt\", 1 \"Receipt 42 printed\"]", results.toString());
		} finally {
			server.stop();
		}
	}
}
