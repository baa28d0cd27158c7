/*
 * Tests the report outputs of a finished run without starting a real runner. Before each test,
 * runTestCases sends a runner's listener events for three test cases to the two HTML loggers,
 * which join listeners through testRunner(). The tests then read the pages those loggers wrote,
 * export a PDF, and use RunnerTask to zip the results and mail them to a local GreenMail SMTP
 * server. They also check which test cases a rerun of the cycle would pick. task() gives
 * RunnerTask this run's project, results folder and root item directly, so its after-run steps
 * work on this run without calling execute().
 */
package com.elridor.testrunner.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elridor.core.model.test.api.IApiCall;
import com.elridor.core.model.test.api.ITestCase;
import com.elridor.core.model.test.java.TestCycleSupport;
import com.elridor.core.testexecution.common.api.TestItemExecutionStatus;
import com.elridor.testrunner.api.IProviderSupportedFeatures;
import com.elridor.testrunner.api.ITestOutputListener;
import com.elridor.testrunner.api.ITestRunListener;
import com.elridor.testrunner.api.ITestRunner;
import com.elridor.testrunner.exporters.PdfExporter;
import com.elridor.testrunner.exporters.TagReportingOptions;
import com.elridor.testrunner.exporters.TestCaseReportingOptions;
import com.elridor.testrunner.java.ExecutionItemImpl;
import com.elridor.testrunner.java.TestRunnerSupport;
import com.elridor.testrunner.loggers.TestCaseDetailHtmlLogger;
import com.elridor.testrunner.loggers.TestRunOverviewHtmlLogger;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.logging.Level;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * The reports after a run, fed a run as the runner reports it: Login passes, Shop/Checkout fails in
 * its second step after writing a screenshot, Logout is skipped.
 */
public class TestRunReports {
	/**
	 * Holds project/tests, the Results folder and outputs such as run.pdf and Results.zip; all of
	 * it is deleted after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	private File testsDirectory;
	private File resultsDirectory;
	private TestProject testProject;
	private ExecutionItemImpl rootExecutionItem;
	/**
	 * dynamicPort picks a free port, so the tests read the real port from
	 * greenMail.getSmtp().getPort() when writing the SMTP settings.
	 */
	private final GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
	/**
	 * Filled with one state per test case by runTestCase. Only testRerunOfTestCycle uses it, to
	 * write the JUnit report.
	 */
	private final List<TestRunnerSupport.JUnitTestCaseState> jUnitTestCaseStates = new ArrayList<TestRunnerSupport.JUnitTestCaseState>();
	/**
	 * Every run event below is sent to each entry in the order the loggers registered.
	 */
	private final List<ITestRunListener> listeners = new ArrayList<ITestRunListener>();

	/**
	 * Pairs with greenMail.start() in runTestCases, so each test gets a fresh server.
	 */
	@After
	public void stopMailServer() {
		greenMail.stop();
	}

	@Before
	public void runTestCases() throws Exception {
		greenMail.start();
		testsDirectory = folder.newFolder("project", "tests");
		resultsDirectory = folder.newFolder("Results");
		// The settings file goes in the project folder, the parent of tests, which is the folder
		// TestProject.load is given.
		Files.write(new File(testsDirectory.getParentFile(), TestProject.SETTINGS_FILE_NAME).toPath(), "<testProject title=\"Shop/Demo\"/>".getBytes(StandardCharsets.UTF_8));
		testProject = TestProject.load(testsDirectory.getParentFile());
		// The loggers are not stored. The tests depend on their constructors registering them
		// through addTestRunListener, so both must be created before the first event below is
		// sent.
		new TestRunOverviewHtmlLogger(testRunner(), testProject, resultsDirectory);
		// INFO is the lowest level of step output the detail page shows, which is why the FINE
		// line logged in step() never appears there.
		new TestCaseDetailHtmlLogger(testRunner(), testProject, resultsDirectory, "Artifacts/", Level.INFO);

		rootExecutionItem = new ExecutionItemImpl(null, null, null, "Test Run", testsDirectory, -1);
		for (ITestRunListener listener : listeners) {
			listener.testRunStarted(null, rootExecutionItem);
		}
		// Login passes, Checkout fails in its second step, and Logout is reported only as skipped,
		// so the counts are one of each.
		runTestCase("Smoke/Login.testcase", TestItemExecutionStatus.SUCCEEDED);
		runTestCase("Smoke/Shop/Checkout.testcase", TestItemExecutionStatus.FAILED);
		runTestCase("Smoke/Logout.testcase", TestItemExecutionStatus.SKIPPED);
		// The root item is ended after all its children and before testRunEnded, so the listeners
		// see a closed run with final counts.
		rootExecutionItem.ended(null);
		for (ITestRunListener listener : listeners) {
			listener.testRunEnded(null, rootExecutionItem);
		}
	}

	/**
	 * A skipped case sends only executionItemSkipped, with no start event and no steps. The other
	 * cases send executionItemStarting, two steps and executionItemEnded, each followed by the
	 * matching JUnit state.
	 */
	private void runTestCase(String path, TestItemExecutionStatus result) throws Exception {
		File file = new File(testsDirectory, path);
		// The ITestCase proxy returns true from hasTag and false or null from everything else, so
		// every case counts as carrying any tag asked about. The item name is the file name
		// without ".testcase", for example "Checkout".
		ExecutionItemImpl testCaseItem = new ExecutionItemImpl(path, proxy(ITestCase.class, "hasTag", Boolean.TRUE), rootExecutionItem, file.getName().replace(".testcase", ""), file, -1);
		if (result == TestItemExecutionStatus.SKIPPED) {
			testCaseItem.ended(result);
			for (ITestRunListener listener : listeners) {
				listener.executionItemSkipped(null, testCaseItem, "Stopping Test Run.");
			}
			TestRunnerSupport.addJunitTestStateForExecutionItemSkipped(jUnitTestCaseStates, testCaseItem, path);
			return;
		}
		for (ITestRunListener listener : listeners) {
			listener.executionItemStarting(null, testCaseItem);
		}
		step(testCaseItem, "Open page", TestItemExecutionStatus.SUCCEEDED);
		if (result == TestItemExecutionStatus.FAILED) {
			// The screenshot is written under Artifacts/Checkout before the failing step and the
			// end event. It is therefore on disk when the loggers handle the end of the case, and
			// later when the results are zipped.
			File screenshot = new File(resultsDirectory, "Artifacts/Checkout/screenshot.png");
			screenshot.getParentFile().mkdirs();
			// A blank 20 by 10 image is enough, because the tests check only the link, the file
			// name and the file size.
			ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", screenshot);
		}
		step(testCaseItem, "Compare total", result);
		testCaseItem.ended(result);
		for (ITestRunListener listener : listeners) {
			listener.executionItemEnded(null, testCaseItem);
		}
		TestRunnerSupport.addJunitTestStateForExecutionItemEnded(jUnitTestCaseStates, testCaseItem, path);
	}

	/**
	 * Step items get output and an end status but no listener events of their own. Each step logs
	 * a FINE line, which the level filter drops, a "Memory usage" line, which the detail page
	 * drops as noise, and a "Done:" line, which is kept. A failing step also logs a SEVERE line
	 * with an exception, which becomes the failure block.
	 */
	private void step(ExecutionItemImpl testCaseItem, String title, TestItemExecutionStatus result) {
		ExecutionItemImpl stepItem = new ExecutionItemImpl(null, proxy(IApiCall.class, null, null), testCaseItem, title, testCaseItem.getFile(), -1);
		TestRunnerSupport.logTestOutputToExecutionItem(stepItem, Level.FINE, null, "Debug detail of " + title, null);
		TestRunnerSupport.logTestOutputToExecutionItem(stepItem, Level.INFO, null, "Done: " + title, null);
		TestRunnerSupport.logTestOutputToExecutionItem(stepItem, Level.INFO, null, "Memory usage of " + title, null);
		if (result == TestItemExecutionStatus.FAILED) {
			TestRunnerSupport.logTestOutputToExecutionItem(stepItem, Level.SEVERE, null, "Expected total 3 but was 4", new IllegalStateException("values differ"));
		}
		stepItem.ended(result);
	}

	@Test
	public void testHtmlOverviewAndDetailPages() throws Exception {
		// Page names come from the test case path with slashes turned into underscores, for
		// example Smoke/Shop/Checkout.testcase becomes Smoke_Shop_Checkout.testcase.html.
		String overview = read(new File(resultsDirectory, "index.html"));
		assertTrue(overview, overview.contains("<a href=\"Smoke_Login.testcase.html\">Login</a>"));
		assertTrue(overview, overview.contains("<a href=\"Smoke_Shop_Checkout.testcase.html\">Checkout</a>"));
		assertTrue(overview, overview.contains("<a href=\"Smoke_Logout.testcase.html\">Logout</a>"));
		assertTrue(overview, overview.contains("<td>Smoke/Shop/Checkout.testcase</td><td>Failed</td>"));
		assertTrue(overview, overview.contains("<td>Smoke/Logout.testcase</td><td>Skipped</td>"));
		assertTrue(overview, overview.contains("<th>Failed</th><td>1</td>"));

		String detail = read(new File(resultsDirectory, "Smoke_Shop_Checkout.testcase.html"));
		assertTrue(detail, detail.contains("Open page") && detail.contains("Compare total") && detail.contains("Done: Compare total"));
		// The failure block keeps the SEVERE message prefixed with "Error: ", followed by the
		// exception's class and message.
		assertTrue(detail, detail.contains("<h2>Failure</h2>\n<pre class=\"Error\">Error: Expected total 3 but was 4\njava.lang.IllegalStateException: values differ"));
		assertTrue(detail, detail.contains("<a href=\"Artifacts/Checkout/screenshot.png\">screenshot.png</a>"));
		// Output below the test output level (INFO) and the runner's noise lines are left out.
		assertFalse(detail, detail.contains("Debug detail") || detail.contains("Memory usage"));

		String passed = read(new File(resultsDirectory, "Smoke_Login.testcase.html"));
		assertTrue(passed, passed.contains("<td class=\"Successful\">Successful</td>"));
		assertFalse(passed, passed.contains("Failure") || passed.contains("screenshot"));
		assertTrue(read(new File(resultsDirectory, "Smoke_Logout.testcase.html")).contains("Stopping Test Run."));
	}

	@Test
	public void testPdfHoldsTheSameCases() throws Exception {
		File pdf = new File(folder.getRoot(), "run.pdf");
		// All nine test case reporting options are on, and the tags option lists "smoke". The
		// artifacts path points at the results' Artifacts folder, so the export can list
		// screenshot.png.
		new PdfExporter().exportExecutionItem(null, pdf.getPath(), rootExecutionItem, new File(resultsDirectory, "Artifacts").getPath(),
				new TestCaseReportingOptions(true, true, true, true, true, true, true, true, true), new TagReportingOptions(true, Arrays.asList("smoke")), true, "pdf", null, null, 0);
		PdfReader reader = new PdfReader(pdf.getPath());
		StringBuilder text = new StringBuilder();
		// PdfReader numbers pages from 1, so the loop runs up to and including getNumberOfPages().
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			text.append(new PdfTextExtractor(reader).getTextFromPage(page));
		}
		reader.close();
		String pdfText = text.toString();
		// The summary gives the counts in the order Successful, Skipped, Failed.
		assertTrue(pdfText, pdfText.contains("Successful: 1, Skipped: 1, Failed: 1"));
		assertTrue(pdfText, pdfText.contains("Login - Successful") && pdfText.contains("Checkout - Failed") && pdfText.contains("Logout - Skipped"));
		assertTrue(pdfText, pdfText.contains("Expected total 3 but was 4") && pdfText.contains("Tags: smoke") && pdfText.contains("Artifact: screenshot.png"));
	}

	@Test
	public void testPdfZipAndEmailAfterRun() throws Exception {
		File smtpSettings = folder.newFile("smtp.properties");
		// mail.from and mail.to are given here. testEmailNeedsRecipients shows that without them
		// no message is sent.
		Files.write(smtpSettings.toPath(), ("mail.smtp.host=127.0.0.1\nmail.smtp.port=" + greenMail.getSmtp().getPort() + "\nmail.from=runner@localhost\nmail.to=team@localhost\n")
				.getBytes(StandardCharsets.UTF_8));
		RunnerTask task = task();
		task.setSmtpPath(smtpSettings.getPath());
		// The order matters. exportPdf writes "Test Run Report.pdf" into the results folder before
		// createZip packs that folder into Results.zip beside it, so the zip contains the PDF and
		// the mail can attach both.
		task.exportPdf();
		task.createZip();
		task.sendEmailIfRequired(false);

		try (ZipFile zipFile = new ZipFile(new File(folder.getRoot(), "Results.zip"))) {
			for (String name : new String[] { "index.html", "Smoke_Shop_Checkout.testcase.html", "Test Run Report.pdf", "Artifacts/Checkout/screenshot.png" }) {
				ZipEntry zipEntry = zipFile.getEntry("Results/" + name);
				// Entries are stored under the folder's own name, "Results/". Comparing each
				// entry's uncompressed size with the file's length checks that the zip holds full
				// copies.
				assertTrue(name, zipEntry != null && zipEntry.getSize() == new File(resultsDirectory, name).length());
			}
		}
		MimeMessage[] messages = greenMail.getReceivedMessages();
		assertEquals(1, messages.length);
		assertEquals("Test Run Results: Successful: 1, Skipped: 1, Failed: 1", messages[0].getSubject());
		MimeMultipart multipart = (MimeMultipart) messages[0].getContent();
		// The three parts are the text body naming each failure with its message, then the PDF,
		// then the zip.
		assertEquals(3, multipart.getCount());
		assertTrue(GreenMailUtil.getBody(multipart.getBodyPart(0)).contains("Failed: Checkout - Expected total 3 but was 4"));
		assertEquals("Test Run Report.pdf", multipart.getBodyPart(1).getFileName());
		assertEquals("Results.zip", multipart.getBodyPart(2).getFileName());
	}

	@Test
	public void testEmailNeedsRecipients() throws Exception {
		// With the host and port but no mail.from or mail.to, sendEmailIfRequired must send
		// nothing and must not throw.
		File smtpSettings = folder.newFile("smtp.properties");
		Files.write(smtpSettings.toPath(), ("mail.smtp.host=127.0.0.1\nmail.smtp.port=" + greenMail.getSmtp().getPort() + "\n").getBytes(StandardCharsets.UTF_8));
		RunnerTask task = task();
		task.setSmtpPath(smtpSettings.getPath());
		task.sendEmailIfRequired(false);
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	/**
	 * A rerun over the run's results leaves out the passed test case, and the skipped one unless
	 * FAILURES_AND_SKIPPED; a test case the run did not have is run.
	 */
	@Test
	public void testRerunOfTestCycle() throws Exception {
		// The JUnit report must exist in the results folder before rerun() points testCyclePath at
		// that folder.
		assertTrue(TestRunnerSupport.createJunitXMLReport(testProject, rootExecutionItem, resultsDirectory, jUnitTestCaseStates, ""));
		// Empty files are enough for the fileset scanner to match. New.testcase was not part of
		// the run.
		for (String path : new String[] { "Smoke/Login.testcase", "Smoke/Shop/Checkout.testcase", "Smoke/Logout.testcase", "Smoke/New.testcase" }) {
			new File(testsDirectory, path).getParentFile().mkdirs();
			new File(testsDirectory, path).createNewFile();
		}
		// FAILURES drops Login, which passed, and Logout, which was skipped, so the already-passed
		// count is 2. It keeps Checkout, which failed, and New, which has no result.
		// FAILURES_AND_SKIPPED also keeps Logout, so the count falls to 1. Paths are relative to
		// the Smoke folder.
		assertEquals(Arrays.asList("New.testcase", "Shop/Checkout.testcase"), rerun("FAILURES", false, 2));
		assertEquals(Arrays.asList("Logout.testcase", "New.testcase", "Shop/Checkout.testcase"), rerun("FAILURES_AND_SKIPPED", true, 1));
	}

	/**
	 * The example project run behind the licence check, then rerun with FAILURES over its results.
	 */
	@Test
	public void testExampleProjectRunAndRerunOfItsFailure() throws Exception {
		File projectDirectory = folder.newFolder("example");
		// The source path is relative to the working directory, so this test needs to run from the
		// module's folder.
		org.apache.commons.io.FileUtils.copyDirectory(new File("../examples/project"), projectDirectory);
		RunnerTask run = runExample(projectDirectory, "Run", "ALL", null);
		String overview = read(new File(run.resultsDirectory, "index.html"));
		for (String testCase : new String[] { "Greeting", "Mismatch", "Variables", "Disabled", "Numbers" }) {
			assertTrue(overview, overview.contains("\">" + testCase + "</a>"));
		}
		assertTrue(overview, overview.contains("<td>Smoke/Mismatch.testcase</td><td>Failed</td>"));
		assertTrue(read(new File(run.resultsDirectory, "Smoke_Mismatch.testcase.html")).contains("Error: Values differ: expected '2' but was '1'"));
		// The zip is written beside the results folder and named after it, so results in "Run"
		// give "Run.zip".
		assertTrue(new File(run.resultsDirectory, "Test Run Report.pdf").length() > 0 && new File(run.resultsDirectory.getParentFile(), "Run.zip").length() > 0);

		RunnerTask rerun = runExample(projectDirectory, "Rerun", "FAILURES", run.resultsDirectory.getPath());
		// The FAILURES rerun runs only Mismatch, which fails again, and counts three test cases as
		// already passed, read through reflection.
		assertEquals("Failed: 1, Successful: 0", "Failed: " + rerun.rootExecutionItem.getFailureCount() + ", Successful: " + rerun.rootExecutionItem.getSuccessfulCount());
		Field alreadyPassed = RunnerTask.class.getDeclaredField("alreadyPassedTestCaseCount");
		alreadyPassed.setAccessible(true);
		assertEquals(3, alreadyPassed.getInt(rerun));
	}

	/**
	 * Runs the example project through the same preparing and running steps as execute(), except
	 * the licence check, then the report, PDF and zip steps. It returns the task so callers can
	 * read its results folder and root item.
	 */
	private RunnerTask runExample(File projectDirectory, String resultsName, String testCycleRunType, String testCyclePath) throws Exception {
		RunnerTask task = new RunnerTask();
		Project project = new Project();
		project.init();
		task.setProject(project);
		task.setProjectPath(projectDirectory);
		task.setResultsPath(new File(folder.getRoot(), resultsName).getPath());
		task.setSecretsPassword("example");
		task.setTestCycleRunType(testCycleRunType);
		task.setTestCyclePath(testCyclePath);
		FileSet smoke = new FileSet();
		// The Smoke fileset includes only .testcase files. The Regression fileset has no includes,
		// so every file in that folder is taken.
		smoke.setDir(new File(projectDirectory, "tests/Smoke"));
		smoke.setIncludes("**/*.testcase");
		task.addFileset(smoke);
		FileSet regression = new FileSet();
		regression.setDir(new File(projectDirectory, "tests/Regression"));
		task.addFileset(regression);
		// execute() up to the licence check, then the steps after it.
		for (String step : new String[] { "resolveUserHome", "resolveProvarHome", "resolveProvarJarPaths", "createResultsDirectory", "createArtifactsDirectory", "loadTestProject",
				"loadSecureProperties", "loadTestPlugins", "runTests" }) {
			Method method;
			try {
				// Each private step is looked up on RunnerTask first, then on the abstract base
				// task that declares the shared steps.
				method = RunnerTask.class.getDeclaredMethod(step);
			} catch (NoSuchMethodException e) {
				method = AbstractProvarTask.class.getDeclaredMethod(step);
			}
			method.setAccessible(true);
			method.invoke(task);
		}
		// The same after-run steps are used as in the tests above: JUnit reports, then the PDF,
		// then the zip, which contains the PDF.
		task.triggerJunitReports(true, false);
		task.exportPdf();
		task.createZip();
		return task;
	}

	/**
	 * Works out which files a rerun of the given type would include, without running anything.
	 * alreadyPassedCount is the number of skipped results the exclusion step must report.
	 */
	private List<String> rerun(String testCycleRunType, boolean includeSkipped, int alreadyPassedCount) throws Exception {
		RunnerTask task = task();
		task.setTestCycleRunType(testCycleRunType);
		task.setTestCyclePath(resultsDirectory.getPath());
		FileSet fileSet = new FileSet();
		// Patterns are relative to the fileset's folder, here one below the tests folder.
		fileSet.setDir(new File(testsDirectory, "Smoke"));
		fileSet.setIncludes("**/*.testcase");
		// This private method changes the fileset so it skips the passed cases, and sets
		// alreadyPassedTestCaseCount, which the assertion below reads.
		Method exclude = RunnerTask.class.getDeclaredMethod("fileSetExcludeFilesForTestCycle", List.class, FileSet.class);
		exclude.setAccessible(true);
		exclude.invoke(task, TestCycleSupport.getTestCasesToExport(task.testCyclePath, true, true, includeSkipped), fileSet);
		Field alreadyPassed = RunnerTask.class.getDeclaredField("alreadyPassedTestCaseCount");
		alreadyPassed.setAccessible(true);
		assertEquals(alreadyPassedCount, alreadyPassed.getInt(task));
		List<String> included = new ArrayList<String>();
		// Separators are turned into '/' so the expected paths match on every platform.
		for (String path : fileSet.getDirectoryScanner(task.getProject()).getIncludedFiles()) {
			included.add(path.replace(File.separatorChar, '/'));
		}
		// The scanner's order is not fixed, so the list is sorted before it is compared.
		included.sort(null);
		return included;
	}

	/**
	 * Sets the task's fields directly from this run, so its export, zip and mail methods can be
	 * called without execute().
	 */
	private RunnerTask task() {
		RunnerTask task = new RunnerTask();
		Project project = new Project();
		project.init();
		task.setProject(project);
		task.testProject = testProject;
		task.resultsDirectory = resultsDirectory;
		task.artifactsDirectory = new File(resultsDirectory, "Artifacts");
		task.rootExecutionItem = rootExecutionItem;
		return task;
	}

	/**
	 * Only addTestRunListener does anything. It adds the listener to listeners, which runTestCases
	 * then drives; every other method is empty or returns null.
	 */
	private ITestRunner testRunner() {
		return new ITestRunner() {
			@Override
			public void addTestRunListener(ITestRunListener listener) {
				listeners.add(listener);
			}

			@Override
			public void addTestFile(File file) {
			}

			@Override
			public void addTestPlugin(TestPlugin testPlugin) {
			}

			@Override
			public void setSkipCallableTestCases(boolean skipCallableTestCases) {
			}

			@Override
			public void setSmtpProperties(Map<String, String> smtpProperties) {
			}

			@Override
			public void toggleStopTestRunOnError() {
			}

			@Override
			public IProviderSupportedFeatures getProviderSupportedFeatures() {
				return null;
			}

			@Override
			public void addTestOutputListener(ITestOutputListener listener) {
			}

			@Override
			public void start() {
			}

			@Override
			public void join() {
			}

			@Override
			public void stop() {
			}
		};
	}

	/**
	 * An instance of the interface whose given method returns the given value, and every other
	 * method null or false.
	 */
	private static <T> T proxy(Class<T> type, String methodName, Object value) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (instance, method, args) -> {
			if (method.getName().equals(methodName)) {
				return value;
			}
			// Other primitive return types, such as long, would get null, which the proxy turns
			// into a NullPointerException, so the proxied methods called must return boolean, int
			// or an object.
			return method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == int.class ? Integer.valueOf(0) : null;
		}));
	}

	/**
	 * Pages and reports are read as UTF-8, the encoding the assertions' text was written in.
	 */
	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
