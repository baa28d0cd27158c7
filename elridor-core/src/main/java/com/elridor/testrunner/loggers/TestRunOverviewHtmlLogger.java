/*
 * Keeps the reported test cases in the order they first start or are skipped, and rebuilds
 * index.html from scratch when the run starts, whenever one of those cases ends or is skipped, and
 * when the run ends. The root item supplies timing and counts, and each kept test case becomes a
 * row linked to its detail page. Escaping, status, page framing and writing all come from
 * TestCaseDetailHtmlLogger's static helpers. Nothing is written until testRunStarted has stored
 * the root item.
 */
package com.elridor.testrunner.loggers;

import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.test.api.ITestProject;
import com.elridor.testrunner.api.IExecutionItem;
import com.elridor.testrunner.api.ITestRunListener;
import com.elridor.testrunner.api.ITestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Writes the results folder's index.html: the counts of the run and one row per top-level test case
 * with its status, linked to the test case's detail page. The page is written again whenever a test
 * case ends, so it shows the run so far.
 */
public class TestRunOverviewHtmlLogger implements ITestRunListener {
	public static final String OVERVIEW_PAGE_NAME = "index.html";

	private final ITestProject testProject;
	private final File resultsDirectory;
	/**
	 * Rows appear in this order; contains checks keep an item from being listed twice.
	 */
	private final List<IExecutionItem> testCaseExecutionItems = new ArrayList<IExecutionItem>();
	/**
	 * Stays null until testRunStarted, and writeOverview does nothing while it is null.
	 */
	private IExecutionItem rootExecutionItem;

	public TestRunOverviewHtmlLogger(ITestRunner testRunner, ITestProject testProject, File resultsDirectory) {
		this.testProject = testProject;
		this.resultsDirectory = resultsDirectory;
		testRunner.addTestRunListener(this);
	}

	@Override
	public void testRunStarted(IRuntimeConfiguration runtimeConfiguration, IExecutionItem rootExecutionItem) {
		this.rootExecutionItem = rootExecutionItem;
		// Writes a page with the run's header and no rows before any test case ends.
		writeOverview();
	}

	@Override
	public void testRunEnded(IRuntimeConfiguration runtimeConfiguration, IExecutionItem rootExecutionItem) {
		writeOverview();
	}

	@Override
	public void executionItemStarting(IRuntimeConfiguration runtimeConfiguration, IExecutionItem executionItem) {
		// Adding at start rather than at end lets a running case show its current status when
		// another case's end rewrites the page.
		if (TestCaseDetailHtmlLogger.isReportedTestCase(executionItem) && !testCaseExecutionItems.contains(executionItem)) {
			testCaseExecutionItems.add(executionItem);
		}
	}

	@Override
	public void executionItemStarted(IRuntimeConfiguration runtimeConfiguration, IExecutionItem executionItem) {
	}

	@Override
	public void executionItemEnded(IRuntimeConfiguration runtimeConfiguration, IExecutionItem executionItem) {
		if (TestCaseDetailHtmlLogger.isReportedTestCase(executionItem)) {
			// The whole page is rebuilt each time, so every row reflects its item's status at that
			// moment.
			writeOverview();
		}
	}

	@Override
	public void executionItemSkipped(IRuntimeConfiguration runtimeConfiguration, IExecutionItem executionItem, String skippedReason) {
		if (TestCaseDetailHtmlLogger.isReportedTestCase(executionItem)) {
			// A skipped test case may never have started.
			if (!testCaseExecutionItems.contains(executionItem)) {
				testCaseExecutionItems.add(executionItem);
			}
			writeOverview();
		}
	}

	@Override
	public void executionItemNotExecuted(IRuntimeConfiguration runtimeConfiguration, IExecutionItem executionItem, String reason) {
	}

	@Override
	public void stopTestRunOnErrorToggled(IRuntimeConfiguration runtimeConfiguration, IExecutionItem rootExecutionItem, boolean stopTestRunOnError) {
	}

	private void writeOverview() {
		if (rootExecutionItem == null) {
			return;
		}
		StringBuilder html = new StringBuilder();
		TestCaseDetailHtmlLogger.appendPageStart(html, "Test Run");
		html.append("<table>\n");
		appendSummaryRow(html, "Started", new Date(rootExecutionItem.getStartedUtc()).toString());
		appendSummaryRow(html, "Time (s)", TestCaseDetailHtmlLogger.toSeconds(rootExecutionItem.getElapsedMs()));
		// The counts come from the root item rather than being tallied from the rows below.
		appendSummaryRow(html, "Successful", Integer.toString(rootExecutionItem.getSuccessfulCount()));
		appendSummaryRow(html, "Skipped", Integer.toString(rootExecutionItem.getSkippedCount()));
		appendSummaryRow(html, "Failed", Integer.toString(rootExecutionItem.getFailureCount()));
		html.append("</table>\n<h2>Test Cases</h2>\n<table>\n<tr><th>Test Case</th><th>Path</th><th>Status</th><th>Time (s)</th></tr>\n");
		for (IExecutionItem testCaseExecutionItem : testCaseExecutionItems) {
			String status = TestCaseDetailHtmlLogger.getStatus(testCaseExecutionItem);
			// The page name is percent-encoded for the URL and then HTML-escaped for the
			// attribute, e.g. "Smoke_Login test.testcase.html" becomes
			// "Smoke_Login%20test.testcase.html".
			html.append("<tr class=\"").append(status).append("\"><td><a href=\"")
					.append(TestCaseDetailHtmlLogger.escape(TestCaseDetailHtmlLogger.toHref(TestCaseDetailHtmlLogger.getDetailPageName(testProject, testCaseExecutionItem))))
					.append("\">").append(TestCaseDetailHtmlLogger.escape(testCaseExecutionItem.getTitle())).append("</a></td><td>")
					.append(TestCaseDetailHtmlLogger.escape(TestCaseDetailHtmlLogger.getTestsRelativePath(testProject, testCaseExecutionItem))).append("</td><td>")
					.append(status).append("</td><td>").append(TestCaseDetailHtmlLogger.toSeconds(testCaseExecutionItem.getElapsedMs())).append("</td></tr>\n");
		}
		html.append("</table>\n");
		// Written into the same folder as the detail pages, so the relative links in both
		// directions resolve.
		TestCaseDetailHtmlLogger.writePage(html, new File(resultsDirectory, OVERVIEW_PAGE_NAME));
	}

	private static void appendSummaryRow(StringBuilder html, String name, String value) {
		// Names are fixed labels from writeOverview and go in as they are; only the value is
		// escaped.
		html.append("<tr><th>").append(name).append("</th><td>").append(TestCaseDetailHtmlLogger.escape(value)).append("</td></tr>\n");
	}
}
