package com.elridor.core.model.test.java;

import com.elridor.core.support.java.FileSupport;
import com.elridor.core.support.java.XmlSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads test cycles. A test cycle is the results folder a finished run left behind: its JUnit.xml
 * has one testcase element per top-level test case, whose classname is the test case's path
 * "tests/..." in the project, with a failure or skipped element when it did not pass.
 */
public class TestCycleSupport {
	public static final String TEST_CYCLE_FILE_NAME = "JUnit.xml";

	/**
	 * Lists the test cases of a test cycle with their outcome.
	 *
	 * @param testCyclePath the results folder of the run
	 * @param includeTestCases whether test case files (".testcase") are listed
	 * @param includeTestInstances whether test instance files (".testinstance") are listed
	 * @param includeSkipped whether a skipped test case is marked as skipped; otherwise it is listed
	 *            like a passed one
	 * @throws IllegalArgumentException if the test cycle can't be read
	 */
	public static List<FileInfo> getTestCasesToExport(String testCyclePath, boolean includeTestCases, boolean includeTestInstances, boolean includeSkipped) {
		File testCycleFolder = toFolder(new File(testCyclePath));
		File testCycleFile = new File(testCycleFolder, TEST_CYCLE_FILE_NAME);
		NodeList testCaseElements;
		try (InputStream in = new FileInputStream(testCycleFile)) {
			testCaseElements = XmlSupport.fromString(FileSupport.readStreamAsString(in, FileSupport.UTF8)).getElementsByTagName("testcase");
		} catch (Exception e) {
			throw new IllegalArgumentException("Failed to read test cycle: " + testCycleFile.getAbsolutePath() + ".  Cause: " + e.getMessage(), e);
		}
		List<FileInfo> fileInfos = new ArrayList<FileInfo>();
		for (int i = 0; i < testCaseElements.getLength(); i++) {
			Element testCaseElement = (Element) testCaseElements.item(i);
			String relativeTestCasePath = testCaseElement.getAttribute("classname");
			if ((includeTestCases && relativeTestCasePath.endsWith(".testcase")) || (includeTestInstances && relativeTestCasePath.endsWith(".testinstance"))) {
				boolean failure = testCaseElement.getElementsByTagName("failure").getLength() > 0 || testCaseElement.getElementsByTagName("error").getLength() > 0;
				boolean skipped = includeSkipped && testCaseElement.getElementsByTagName("skipped").getLength() > 0;
				fileInfos.add(new FileInfo(testCycleFolder, relativeTestCasePath, failure, skipped));
			}
		}
		return fileInfos;
	}

	private static File toFolder(File testCycleFolder) {
		return testCycleFolder.getAbsoluteFile().toPath().normalize().toFile();
	}

	/**
	 * A test case of a test cycle and its outcome.
	 */
	public static class FileInfo {
		private final File testCycleFolder;
		private final String relativeTestCasePath;
		private final boolean failure;
		private final boolean skipped;

		public FileInfo(File testCycleFolder, String relativeTestCasePath, boolean failure, boolean skipped) {
			this.testCycleFolder = testCycleFolder;
			this.relativeTestCasePath = relativeTestCasePath;
			this.failure = failure;
			this.skipped = skipped;
		}

		/**
		 * True if this is the test case at the given path "tests/..." of the given test cycle.
		 * Either separator matches.
		 */
		public boolean matchesRelativeTestCasePath(File testCycleFolder, String relativeTestCasePath) {
			return this.testCycleFolder.equals(toFolder(testCycleFolder)) && this.relativeTestCasePath.replace('\\', '/').equals(relativeTestCasePath.replace('\\', '/'));
		}

		public boolean isFailure() {
			return failure;
		}

		public boolean isSkipped() {
			return skipped;
		}
	}
}
