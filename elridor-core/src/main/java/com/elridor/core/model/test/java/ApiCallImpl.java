/*
 * Holds an API-call step as it is read from and written to a test case file through the portable
 * serializer. It also holds run-time state this class does not write: the API container reference,
 * generated parameters and resolved argument values. The title read at load is kept apart, so a
 * title changed later is still written back as the loaded one, and isTitleUpdated compares the
 * two. The call's clauses double as its child test items.
 */
package com.elridor.core.model.test.java;

import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.IParameter;
import com.elridor.core.model.base.api.IReference;
import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.java.BaseModelFactory;
import com.elridor.core.model.test.api.IApiCall;
import com.elridor.core.model.test.api.IExpectedException;
import com.elridor.core.model.test.api.ITestClause;
import com.elridor.core.model.test.api.ITestResultAssertion;
import com.elridor.core.serialization.api.IPortableSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A step that calls a test API by its registry id. The reference to the container that offers the
 * API is set when the test case is loaded for a run.
 */
public class ApiCallImpl extends TestItemWithArgumentsBase implements IApiCall {
	/**
	 * Parsed from the apiId attribute and written back with asString, so it must be non-null
	 * before toPortable is called.
	 */
	private IIdentifier apiRegistryId;
	private IReference apiReference;
	/**
	 * The title as fromPortable loaded it; it stays null on an instance that was never loaded.
	 */
	private String originalTitle;
	/**
	 * These lists start empty so the isEmpty checks in toPortable work on a call that was never
	 * loaded. fromPortable replaces them with whatever listOf returns.
	 */
	private List<ITestClause> testClauses = new ArrayList<ITestClause>();
	private List<ITestResultAssertion> resultAssertions = new ArrayList<ITestResultAssertion>();
	private List<IExpectedException> expectedExceptions = new ArrayList<IExpectedException>();
	/**
	 * Neither serializer method reads or writes this list; getGeneratedParameter searches it by
	 * name.
	 */
	private List<IParameter> generatedParameters = new ArrayList<IParameter>();
	private Map<String, IValue> resolvedArgumentValues;

	@Override
	public Object fromPortable(IPortableSerializer serializer) {
		// Base fields, title included, are read first so that the getTitle call below sees the
		// loaded title.
		super.fromPortable(serializer);
		// Field numbers 10 to 15 and their names must stay in step with the same numbers and names
		// in toPortable.
		apiRegistryId = BaseModelFactory.makeIdentifier(serializer.getString(10, "apiId", FieldPlacement.AsAttribute, null));
		// arguments and parameterValueSources are inherited fields, filled here from elements 11
		// and 15.
		arguments = listOf(serializer.getList(11, "arguments", FieldPlacement.AsElement, null));
		testClauses = listOf(serializer.getList(12, "clauses", FieldPlacement.AsElement, null));
		resultAssertions = listOf(serializer.getList(13, "resultAssertions", FieldPlacement.AsElement, null));
		expectedExceptions = listOf(serializer.getList(14, "expectedExceptions", FieldPlacement.AsElement, null));
		parameterValueSources = listOf(serializer.getList(15, "parameterValueSources", FieldPlacement.AsElement, null));
		// Recorded last, after the base has set the title, as the baseline for isTitleUpdated and
		// for writing.
		originalTitle = getTitle();
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer) {
		// The loaded title is swapped in only around the base write and the current title is
		// restored afterwards. An edited title therefore never reaches the file, and the in-memory
		// title is unchanged once toPortable returns.
		String title = getTitle();
		setTitle(originalTitle);
		super.toPortable(serializer);
		setTitle(title);
		serializer.put(apiRegistryId.asString(), 10, "apiId", FieldPlacement.AsAttribute, null);
		// Arguments are written even when empty. The lists below are passed as null when empty,
		// matching the null default given for each.
		serializer.put(arguments, 11, "arguments", FieldPlacement.AsElement, null);
		serializer.put(testClauses.isEmpty() ? null : testClauses, 12, "clauses", FieldPlacement.AsElement, null);
		serializer.put(resultAssertions.isEmpty() ? null : resultAssertions, 13, "resultAssertions", FieldPlacement.AsElement, null);
		serializer.put(expectedExceptions.isEmpty() ? null : expectedExceptions, 14, "expectedExceptions", FieldPlacement.AsElement, null);
		serializer.put(parameterValueSources.isEmpty() ? null : parameterValueSources, 15, "parameterValueSources", FieldPlacement.AsElement, null);
	}

	@Override
	public IIdentifier getApiRegistryId() {
		return apiRegistryId;
	}

	@Override
	public IReference getApiReference() {
		return apiReference;
	}

	public void setApiReference(IReference apiReference) {
		this.apiReference = apiReference;
	}

	@Override
	public String getOriginalTitle() {
		return originalTitle;
	}

	@Override
	public boolean isTitleUpdated() {
		// True only when a title is set and differs from the loaded one. For example, loaded
		// "Login" and set to "Login 2" gives true, and a null title gives false.
		return getTitle() != null && !getTitle().equals(originalTitle);
	}

	@Override
	public boolean isInvokeSetup() {
		// Fixed to false for every instance; nothing in this class can switch it on.
		return false;
	}

	@Override
	public boolean isInvokeTeardown() {
		return false;
	}

	@Override
	public List<IParameter> getGeneratedParameters() {
		return generatedParameters;
	}

	@Override
	public IParameter getGeneratedParameter(String name) {
		// Returns the first parameter whose name equals the argument exactly, compared
		// case-sensitively, or null when none does.
		for (IParameter parameter : generatedParameters) {
			if (parameter.getName().equals(name)) {
				return parameter;
			}
		}
		return null;
	}

	@Override
	public List<ITestClause> getTestClauses() {
		return testClauses;
	}

	@Override
	public List<ITestClause> getChildTestItems() {
		// Clauses are the only children the tree sees for this step; assertions and expected
		// exceptions are not children.
		return testClauses;
	}

	@Override
	public List<IExpectedException> getExpectedExceptions() {
		return expectedExceptions;
	}

	@Override
	public List<ITestResultAssertion> getResultAssertions() {
		return resultAssertions;
	}

	/**
	 * The parameter values of the last run of the call, after resolution.
	 */
	public Map<String, IValue> getResolvedArgumentValues() {
		// Null until setResolvedArgumentValues is called; the map is stored and returned as given.
		return resolvedArgumentValues;
	}

	public void setResolvedArgumentValues(Map<String, IValue> resolvedArgumentValues) {
		this.resolvedArgumentValues = resolvedArgumentValues;
	}
}
