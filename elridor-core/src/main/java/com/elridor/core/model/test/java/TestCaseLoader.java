/*
 * Turns test case files into TestCaseImpl trees and caches them by registry id for the life of the
 * loader. loadTestCase reads a file through the XML serializer with REGISTRY, records the file's
 * path and id, then calls prepare. prepare walks the tree, links parents and project, numbers
 * items, and loads each called test case through loadTestCase again.
 */
package com.elridor.core.model.test.java;

import com.elridor.core.model.test.api.IHasChildTestItems;
import com.elridor.core.model.test.api.ITestItem;
import com.elridor.core.model.test.api.ITestProject;
import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableClassDetails;
import com.elridor.core.serialization.api.IPortableClassRegistry;
import com.elridor.core.serialization.api.PortableSerializerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads test case files, written by the portable XML serializer with the root element "testCase".
 * Called test cases are read too, once each, from the tests folder of the project.
 */
public class TestCaseLoader {

	private static final PortableSerializerFactory FACTORY = PortableSerializerFactory.getInstance();

	/**
	 * Maps the element names used in test case files to the classes the serializer builds for
	 * them, each under its own number.
	 */
	public static final IPortableClassRegistry REGISTRY = FACTORY.makePortableClassRegistry(new IPortableClassDetails[][] { {
		FACTORY.makePortableClassDetails(1, "testCase", TestCaseImpl.class),
		FACTORY.makePortableClassDetails(2, "apiCall", ApiCallImpl.class),
		FACTORY.makePortableClassDetails(3, "testCaseCall", TestCaseCallImpl.class),
		FACTORY.makePortableClassDetails(4, "clause", TestClauseImpl.class),
		FACTORY.makePortableClassDetails(5, "argument", ArgumentImpl.class),
		FACTORY.makePortableClassDetails(6, "outputArgument", OutputArgumentImpl.class),
		FACTORY.makePortableClassDetails(7, "parameter", TestParameterImpl.class),
		FACTORY.makePortableClassDetails(8, "resultAssertion", TestResultAssertionImpl.class),
		FACTORY.makePortableClassDetails(9, "expectedException", ExpectedExceptionImpl.class),
		FACTORY.makePortableClassDetails(10, "parameterValueSource", ParameterValueSourceImpl.class),
		FACTORY.makePortableClassDetails(11, "association", AssociationImpl.class)
	} });

	private final ITestProject testProject;
	/**
	 * Entries are never removed, so this loader does not read a file again after it has changed on
	 * disk.
	 */
	private final Map<String, TestCaseImpl> testCases = new HashMap<String, TestCaseImpl>();

	public TestCaseLoader(ITestProject testProject) {
		this.testProject = testProject;
	}

	public TestCaseImpl loadTestCase(File file) throws IOException {
		// With tests folder /p/tests and file /p/tests/a/b.testcase, this yields "a/b.testcase".
		// Backslash separators become forward slashes.
		String registryId = testProject.getTestsDirectory().toPath().relativize(file.getAbsoluteFile().toPath()).toString().replace(File.separatorChar, '/');
		TestCaseImpl testCase = testCases.get(registryId);
		if (testCase != null) {
			return testCase;
		}
		try (InputStream in = new FileInputStream(file)) {
			// A root that is not a test case fails the cast inside the try, so it is reported as
			// an invalid file like any other runtime error from parsing.
			testCase = (TestCaseImpl) FACTORY.getXmlSerializer(in, REGISTRY).get(0, "testCase", IPortable.FieldPlacement.AsContent, null);
		} catch (RuntimeException ex) {
			throw new IOException("Invalid test case file: " + file + ".  Cause: " + ex.getMessage(), ex);
		}
		testCase.setAbsoluteFilePath(file.getAbsolutePath());
		testCase.setRegistryId(registryId);
		// The test case is cached before prepare runs, so a call that leads back to this file gets
		// this same instance instead of reading the file again.
		testCases.put(registryId, testCase);
		// The counter is a one-element array, so every level of prepare's recursion shares and
		// advances it. For example, if the root has id 0 and its steps have ids 3, 0, 5 and 0, the
		// two unnumbered steps become 6 and 7.
		prepare(testCase, null, new int[] { maxTestItemId(testCase) });
		return testCase;
	}

	/**
	 * Links each item to its parent and project, numbers the items below the test case that have
	 * no id after the highest id given, and reads called test cases. The test case keeps its own id,
	 * so that adding steps does not change it.
	 */
	private void prepare(TestItemBase testItem, IHasChildTestItems parent, int[] lastTestItemId) throws IOException {
		testItem.setParentTestItem(parent);
		testItem.setTestProject(testProject);
		if (testItem.getTestItemId() == 0 && parent != null) {
			testItem.setTestItemId(++lastTestItemId[0]);
		}
		if (testItem instanceof TestCaseCallImpl) {
			TestCaseCallImpl testCaseCall = (TestCaseCallImpl) testItem;
			File calledFile = new File(testProject.getTestsDirectory(), testCaseCall.getTestCaseRegistryId());
			// If the registry id names no file, calledTestCase stays null, and accept then has
			// nothing to enter.
			if (calledFile.isFile()) {
				testCaseCall.setCalledTestCase(loadTestCase(calledFile));
			}
		}
		List<? extends ITestItem> children = testItem.getChildTestItems();
		if (children != null) {
			for (ITestItem child : children) {
				prepare((TestItemBase) child, testItem, lastTestItemId);
			}
		}
	}

	private static int maxTestItemId(ITestItem testItem) {
		int max = testItem.getTestItemId();
		if (testItem.getChildTestItems() != null) {
			for (ITestItem child : testItem.getChildTestItems()) {
				// Only the item's own children are searched. Called test cases are separate trees,
				// numbered by their own loadTestCase call.
				max = Math.max(max, maxTestItemId(child));
			}
		}
		return max;
	}
}
