/*
 * Reads test plan folders. loadTestPlanFeatures parses the optional plan file, and
 * loadTestCaseRegistryId reads one test instance file. Both go through load, which parses the file
 * against a registry mapping element names to the private reader classes and turns failures into
 * IOException. The feature and setting readers return model objects rather than themselves, so a
 * plan's list already holds TestPlanFeatureImpl instances.
 */
package com.elridor.core.model.test.java.testplan;

import com.elridor.core.model.base.api.INamedValue;
import com.elridor.core.model.base.api.INamedValueListValue;
import com.elridor.core.model.base.java.BaseModelFactory;
import com.elridor.core.model.base.java.ValueFactory;
import com.elridor.core.model.test.api.testplan.ITestPlanFeature;
import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableClassDetails;
import com.elridor.core.serialization.api.IPortableClassRegistry;
import com.elridor.core.serialization.api.IPortableSerializer;
import com.elridor.core.serialization.api.PortableSerializerFactory;
import com.elridor.core.support.java.CollectionSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the files of a test plan, written by the portable XML serializer. A test plan is a folder
 * of test instance files (".testinstance", root element "testInstance"), each naming the test case
 * it runs by its path relative to the tests folder: &lt;testInstance testCase="Smoke/Login.testcase"/&gt;.
 * The plan's features are in the file ".testplan" of the folder, if any:
 *
 * <pre>
 * &lt;testPlan&gt;&lt;testPlanFeatures&gt;
 *   &lt;testPlanFeature type="REPORTING" name="ZEPHYR.CLOUD" connectionId="zephyr"&gt;&lt;settings&gt;
 *     &lt;setting name="version" value="1.0"/&gt;
 *   &lt;/settings&gt;&lt;/testPlanFeature&gt;
 * &lt;/testPlanFeatures&gt;&lt;/testPlan&gt;
 * </pre>
 */
public class TestPlanLoader {
	public static final String TEST_INSTANCE_EXTENSION = ".testinstance";
	public static final String TEST_PLAN_FILE_NAME = ".testplan";

	private static final PortableSerializerFactory FACTORY = PortableSerializerFactory.getInstance();

	/**
	 * Each entry ties an element name to the class whose fromPortable reads it, so these names
	 * must match the elements used in the files.
	 */
	private static final IPortableClassRegistry REGISTRY = FACTORY.makePortableClassRegistry(new IPortableClassDetails[][] { {
		FACTORY.makePortableClassDetails(1, "testPlan", TestPlan.class),
		FACTORY.makePortableClassDetails(2, "testPlanFeature", TestPlanFeature.class),
		FACTORY.makePortableClassDetails(3, "setting", Setting.class),
		FACTORY.makePortableClassDetails(4, "testInstance", TestInstance.class)
	} });

	/**
	 * The features of the test plan in the folder; none without a plan file.
	 */
	public static List<ITestPlanFeature> loadTestPlanFeatures(File testPlanFolder) throws IOException {
		File testPlanFile = new File(testPlanFolder, TEST_PLAN_FILE_NAME);
		// A missing plan file yields an empty list rather than an error, while a plan file that
		// exists but cannot be read raises IOException from load.
		return testPlanFile.isFile() ? ((TestPlan) load(testPlanFile, "testPlan")).testPlanFeatures : new ArrayList<ITestPlanFeature>();
	}

	/**
	 * The path relative to the tests folder of the test case the test instance runs.
	 */
	public static String loadTestCaseRegistryId(File testInstanceFile) throws IOException {
		// The result is null when the root element has no testCase attribute.
		return ((TestInstance) load(testInstanceFile, "testInstance")).testCaseRegistryId;
	}

	private static Object load(File file, String rootElementName) throws IOException {
		Object portable;
		try (InputStream in = new FileInputStream(file)) {
			// Try-with-resources closes the stream even when parsing fails.
			portable = FACTORY.getXmlSerializer(in, REGISTRY).get(0, rootElementName, IPortable.FieldPlacement.AsContent, null);
		} catch (RuntimeException ex) {
			// Runtime failures raised while reading, for example valueOf rejecting a feature type,
			// are wrapped so that callers handle only IOException, and the original exception is
			// kept as the cause.
			throw new IOException("Invalid test plan file: " + file + ".  Cause: " + ex.getMessage(), ex);
		}
		// load never returns null: a null from the serializer is reported as a root element other
		// than the expected one.
		if (portable == null) {
			throw new IOException("Invalid test plan file, its root element is not " + rootElementName + ": " + file);
		}
		return portable;
	}

	private static class TestPlan implements IPortable {
		private List<ITestPlanFeature> testPlanFeatures = new ArrayList<ITestPlanFeature>();

		@Override
		public Object fromPortable(IPortableSerializer serializer) {
			for (Object testPlanFeature : CollectionSupport.safeIterable(serializer.getList(1, "testPlanFeatures", FieldPlacement.AsElement, null))) {
				// The cast holds because the TestPlanFeature reader returns a TestPlanFeatureImpl;
				// any other kind of object in this list would fail here with ClassCastException.
				testPlanFeatures.add((ITestPlanFeature) testPlanFeature);
			}
			return this;
		}

		@Override
		public void toPortable(IPortableSerializer serializer) {
			throw new UnsupportedOperationException("Test plans are only read.");
		}
	}

	/**
	 * Reads a feature as a TestPlanFeatureImpl.
	 */
	private static class TestPlanFeature implements IPortable {
		@Override
		public Object fromPortable(IPortableSerializer serializer) {
			// The type is field 1 and the name field 2, though the constructor takes the name
			// first. A missing type makes valueOf throw NullPointerException, and any text other
			// than REPORTING throws IllegalArgumentException.
			TestPlanFeatureImpl testPlanFeature = new TestPlanFeatureImpl(serializer.getString(2, "name", FieldPlacement.AsAttribute, null),
					TestPlanFeatureType.valueOf(serializer.getString(1, "type", FieldPlacement.AsAttribute, null)));
			String connectionId = serializer.getString(3, "connectionId", FieldPlacement.AsAttribute, null);
			testPlanFeature.setConnectionId(connectionId == null ? null : BaseModelFactory.makeIdentifier(connectionId));
			// The settings list is always created, so a feature without settings gets an empty
			// list rather than null.
			INamedValueListValue settings = ValueFactory.makeNamedValueListValue();
			for (Object setting : CollectionSupport.safeIterable(serializer.getList(4, "settings", FieldPlacement.AsElement, null))) {
				settings.addNamedValue((INamedValue) setting);
			}
			testPlanFeature.setSettings(settings);
			return testPlanFeature;
		}

		@Override
		public void toPortable(IPortableSerializer serializer) {
			throw new UnsupportedOperationException("Test plan features are only read.");
		}
	}

	/**
	 * Reads a setting as a named text value.
	 */
	private static class Setting implements IPortable {
		@Override
		public Object fromPortable(IPortableSerializer serializer) {
			return ValueFactory.makeNamedValue(serializer.getString(1, "name", FieldPlacement.AsAttribute, null),
					ValueFactory.makeValue(serializer.getString(2, "value", FieldPlacement.AsAttribute, null)));
		}

		@Override
		public void toPortable(IPortableSerializer serializer) {
			throw new UnsupportedOperationException("Test plan settings are only read.");
		}
	}

	/**
	 * Only the test instance reader can also write, storing the test case path under the same
	 * field number and attribute it reads.
	 */
	private static class TestInstance implements IPortable {
		private String testCaseRegistryId;

		@Override
		public Object fromPortable(IPortableSerializer serializer) {
			testCaseRegistryId = serializer.getString(1, "testCase", FieldPlacement.AsAttribute, null);
			return this;
		}

		@Override
		public void toPortable(IPortableSerializer serializer) {
			serializer.put(testCaseRegistryId, 1, "testCase", FieldPlacement.AsAttribute, null);
		}
	}
}
