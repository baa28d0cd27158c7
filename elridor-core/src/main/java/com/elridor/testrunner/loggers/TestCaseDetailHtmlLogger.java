/*
 * Listens to a test runner and, when a top-level test case outside an iteration ends or is
 * skipped, builds one HTML page for it in memory and writes it into the results folder.
 * writeDetail fills the page in a fixed order: a header table, the failures TestRunnerSupport
 * finds, a nested step table from the recursive appendSteps, the item's own level-filtered output,
 * and the artifact files changed during the item's run window. The static helpers for status,
 * paths, escaping and page framing are shared with TestRunOverviewHtmlLogger, which links to these
 * pages by getDetailPageName.
 */
package com.elridor.testrunner.loggers;

import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.test.api.ITestProject;
import com.elridor.core.support.java.MessageSupport;
import com.elridor.testrunner.api.IExecutionItem;
import com.elridor.testrunner.api.IExecutionItemLogEntry;
import com.elridor.testrunner.api.ITestRunListener;
import com.elridor.testrunner.api.ITestRunner;
import com.elridor.testrunner.java.TestRunnerSupport;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Writes one page per top-level test case into the results folder when the test case ends: its
 * status, failures, steps with their output, and links to the artifacts written while it ran.
 * Output below the test output level is left out.
 */
public class TestCaseDetailHtmlLogger implements ITestRunListener {
	private final ITestProject testProject;
	private final File resultsDirectory;
	/**
	 * The artifacts folder relative to the results folder, ending with "/".
	 */
	private final String artifactsPath;
	/**
	 * Entries whose mapped level ranks below this are left out of step and output sections.
	 */
	private final Level testOutputLevel;

	public TestCaseDetailHtmlLogger(ITestRunner testRunner, ITestProject testProject, File resultsDirectory, String artifactsPath, Level testOutputLevel) {
		this.testProject = testProject;
		this.resultsDirectory = resultsDirectory;
		this.artifactsPath = artifactsPath;
		// A null level falls back to INFO, so Debug and Trace entries are hidden unless a lower
		// level is given.
		this.testOutputLevel = testOutputLevel == null ? Level.INFO : testOutputLevel;
		// Registering here means constructing the logger is enough for it to receive events.
		testRunner.addTestRunListener(this);
	}

	@Override
	public void testRunStarted(IRuntimeConfiguration runtimeConfiguration, IExecutionItem rootExecutionItem) {
	}

	@Override
	public void testRunEnded(IRuntimeConfiguration runtimeConfiguration, IExecutionItem rootExecutionItem) {
	}

	@Override
	public void executionItemStarting(IRuntimeConfiguration runtimeConfiguration, IExecutionItem executionItem) {
	}

	@Override
	public void executionItemStarted(IRuntimeConfiguration runtimeConfiguration, IExecutionItem executionItem) {
	}

	@Override
	public void executionItemEnded(IRuntimeConfiguration runtimeConfiguration, IExecutionItem executionItem) {
		// Only reported test cases get their own page; their child items appear as rows in that
		// page's step table.
		if (isReportedTestCase(executionItem)) {
			writeDetail(executionItem, null);
		}
	}

	@Override
	public void executionItemSkipped(IRuntimeConfiguration runtimeConfiguration, IExecutionItem executionItem, String skippedReason) {
		if (isReportedTestCase(executionItem)) {
			// Passing the reason adds a Reason row that an ended test case never has.
			writeDetail(executionItem, skippedReason);
		}
	}

	@Override
	public void executionItemNotExecuted(IRuntimeConfiguration runtimeConfiguration, IExecutionItem executionItem, String reason) {
	}

	@Override
	public void stopTestRunOnErrorToggled(IRuntimeConfiguration runtimeConfiguration, IExecutionItem rootExecutionItem, boolean stopTestRunOnError) {
	}

	private void writeDetail(IExecutionItem testCaseExecutionItem, String skippedReason) {
		String status = getStatus(testCaseExecutionItem);
		StringBuilder html = new StringBuilder();
		appendPageStart(html, testCaseExecutionItem.getTitle());
		// The link is relative, which works because this page and the overview are both written
		// directly into resultsDirectory.
		html.append("<p><a href=\"").append(TestRunOverviewHtmlLogger.OVERVIEW_PAGE_NAME).append("\">Test Run</a></p>\n<table>\n");
		html.append("<tr><th>Path</th><td>").append(escape(getTestsRelativePath(testProject, testCaseExecutionItem))).append("</td></tr>\n");
		// The status doubles as a CSS class; Successful, Failed and Skipped are styled by
		// appendPageStart, other values render unstyled.
		html.append("<tr><th>Status</th><td class=\"").append(status).append("\">").append(status).append("</td></tr>\n");
		// Date.toString formats in the JVM's default time zone.
		html.append("<tr><th>Started</th><td>").append(escape(new Date(testCaseExecutionItem.getStartedUtc()).toString())).append("</td></tr>\n");
		html.append("<tr><th>Time (s)</th><td>").append(toSeconds(testCaseExecutionItem.getElapsedMs())).append("</td></tr>\n");
		if (skippedReason != null) {
			html.append("<tr><th>Reason</th><td>").append(escape(skippedReason)).append("</td></tr>\n");
		}
		html.append("</table>\n");

		// Failures are written with appendLogEntry directly, so they appear whatever
		// testOutputLevel is.
		List<IExecutionItemLogEntry> failures = TestRunnerSupport.findAllFailures(testCaseExecutionItem);
		if (!failures.isEmpty()) {
			html.append("<h2>Failure</h2>\n");
			for (IExecutionItemLogEntry failure : failures) {
				appendLogEntry(html, failure);
			}
		}

		html.append("<h2>Steps</h2>\n<table>\n<tr><th>Step</th><th>Status</th><th>Time (s)</th></tr>\n");
		// Direct children start at depth 0, the least indented rows.
		appendSteps(html, testCaseExecutionItem, 0);
		html.append("</table>\n");

		html.append("<h2>Output</h2>\n");
		appendLogEntries(html, testCaseExecutionItem);

		html.append("<h2>Artifacts</h2>\n<ul>\n");
		// If resultsDirectory plus artifactsPath is not a directory, the list is empty and the
		// section shows no items.
		for (File artifactFile : findArtifactFiles(new File(resultsDirectory, artifactsPath), testCaseExecutionItem)) {
			// The href is relative to the results folder with '/' separators, e.g. "artifacts\shot
			// 1.png" becomes "artifacts/shot 1.png" and then "artifacts/shot%201.png" through
			// toHref.
			String href = resultsDirectory.toPath().relativize(artifactFile.toPath()).toString().replace(File.separatorChar, '/');
			html.append("<li><a href=\"").append(escape(toHref(href))).append("\">").append(escape(artifactFile.getName())).append("</a></li>\n");
		}
		html.append("</ul>\n");
		// A later page for a test case with the same tests path overwrites this file.
		writePage(html, new File(resultsDirectory, getDetailPageName(testProject, testCaseExecutionItem)));
	}

	private void appendSteps(StringBuilder html, IExecutionItem executionItem, int depth) {
		// Iterating over a copy keeps the loop independent of changes made to the child list while
		// the page is built.
		for (IExecutionItem childItem : new ArrayList<IExecutionItem>(executionItem.getChildItems())) {
			String status = getStatus(childItem);
			// Indentation grows 20px per level from 4px, e.g. depth 2 gives 44px; the step's log
			// entries go into the same cell after its title.
			html.append("<tr class=\"").append(status).append("\"><td style=\"padding-left:").append(depth * 20 + 4).append("px\">").append(escape(childItem.getTitle()));
			appendLogEntries(html, childItem);
			html.append("</td><td>").append(status).append("</td><td>").append(toSeconds(childItem.getElapsedMs())).append("</td></tr>\n");
			// Recursing right after each row lists the tree depth-first, so a step's descendants
			// sit directly beneath it.
			appendSteps(html, childItem, depth + 1);
		}
	}

	private void appendLogEntries(StringBuilder html, IExecutionItem executionItem) {
		for (IExecutionItemLogEntry logEntry : new ArrayList<IExecutionItemLogEntry>(executionItem.getLogEntries())) {
			// With the default INFO threshold (800), a Warning entry maps to WARNING (900) and is
			// shown, while Debug maps to FINE (500) and is dropped.
			if (toLevel(logEntry.getLogLevel()).intValue() >= testOutputLevel.intValue()) {
				appendLogEntry(html, logEntry);
			}
		}
	}

	private static void appendLogEntry(StringBuilder html, IExecutionItemLogEntry logEntry) {
		// The level's name is both the CSS class and the prefix; "Error" is styled red by the
		// page's style sheet.
		html.append("<pre class=\"").append(logEntry.getLogLevel()).append("\">").append(logEntry.getLogLevel()).append(": ").append(escape(logEntry.getMessage()));
		if (logEntry.getCause() != null) {
			// The cause's exception classes and messages follow on a new line inside the same pre
			// block.
			html.append("\n").append(escape(MessageSupport.getExceptionClassesAndMessages(logEntry.getCause())));
		}
		html.append("</pre>\n");
	}

	/**
	 * The lowest output level at which an entry of the given log level is shown. Progress updates
	 * are never shown.
	 */
	private static Level toLevel(IExecutionItemLogEntry.LogLevel logLevel) {
		switch (logLevel) {
		case Error:
			return Level.SEVERE;
		case Summary:
			return IRuntimeConfiguration.SUMMARY_LEVEL;
		case Warning:
			return Level.WARNING;
		case Info:
			return Level.INFO;
		case Debug:
			return Level.FINE;
		case Trace:
			return Level.FINEST;
		default:
			return Level.ALL;
		}
	}

	/**
	 * The files in the artifacts folder written while the execution item ran; none without a folder.
	 */
	public static List<File> findArtifactFiles(File artifactsFolder, IExecutionItem executionItem) {
		List<File> artifactFiles = new ArrayList<File>();
		if (artifactsFolder != null && artifactsFolder.isDirectory()) {
			// The window is inclusive at both ends: started 1000 with 500 ms elapsed matches files
			// modified from 1000 to 1500.
			long endedUtc = executionItem.getStartedUtc() + executionItem.getElapsedMs();
			// A null extension array with recursion on lists every file in every subfolder.
			for (File file : FileUtils.listFiles(artifactsFolder, null, true)) {
				if (file.lastModified() >= executionItem.getStartedUtc() && file.lastModified() <= endedUtc) {
					artifactFiles.add(file);
				}
			}
		}
		return artifactFiles;
	}

	/**
	 * True for a top-level test case outside an iteration: the items that get a page and a row in
	 * the overview.
	 */
	public static boolean isReportedTestCase(IExecutionItem executionItem) {
		// A negative iteration index marks an item that is not one iteration of a repeated test
		// case.
		return TestRunnerSupport.isTopLevelTestCase(executionItem) && executionItem.getIterationIndex() < 0;
	}

	/**
	 * The status shown for an item: Successful, Failed, Skipped, Executing or Aborted.
	 */
	public static String getStatus(IExecutionItem executionItem) {
		String iconBase = TestRunnerSupport.getExecutionStatusIconBase(executionItem);
		// Strips the "Icon-" prefix, e.g. "Icon-Failed" gives "Failed"; without an icon base the
		// status is an empty string.
		return iconBase == null ? "" : iconBase.substring("Icon-".length());
	}

	static String getTestsRelativePath(ITestProject testProject, IExecutionItem executionItem) {
		try {
			// Path.relativize throws IllegalArgumentException when the two paths cannot be
			// related, such as different roots; then only the file name is used.
			return testProject.getTestsDirectory().toPath().relativize(executionItem.getFile().toPath()).toString().replace(File.separatorChar, '/');
		} catch (IllegalArgumentException e) {
			return executionItem.getFile().getName();
		}
	}

	/**
	 * The name of the test case's page in the results folder, made from its path under the tests
	 * folder: "Smoke/Login.testcase" gives "Smoke_Login.testcase.html".
	 */
	static String getDetailPageName(ITestProject testProject, IExecutionItem testCaseExecutionItem) {
		// Only '/' is replaced; spaces and other characters stay in the name and are
		// percent-encoded later by toHref where links are built.
		return getTestsRelativePath(testProject, testCaseExecutionItem).replace('/', '_') + ".html";
	}

	static String toHref(String relativePath) {
		try {
			// The multi-argument URI constructor quotes characters illegal in a path, e.g. "a
			// b.html" becomes "a%20b.html"; if it still cannot parse, the raw path is used.
			return new URI(null, null, relativePath, null).getRawPath();
		} catch (URISyntaxException e) {
			return relativePath;
		}
	}

	static String toSeconds(long elapsedMs) {
		// Float division gives one decimal at least, e.g. 1500 gives "1.5" and 0 gives "0.0".
		return Float.toString(elapsedMs / 1000.0f);
	}

	static String escape(String text) {
		// Null text becomes an empty string instead of reaching escapeHtml4.
		return StringEscapeUtils.escapeHtml4(text == null ? "" : text);
	}

	static void appendPageStart(StringBuilder html, String title) {
		// Leaves body and html open; every page started here must be finished with writePage,
		// which closes them.
		html.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n<title>").append(escape(title)).append("</title>\n<style>\n")
				.append("body{font-family:sans-serif} table{border-collapse:collapse} th,td{border:1px solid #ccc;padding:4px;text-align:left;vertical-align:top}\n")
				.append(".Successful{color:#080} .Failed,.Error{color:#c00} .Skipped{color:#888} pre{margin:2px 0;white-space:pre-wrap}\n")
				.append("</style>\n</head>\n<body>\n<h1>").append(escape(title)).append("</h1>\n");
	}

	static void writePage(StringBuilder html, File pageFile) {
		// Appends the closing tags to the caller's builder, so the builder is changed even if the
		// write fails.
		html.append("</body>\n</html>\n");
		try {
			// Writes the whole page at once, replacing any earlier version of the file.
			FileUtils.writeStringToFile(pageFile, html.toString(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// A page that can't be written must not stop the run.
			e.printStackTrace();
		}
	}
}
