/*
 * Represents one test case file: its steps, parameters, default arguments, parameter value sources
 * and associations, under numbers 10 to 16 after the base fields. The loader fills in
 * absoluteFilePath and registryId after reading, and these drive getName, getTitle and getId.
 * accept walks the steps depth first and, when the visitor asks for it, continues into the test
 * cases that calls point to.
 */
package com.elridor.core.model.test.java;

import com.elridor.core.model.base.api.FailureBehaviour;
import com.elridor.core.model.base.api.IAssociation;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.IParameter;
import com.elridor.core.model.base.api.IValuePath;
import com.elridor.core.model.base.api.ParameterDirection;
import com.elridor.core.model.base.java.BaseModelFactory;
import com.elridor.core.model.test.api.IApiCall;
import com.elridor.core.model.test.api.ITestCase;
import com.elridor.core.model.test.api.ITestCaseCall;
import com.elridor.core.model.test.api.ITestClause;
import com.elridor.core.model.test.api.ITestItem;
import com.elridor.core.model.test.api.ITestItemVisitor;
import com.elridor.core.model.test.api.ITestStep;
import com.elridor.core.serialization.api.IPortableSerializer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A test case: its steps, its parameters (input and output) with their default arguments, and the
 * sources that make it run once per row.
 */
public class TestCaseImpl extends TestItemWithArgumentsBase implements ITestCase {
	private String registryId;
	private String absoluteFilePath;
	private boolean callable;
	private FailureBehaviour failureBehaviour = FailureBehaviour.Inherit;
	private List<ITestItem> steps = new ArrayList<ITestItem>();
	private List<IParameter> parameters = new ArrayList<IParameter>();
	private List<IAssociation> associations = new ArrayList<IAssociation>();

	@Override
	public Object fromPortable(IPortableSerializer serializer) {
		super.fromPortable(serializer);
		callable = serializer.getBoolean(10, "callable", FieldPlacement.AsAttribute, false);
		failureBehaviour = FailureBehaviour.valueOf(serializer.getString(11, "failureBehaviour", FieldPlacement.AsAttribute, FailureBehaviour.Inherit.name()));
		steps = listOf(serializer.getList(12, "steps", FieldPlacement.AsElement, null));
		parameters = listOf(serializer.getList(13, "parameters", FieldPlacement.AsElement, null));
		arguments = listOf(serializer.getList(14, "arguments", FieldPlacement.AsElement, null));
		parameterValueSources = listOf(serializer.getList(15, "parameterValueSources", FieldPlacement.AsElement, null));
		associations = listOf(serializer.getList(16, "associations", FieldPlacement.AsElement, null));
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer) {
		super.toPortable(serializer);
		serializer.put(callable, 10, "callable", FieldPlacement.AsAttribute, false);
		serializer.put(failureBehaviour, 11, "failureBehaviour", FieldPlacement.AsAttribute, FailureBehaviour.Inherit);
		// Steps are written even when empty. The lists below are nulled when empty, so they leave
		// no element.
		serializer.put(steps, 12, "steps", FieldPlacement.AsElement, null);
		serializer.put(parameters.isEmpty() ? null : parameters, 13, "parameters", FieldPlacement.AsElement, null);
		serializer.put(arguments.isEmpty() ? null : arguments, 14, "arguments", FieldPlacement.AsElement, null);
		serializer.put(parameterValueSources.isEmpty() ? null : parameterValueSources, 15, "parameterValueSources", FieldPlacement.AsElement, null);
		serializer.put(associations.isEmpty() ? null : associations, 16, "associations", FieldPlacement.AsElement, null);
	}

	/**
	 * The registry id is the path of the file relative to the tests folder, with forward slashes.
	 */
	public void setRegistryId(String registryId) {
		this.registryId = registryId;
	}

	@Override
	public IIdentifier getId() {
		return BaseModelFactory.makeIdentifier(registryId);
	}

	@Override
	public String getName() {
		// Without a file path, the name falls back to the title. getTitle calls getName only when
		// the path is set, so the two never recurse into each other.
		if (absoluteFilePath == null) {
			return getTitle();
		}
		String fileName = new File(absoluteFilePath).getName();
		// Only the last extension is cut: "/p/tests/login.flow.testcase" gives "login.flow", and a
		// name without a dot is returned whole.
		return fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
	}

	@Override
	public String getTitle() {
		// An explicit title wins. Otherwise a loaded test case is titled by its file name without
		// extension, and one without a path keeps a null title.
		return super.getTitle() == null && absoluteFilePath != null ? getName() : super.getTitle();
	}

	@Override
	public String getAbsoluteFilePath() {
		return absoluteFilePath;
	}

	public void setAbsoluteFilePath(String absoluteFilePath) {
		this.absoluteFilePath = absoluteFilePath;
	}

	@Override
	public boolean isCallable() {
		return callable;
	}

	@Override
	public FailureBehaviour getFailureBehaviour() {
		return failureBehaviour;
	}

	@Override
	public List<ITestItem> getChildTestItems() {
		return steps;
	}

	@Override
	public List<ITestStep> getTestSteps() {
		// Returns a new list on each call, containing only the items that are ITestStep. Changes
		// to the result don't reach the steps.
		List<ITestStep> testSteps = new ArrayList<ITestStep>();
		for (ITestItem step : steps) {
			if (step instanceof ITestStep) {
				testSteps.add((ITestStep) step);
			}
		}
		return testSteps;
	}

	@Override
	public IAssociation getAssociation(String associationType, IIdentifier connectionId, String entityKey) {
		for (IAssociation association : associations) {
			// associationType and connectionId must not be null, since equals is called on them. A
			// null entityKey matches any key, so the first association with that type and
			// connection is returned.
			if (associationType.equals(association.getAssociationType()) && connectionId.equals(association.getConnectionId())
					&& (entityKey == null || entityKey.equals(association.getEntityKey()))) {
				return association;
			}
		}
		return null;
	}

	/**
	 * The input parameters. Output parameters are found through getOutputParameter.
	 */
	@Override
	public List<IParameter> getParameters() {
		List<IParameter> result = new ArrayList<IParameter>();
		for (IParameter parameter : parameters) {
			// Every direction other than Out counts as input. getOutputParameter accepts every
			// direction other than In, so any other direction is found by both.
			if (parameter.getParameterDirection() != ParameterDirection.Out) {
				result.add(parameter);
			}
		}
		return result;
	}

	@Override
	public IParameter getOutputParameter(IIdentifier parameterId) {
		for (IParameter parameter : parameters) {
			if (parameter.getParameterDirection() != ParameterDirection.In && parameter.getName().equals(parameterId.asString())) {
				return parameter;
			}
		}
		return null;
	}

	@Override
	public void accept(ITestItemVisitor visitor, IValuePath valuePath) {
		// The test case itself is visited with the given path. Its children are visited only if
		// the visitor returns true, and always with a null path.
		if (visitor.visit(this, valuePath)) {
			acceptChildren(visitor, steps);
		}
	}

	/**
	 * Dispatches on the child's type so the matching visit overload is chosen. Children of none of
	 * the three types are skipped without a visit.
	 */
	private static void acceptChildren(ITestItemVisitor visitor, List<? extends ITestItem> children) {
		if (children == null) {
			return;
		}
		for (ITestItem child : children) {
			if (child instanceof IApiCall) {
				if (visitor.visit((IApiCall) child, null)) {
					acceptChildren(visitor, child.getChildTestItems());
				}
			} else if (child instanceof ITestClause) {
				if (visitor.visit((ITestClause) child, null)) {
					acceptChildren(visitor, child.getChildTestItems());
				}
			} else if (child instanceof ITestCaseCall) {
				// This cast requires every ITestCaseCall among the steps to be a TestCaseCallImpl,
				// the class that holds the resolved test case.
				ITestCase calledTestCase = ((TestCaseCallImpl) child).getCalledTestCase();
				// visit runs first and short-circuits the rest, so the call itself is always
				// visited. The called test case is entered only if visit returns true,
				// visitCalledTestCases agrees, and the call was resolved.
				if (visitor.visit((ITestCaseCall) child, null) && visitor.visitCalledTestCases() && calledTestCase != null) {
					calledTestCase.accept(visitor, null);
				}
			}
		}
	}
}
