/*
 * Adds to the shared item fields the called test case's registry id, input and output arguments,
 * and parameter value sources, under numbers 10 to 13 after the base fields. The loader sets
 * calledTestCase after reading. It stays null until then, or when no file matches the registry id.
 */
package com.elridor.core.model.test.java;

import com.elridor.core.model.base.api.IArgument;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.IOutputArgument;
import com.elridor.core.model.base.java.BaseModelFactory;
import com.elridor.core.model.test.api.ITestCase;
import com.elridor.core.model.test.api.ITestCaseCall;
import com.elridor.core.serialization.api.IPortableSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * A step that runs the test case with the given registry id. The called test case is resolved when
 * the calling one is loaded.
 */
public class TestCaseCallImpl extends TestItemWithArgumentsBase implements ITestCaseCall {
	private String testCaseRegistryId;
	private ITestCase calledTestCase;
	/**
	 * Starts empty instead of null. fromPortable replaces it with a copy made by listOf, which
	 * also turns an absent list into an empty one.
	 */
	private List<IOutputArgument> outputArguments = new ArrayList<IOutputArgument>();

	@Override
	public Object fromPortable(IPortableSerializer serializer) {
		super.fromPortable(serializer);
		testCaseRegistryId = serializer.getString(10, "testCaseId", FieldPlacement.AsAttribute, null);
		arguments = listOf(serializer.getList(11, "arguments", FieldPlacement.AsElement, null));
		outputArguments = listOf(serializer.getList(12, "outputArguments", FieldPlacement.AsElement, null));
		parameterValueSources = listOf(serializer.getList(13, "parameterValueSources", FieldPlacement.AsElement, null));
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer) {
		super.toPortable(serializer);
		serializer.put(testCaseRegistryId, 10, "testCaseId", FieldPlacement.AsAttribute, null);
		// Empty lists are passed as null, which equals the null default, so an empty list and an
		// absent element read back the same.
		serializer.put(arguments.isEmpty() ? null : arguments, 11, "arguments", FieldPlacement.AsElement, null);
		serializer.put(outputArguments.isEmpty() ? null : outputArguments, 12, "outputArguments", FieldPlacement.AsElement, null);
		serializer.put(parameterValueSources.isEmpty() ? null : parameterValueSources, 13, "parameterValueSources", FieldPlacement.AsElement, null);
	}

	@Override
	public IIdentifier getId() {
		// The id comes from the item's number within its test case, not from the registry id, so
		// two calls of the same test case get different ids.
		return BaseModelFactory.makeIdentifier(Integer.toString(getTestItemId()));
	}

	@Override
	public String getTitle() {
		// With no title set, a call to registry id "login/main.testcase" is titled "Call
		// login/main.testcase".
		return super.getTitle() == null ? "Call " + testCaseRegistryId : super.getTitle();
	}

	@Override
	public String getTestCaseRegistryId() {
		return testCaseRegistryId;
	}

	public ITestCase getCalledTestCase() {
		return calledTestCase;
	}

	public void setCalledTestCase(ITestCase calledTestCase) {
		this.calledTestCase = calledTestCase;
	}

	@Override
	public void addArgument(IArgument argument) {
		arguments.add(argument);
	}

	@Override
	public List<IOutputArgument> getOutputArguments() {
		return outputArguments;
	}
}
