/*
 * Tests two static helpers of ZephyrCloudSupport using a test case written to a temporary tests
 * folder: the display path built from the file's location, and the resource state found by
 * comparing the test case with a Zephyr issue. The same test case is compared five times while the
 * issue text, step style or issue itself changes. Each call hands its status to the given
 * consumer, so the collected list holds the results in call order.
 */
package com.elridor.integration.zephyr;

import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.test.api.ITestCase;
import com.elridor.core.model.test.api.ITestProject;
import com.elridor.core.model.test.java.TestCaseLoader;
import com.elridor.integration.core.api.IntegrationSupport;
import com.elridor.integration.core.api.ResourceChangeStatus;
import com.elridor.integration.zephyr.model.Issue;
import com.elridor.integration.zephyr.model.Teststep;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestZephyrCloudSupport {
	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	@Test(timeout = 10000)
	public void comparesTestCaseWithIssueByHashes() throws Exception {
		File testsDirectory = temporaryFolder.newFolder("tests");
		File file = new File(testsDirectory, "Login/Smoke.testcase");
		file.getParentFile().mkdirs();
		// One design step with a name and an expected result, followed by a non-design step; the
		// name has a double space that the issue's step text lacks.
		Files.write(file.toPath(), ("<testCase><steps><apiCall apiId=\"" + IntegrationSupport.DESIGNSTEP_TESTAPIID + "\" title=\"Design Step\"><arguments>"
				+ "<argument id=\"name\" value=\"Open  the page\"/><argument id=\"expectedResult\" value=\"Page shown\"/></arguments></apiCall>"
				+ "<apiCall apiId=\"com.elridor.plugins.stub.Compare\" title=\"Compare\"/></steps></testCase>").getBytes(StandardCharsets.UTF_8));
		// The project proxy answers the tests folder and its relative path, and resolves
		// toAbsolutePath against the temporary root.
		ITestProject testProject = TestZephyrCloudTestPlanFeatureProvider.proxy(ITestProject.class, Map.of("getTestsDirectory", testsDirectory,
				"getRelativeTestsPath", "tests", "toAbsolutePath", (java.util.function.Function<Object[], Object>) a -> new File(temporaryFolder.getRoot(), (String) a[0]).getPath()));
		ITestCase testCase = new TestCaseLoader(testProject).loadTestCase(file);
		// tests/Login/Smoke.testcase yields its folder and base name joined by " / ", with the
		// extension dropped.
		Assert.assertEquals("Login / Smoke", ZephyrCloudSupport.getTestCasePathAndName(testProject, file));

		// Only the test logger is answered; any other call on this configuration gives null, 0 or
		// false.
		IRuntimeConfiguration runtimeConfiguration = TestZephyrCloudTestPlanFeatureProvider.proxy(IRuntimeConfiguration.class,
				Map.of("getTestLogger", Logger.getAnonymousLogger()));
		Teststep teststep = new Teststep();
		teststep.setStep("Open the page");
		teststep.setResult("Page shown");
		Issue issue = new Issue();
		issue.setKey("PRJ-1");
		issue.setSummary("Smoke");
		issue.setTeststeps(Arrays.asList(teststep));
		List<ResourceChangeStatus> statuses = new ArrayList<>();
		// First comparison: summary and step texts agree apart from the double space, and the
		// expected UNCHANGED shows that this spacing does not count as a difference.
		ZephyrCloudSupport.populateResourceState(runtimeConfiguration, ZephyrCloudUrl.TeststepStyle.DesignSteps, statuses::add, testCase, issue);
		teststep.setResult("Error shown");
		// The issue step's result now differs from the expected result, so CHANGED is expected.
		ZephyrCloudSupport.populateResourceState(runtimeConfiguration, ZephyrCloudUrl.TeststepStyle.DesignSteps, statuses::add, testCase, issue);
		// The BddSteps style compares the same changed issue and is also expected to give CHANGED.
		ZephyrCloudSupport.populateResourceState(runtimeConfiguration, ZephyrCloudUrl.TeststepStyle.BddSteps, statuses::add, testCase, issue);
		issue.setSummary("Other");
		ZephyrCloudSupport.populateResourceState(runtimeConfiguration, ZephyrCloudUrl.TeststepStyle.DesignSteps, statuses::add, testCase, issue);
		// With no issue at all, the status is UNMATCHED rather than CHANGED.
		ZephyrCloudSupport.populateResourceState(runtimeConfiguration, ZephyrCloudUrl.TeststepStyle.DesignSteps, statuses::add, testCase, null);
		Assert.assertEquals(Arrays.asList(ResourceChangeStatus.UNCHANGED, ResourceChangeStatus.CHANGED, ResourceChangeStatus.CHANGED, ResourceChangeStatus.CHANGED,
				ResourceChangeStatus.UNMATCHED), statuses);
	}
}
