/*
 * Builds a PDF report from an execution item tree with the com.lowagie PDF library.
 * exportExecutionItem opens an A4 document on the output file and writes the title, an optional
 * project line and the summary counts. It then collects the reported test cases through
 * findTestCases and hands each one to exportTestCase. That method adds a heading, optional path,
 * time, tags, failures and output, a step table that addSteps fills recursively, and the
 * artifacts. getOutput and toText turn log entries into text lines, and the two options objects
 * decide which sections appear.
 */
package com.elridor.testrunner.exporters;

import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.test.api.ITestCase;
import com.elridor.core.support.java.MessageSupport;
import com.elridor.testrunner.api.IExecutionItem;
import com.elridor.testrunner.api.IExecutionItemLogEntry;
import com.elridor.testrunner.java.IExecutionItemVisitor;
import com.elridor.testrunner.java.TestRunnerSupport;
import com.elridor.testrunner.loggers.TestCaseDetailHtmlLogger;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Exports an execution item, a whole run or one test case, as a PDF report: a summary, then for
 * each top-level test case what the reporting options ask for.
 */
public class PdfExporter {
	private static final Font TITLE_FONT = new Font(Font.HELVETICA, 18, Font.BOLD);
	private static final Font HEADING_FONT = new Font(Font.HELVETICA, 14, Font.BOLD);
	private static final Font TEXT_FONT = new Font(Font.HELVETICA, 10);
	/**
	 * Fixed fonts shared by every report; this dark red one marks failure lines and the text of
	 * steps that have failures.
	 */
	private static final Font FAILURE_FONT = new Font(Font.HELVETICA, 10, Font.NORMAL, new Color(0xCC, 0, 0));

	/**
	 * @param runtimeConfiguration the run's configuration, for the project details; may be null
	 * @param outputPath the PDF file to write
	 * @param executionItem the run's root item or a test case item
	 * @param artifactsPath the folder the run wrote its artifacts into
	 * @param includeSummary whether the report starts with the item's counts
	 * @param fileType "pdf", the only type supported
	 * @param title the report's title; null for the item's title
	 * @param author the report's author; null for none
	 * @param maxStepDepth how many levels of steps are shown; 0 for all
	 */
	public void exportExecutionItem(IRuntimeConfiguration runtimeConfiguration, String outputPath, IExecutionItem executionItem, String artifactsPath,
			TestCaseReportingOptions testCaseReportingOptions, TagReportingOptions tagReportingOptions, boolean includeSummary, String fileType, String title, String author,
			int maxStepDepth) throws IOException {
		// A null title falls back to the item's own title, which is used both as document metadata
		// and as the first paragraph.
		String reportTitle = title == null ? executionItem.getTitle() : title;
		Document document = new Document(PageSize.A4);
		// The stream is opened before the try block. A file that can't be created therefore throws
		// FileNotFoundException, an IOException, with nothing left to close.
		OutputStream outputStream = new FileOutputStream(outputPath);
		try {
			// Binds a writer to the document and the stream; content added after open() goes
			// through it into the file.
			PdfWriter.getInstance(document, outputStream);
			document.addTitle(reportTitle);
			if (author != null) {
				document.addAuthor(author);
			}
			document.open();
			document.add(new Paragraph(reportTitle, TITLE_FONT));
			// The project line needs both the option and a configuration, so a null
			// runtimeConfiguration drops it without notice.
			if (testCaseReportingOptions.isIncludeProjectDetails() && runtimeConfiguration != null) {
				document.add(new Paragraph("Test Project: " + runtimeConfiguration.getTestProjectName() + " (" + runtimeConfiguration.getTestProjectPath() + ")", TEXT_FONT));
			}
			if (includeSummary) {
				// Milliseconds become seconds as a float, e.g. 12345 ms prints as 12.345. The
				// start is printed with Date's default text in the local time zone.
				document.add(new Paragraph("Started: " + new Date(executionItem.getStartedUtc()) + ", time (s): " + executionItem.getElapsedMs() / 1000.0f, TEXT_FONT));
				document.add(new Paragraph("Successful: " + executionItem.getSuccessfulCount() + ", Skipped: " + executionItem.getSkippedCount() + ", Failed: "
						+ executionItem.getFailureCount(), TEXT_FONT));
			}
			// Each reported test case gets its own section, in the order in which findTestCases
			// collected them.
			for (IExecutionItem testCaseExecutionItem : findTestCases(executionItem)) {
				exportTestCase(document, runtimeConfiguration, testCaseExecutionItem, artifactsPath, testCaseReportingOptions, tagReportingOptions, maxStepDepth);
			}
		} catch (DocumentException e) {
			// Library DocumentExceptions are wrapped so callers only handle IOException; the
			// message keeps the output path.
			throw new IOException("Failed to export " + outputPath + ".  Cause: " + e.getMessage(), e);
		} finally {
			// Closing the document writes the file and closes the stream.
			if (document.isOpen()) {
				document.close();
			}
			// This matters when the document never opened, e.g. when PdfWriter.getInstance threw.
			// A second close of a FileOutputStream does nothing.
			outputStream.close();
		}
	}

	/**
	 * Adds one test case's section; each part is gated by its own option. The artifact loop runs
	 * even when neither artifact option is on, because the lookup comes before the checks.
	 */
	private void exportTestCase(Document document, IRuntimeConfiguration runtimeConfiguration, IExecutionItem testCaseExecutionItem, String artifactsPath,
			TestCaseReportingOptions options, TagReportingOptions tagReportingOptions, int maxStepDepth) throws IOException {
		Paragraph heading = new Paragraph(testCaseExecutionItem.getTitle() + " - " + TestCaseDetailHtmlLogger.getStatus(testCaseExecutionItem), HEADING_FONT);
		// 12 points of space above each heading separate one test case from the next.
		heading.setSpacingBefore(12);
		document.add(heading);
		if (options.isIncludeTestCasePath() && testCaseExecutionItem.getFile() != null) {
			String path = testCaseExecutionItem.getFile().getAbsolutePath();
			// With a project path known, the file is shown relative to it, e.g. project /p and
			// file /p/tests/a.testcase give tests/a.testcase. A file outside the project yields
			// ".." segments, and with no project path the absolute path is kept.
			if (runtimeConfiguration != null && runtimeConfiguration.getTestProjectPath() != null) {
				path = new File(runtimeConfiguration.getTestProjectPath()).getAbsoluteFile().toPath().relativize(testCaseExecutionItem.getFile().getAbsoluteFile().toPath()).toString();
			}
			document.add(new Paragraph("Path: " + path, TEXT_FONT));
		}
		if (options.isIncludeTimes()) {
			document.add(new Paragraph("Time (s): " + testCaseExecutionItem.getElapsedMs() / 1000.0f, TEXT_FONT));
		}
		// Only tags from the configured list that the test item has are shown, in the list's
		// order. If none match, an empty "Tags: " line is still written.
		if (tagReportingOptions.isIncludeTags() && tagReportingOptions.getTagNames() != null && testCaseExecutionItem.getTestItem() != null) {
			List<String> tags = new ArrayList<String>();
			for (String tagName : tagReportingOptions.getTagNames()) {
				if (testCaseExecutionItem.getTestItem().hasTag(tagName)) {
					tags.add(tagName);
				}
			}
			document.add(new Paragraph("Tags: " + String.join(", ", tags), TEXT_FONT));
		}
		if (options.isIncludeFailures()) {
			// Each failure entry that TestRunnerSupport finds for the test case goes in the
			// failure font, with its exception classes and messages when it has a cause.
			for (IExecutionItemLogEntry failure : TestRunnerSupport.findAllFailures(testCaseExecutionItem)) {
				document.add(new Paragraph(toText(failure), FAILURE_FONT));
			}
		}
		if (options.isIncludeTestCaseOutput()) {
			for (String output : getOutput(testCaseExecutionItem)) {
				document.add(new Paragraph(output, TEXT_FONT));
			}
		}
		// A test case without child items gets no step table at all.
		if (options.isIncludeSteps() && !testCaseExecutionItem.getChildItems().isEmpty()) {
			// Relative column widths are step 7, status 2 and, with times, 1.5. That is about 67%,
			// 19% and 14% of the page width, or 78% and 22% without times.
			PdfPTable table = new PdfPTable(options.isIncludeTimes() ? new float[] { 7, 2, 1.5f } : new float[] { 7, 2 });
			table.setWidthPercentage(100);
			table.setSpacingBefore(6);
			// Row 1 is the header row, repeated at the top of each page the table runs onto.
			table.setHeaderRows(1);
			table.addCell(new Phrase("Step", TEXT_FONT));
			table.addCell(new Phrase("Status", TEXT_FONT));
			if (options.isIncludeTimes()) {
				table.addCell(new Phrase("Time (s)", TEXT_FONT));
			}
			// Steps start at depth 1, which gives the first level a 10-point indent.
			addSteps(table, testCaseExecutionItem, 1, maxStepDepth, options);
			document.add(table);
		}
		// Artifacts are looked up below the run's artifacts folder, or with a null folder when no
		// path was given.
		List<File> artifactFiles = TestCaseDetailHtmlLogger.findArtifactFiles(artifactsPath == null ? null : new File(artifactsPath), testCaseExecutionItem);
		for (File artifactFile : artifactFiles) {
			if (options.isIncludeArtifactList()) {
				document.add(new Paragraph("Artifact: " + artifactFile.getName(), TEXT_FONT));
			}
			// Screenshots are artifacts whose lower-cased name ends in png, jpg, jpeg or gif, so
			// SHOT.PNG counts too.
			if (options.isIncludeScreenshots() && FilenameUtils.isExtension(artifactFile.getName().toLowerCase(), new String[] { "png", "jpg", "jpeg", "gif" })) {
				Image image = Image.getInstance(artifactFile.getAbsolutePath());
				// Scaled to fit the page's width between the margins and 400 points of height,
				// keeping the aspect ratio.
				image.scaleToFit(document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin(), 400);
				document.add(image);
			}
		}
	}

	/**
	 * Adds one row per child, then recurses into that child before the next one. The rows
	 * therefore list steps depth first, each step directly above its own children.
	 */
	private void addSteps(PdfPTable table, IExecutionItem executionItem, int depth, int maxStepDepth, TestCaseReportingOptions options) {
		// The child list is copied before iterating, so items added to it while the report is
		// built don't disturb the loop.
		for (IExecutionItem childItem : new ArrayList<IExecutionItem>(executionItem.getChildItems())) {
			StringBuilder text = new StringBuilder(childItem.getTitle());
			if (options.isIncludeStepOutput()) {
				for (String output : getOutput(childItem)) {
					text.append('\n').append(output);
				}
			}
			// A step for which hasFailures is true is written in red, together with its appended
			// output lines.
			PdfPCell cell = new PdfPCell(new Phrase(text.toString(), childItem.hasFailures() ? FAILURE_FONT : TEXT_FONT));
			// Each level adds 10 points of left padding: depth 1 gives 10, depth 3 gives 30.
			cell.setPaddingLeft(depth * 10);
			table.addCell(cell);
			table.addCell(new Phrase(TestCaseDetailHtmlLogger.getStatus(childItem), TEXT_FONT));
			if (options.isIncludeTimes()) {
				table.addCell(new Phrase(Float.toString(childItem.getElapsedMs() / 1000.0f), TEXT_FONT));
			}
			// maxStepDepth 0 means no limit. With 2, depth 1 recurses (1 < 2), depth 2 rows are
			// added, and depth 2 does not recurse (2 < 2 is false).
			if (maxStepDepth == 0 || depth < maxStepDepth) {
				addSteps(table, childItem, depth + 1, maxStepDepth, options);
			}
		}
	}

	/**
	 * The item's own output at information level and above, without progress updates.
	 */
	private static List<String> getOutput(IExecutionItem executionItem) {
		// Returns the filtered lines in log order; an item without matching entries gives an empty
		// list.
		List<String> output = new ArrayList<String>();
		for (IExecutionItemLogEntry logEntry : new ArrayList<IExecutionItemLogEntry>(executionItem.getLogEntries())) {
			// Keeps levels after Update, up to and including Info, in declared order: Error,
			// Summary, Warning and Info. Update, Debug and Trace are dropped.
			if (logEntry.getLogLevel().ordinal() > IExecutionItemLogEntry.LogLevel.Update.ordinal()
					&& logEntry.getLogLevel().ordinal() <= IExecutionItemLogEntry.LogLevel.Info.ordinal()) {
				output.add(toText(logEntry));
			}
		}
		return output;
	}

	private static String toText(IExecutionItemLogEntry logEntry) {
		// A cause adds a second line of exception classes and messages. For example, Warning with
		// message "x" and no cause gives "Warning: x".
		return logEntry.getLogLevel() + ": " + logEntry.getMessage() + (logEntry.getCause() == null ? "" : "\n" + MessageSupport.getExceptionClassesAndMessages(logEntry.getCause()));
	}

	/**
	 * The item itself if it is a test case, else the top-level test cases under it.
	 */
	private static List<IExecutionItem> findTestCases(IExecutionItem executionItem) {
		final List<IExecutionItem> testCaseExecutionItems = new ArrayList<IExecutionItem>();
		// A test case item is reported on its own, and its tree isn't walked.
		if (executionItem.getTestItem() instanceof ITestCase) {
			testCaseExecutionItems.add(executionItem);
			return testCaseExecutionItems;
		}
		// Otherwise the visitor walks the tree parents first and stops descending at each reported
		// test case. Items below a reported test case are therefore never reported as sections of
		// their own.
		executionItem.accept(new IExecutionItemVisitor() {
			@Override
			public boolean visit(IExecutionItem visitedItem) {
				if (TestCaseDetailHtmlLogger.isReportedTestCase(visitedItem)) {
					testCaseExecutionItems.add(visitedItem);
					return false;
				}
				return true;
			}
		});
		return testCaseExecutionItems;
	}
}
