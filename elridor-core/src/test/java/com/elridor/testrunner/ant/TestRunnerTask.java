/*
 * Runs RunnerTask.execute() in process and checks how far its preparing steps got, since every run
 * here ends in a BuildException. setUp copies the example project to a temporary folder, sends
 * Ant's INFO log to a byte buffer, and sets up the task with a Smoke fileset, a secrets password,
 * an environment and a plugin memory limit. Each test changes one setting, calls execute(), which
 * returns the BuildException's message, and checks that message, the log text or the files the
 * task left behind.
 */
package com.elridor.testrunner.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Runs the task on a copy of the example project, in-process through Ant's Project, up to the
 * licence check, which refuses every licence.
 */
public class TestRunnerTask {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	/**
	 * Ant's output and error streams both write here, so log() returns everything in the order it
	 * was logged.
	 */
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private File projectDirectory;
	private RunnerTask task;

	@Before
	public void setUp() throws Exception {
		projectDirectory = folder.newFolder("project");
		FileUtils.copyDirectory(new File("../examples/project"), projectDirectory);
		Project project = new Project();
		project.init();
		project.setBaseDir(folder.getRoot());
		DefaultLogger logger = new DefaultLogger();
		logger.setMessageOutputLevel(Project.MSG_INFO);
		logger.setOutputPrintStream(new PrintStream(log, true, "UTF-8"));
		logger.setErrorPrintStream(new PrintStream(log, true, "UTF-8"));
		project.addBuildListener(logger);
		task = new RunnerTask();
		task.setProject(project);
		task.setTaskName("run-tests");
		task.setProjectPath(projectDirectory);
		task.setSecretsPassword("example");
		task.setTestEnvironment("UAT");
		task.setResultsPath(new File(folder.getRoot(), "Results").getPath());
		FileSet fileSet = new FileSet();
		fileSet.setDir(new File(projectDirectory, "tests/Smoke"));
		// "*.testcase" matches only files directly in Smoke, not in its subfolders.
		fileSet.setIncludes("*.testcase");
		task.addFileset(fileSet);
		// 512 appears in the log as "512m" under the plugin's name.
		task.createPluginProperties().setMaxMemory(512);
	}

	/**
	 * fail throws an AssertionError, which this catch does not take, so a task that completes
	 * normally fails the test instead of returning null.
	 */
	private String execute() {
		try {
			task.execute();
			fail("The task must fail");
		} catch (BuildException ex) {
			return ex.getMessage();
		}
		return null;
	}

	private String log() throws Exception {
		return log.toString("UTF-8");
	}

	@Test
	public void runsThePreparingStepsThenRefusesTheLicence() throws Exception {
		File license = folder.newFile("license.key");
		Files.write(license.toPath(), "any key".getBytes(StandardCharsets.UTF_8));
		task.setLicensePath(license.getPath());
		// ${runNameQualifier} is replaced by eight digits, a space and four digits, as the log
		// pattern below checks.
		task.setResultsPath(new File(folder.getRoot(), "Results/${runNameQualifier}").getPath());

		String message = execute();
		assertTrue(message, message.startsWith("License validation failed: this build of the test runner can't validate any license."));
		String log = log();
		// (?s) lets "." match line breaks, so the pattern can find the line anywhere in the
		// multi-line log.
		assertTrue(log, log.matches("(?s).*Created results directory\\. +\\S*Results/\\d{8} \\d{4}\n.*"));
		assertTrue(new File(task.resultsDirectory, "Artifacts").isDirectory());
		assertTrue(log, log.contains("Test Project Title.                      Examples/Example Project"));
		assertTrue(log, log.contains("Test Environment.                        UAT"));
		assertTrue(log, log.contains("Set maximum memory.  Name: StubPlugin    512m"));
		// The plugin must be loaded before license validation starts in the log.
		assertTrue(log, log.indexOf("Loaded Test Plugin.  Name: StubPlugin.") < log.indexOf("Validating License"));
		// The password "example" has already decrypted the project secrets before the licence
		// check fails.
		assertEquals("Example-Secret-1", task.testProject.getSecureProperties().get("adminPassword"));
	}

	@Test
	public void incrementUsesANumberedSiblingAndReplaceEmptiesTheFolder() throws Exception {
		File results = new File(folder.getRoot(), "Results");
		File old = new File(results, "old.txt");
		FileUtils.touch(old);
		// Results already holds old.txt, so the default disposition creates the numbered sibling
		// Results(1) and leaves old.txt alone. Replace then empties Results and reuses it.
		execute();
		assertTrue(new File(folder.getRoot(), "Results(1)/Artifacts").isDirectory());
		assertTrue(old.isFile());

		task.setResultsPathDisposition("Replace");
		execute();
		assertFalse(old.exists());
		assertTrue(new File(results, "Artifacts").isDirectory());
	}

	@Test
	public void failRefusesAFolderThatIsNotEmpty() throws Exception {
		FileUtils.touch(new File(folder.getRoot(), "Results/old.txt"));
		task.setResultsPathDisposition("Fail");
		String message = execute();
		assertTrue(message, message.startsWith("Failed to create results directory"));
		// With "Fail", the task stops at the results folder and never reaches project loading.
		assertFalse(log(), log().contains("Loading Test Project"));
	}

	@Test
	public void aWrongSecretsPasswordFailsBeforeTheLicenceCheck() throws Exception {
		task.setSecretsPassword("wrong");
		// A wrong secrets password stops the task at decryption, before license validation is
		// logged.
		assertEquals("Failed to  decrypt secrets., cause: The secrets password is wrong.  Key: project", execute());
		assertFalse(log(), log().contains("Validating License"));
	}

	@Test
	public void theRunnerVersionMustMatchTheRunnerPlugin() throws Exception {
		File plugin = folder.newFolder("plugins", "com.elridor.testrunner_1.0.0-SNAPSHOT");
		// The plugin folder name carries the version after the underscore. Without a ProvarVersion
		// file, that version is only logged; once the file adds buildNumber=2, the check fails
		// even though the version strings are equal.
		task.coreBundlePath = plugin.getParent();
		task.compareProvarAntJarVersion();
		assertTrue(log(), log().contains("Runner Version.                          1.0.0-SNAPSHOT"));

		Files.write(new File(plugin, "ProvarVersion").toPath(), "version=1.0.0-SNAPSHOT\nbuildNumber=2".getBytes(StandardCharsets.UTF_8));
		try {
			task.compareProvarAntJarVersion();
			fail("A build number mismatch must fail");
		} catch (BuildException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().endsWith(". Actual version: 1.0.0-SNAPSHOT. Expected version: 1.0.0-SNAPSHOT"));
		}
	}

	@Test
	public void anUnknownTestCycleRunTypeIsRefused() {
		try {
			// The setter checks the value at once, so the refusal comes without calling execute().
			task.setTestCycleRunType("BOGUS");
			fail("BOGUS must be refused");
		} catch (BuildException ex) {
			assertEquals("Unsupported Test Cycle Run Type.  Value: BOGUS, supported: ALL, FAILURES", ex.getMessage());
		}
	}
}
