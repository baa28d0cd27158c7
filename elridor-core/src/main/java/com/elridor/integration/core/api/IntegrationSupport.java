package com.elridor.integration.core.api;

import com.elridor.core.model.base.api.IArgument;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.java.BaseModelFactory;
import com.elridor.core.model.test.api.IApiCall;
import com.elridor.core.model.test.api.ITestStep;
import com.elridor.core.model.test.java.ValueSupport;

/**
 * Helpers shared by the integrations with test management tools: which steps of a test case are
 * design steps (name, test data, expected result), actual results or BDD steps (a description
 * after a Given, When, Then, And or But), and the text of their arguments.
 */
public class IntegrationSupport {
	private static final String DESIGN_APIS = "com.elridor.plugins.bundled.apis.design.";
	private static final String BDD_APIS = "com.elridor.plugins.bundled.apis.bdd.";

	public static final IIdentifier DESIGNSTEP_TESTAPIID = BaseModelFactory.makeIdentifier(DESIGN_APIS + "DesignStep");
	public static final IIdentifier ACTUALRESULT_TESTAPIID = BaseModelFactory.makeIdentifier(DESIGN_APIS + "ActualResult");
	public static final IIdentifier[] BBD_TESTAPIIDS = new IIdentifier[] { BaseModelFactory.makeIdentifier(BDD_APIS + "Given"),
			BaseModelFactory.makeIdentifier(BDD_APIS + "When"), BaseModelFactory.makeIdentifier(BDD_APIS + "Then"),
			BaseModelFactory.makeIdentifier(BDD_APIS + "And"), BaseModelFactory.makeIdentifier(BDD_APIS + "But") };

	private IntegrationSupport() {
	}

	/**
	 * Whether the step calls one of the test APIs.
	 */
	public static boolean isApiCall(ITestStep testStep, IIdentifier[] testApiIds) {
		if (!(testStep instanceof IApiCall)) {
			return false;
		}
		IIdentifier apiRegistryId = ((IApiCall) testStep).getApiRegistryId();
		for (IIdentifier testApiId : testApiIds) {
			if (testApiId.equals(apiRegistryId)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isDesignStepApiCall(ITestStep testStep) {
		return isApiCall(testStep, new IIdentifier[] { DESIGNSTEP_TESTAPIID });
	}

	/**
	 * The argument's value as written in the test case, expressions unresolved; null when the
	 * argument is missing.
	 */
	public static String getArgumentValueAsExpressionString(IApiCall apiCall, String parameterId) {
		IArgument argument = apiCall.getArgument(parameterId);
		return argument == null ? null : ValueSupport.formatValue(argument.getValue());
	}

	/**
	 * Puts the verb of the BDD test API before the text, e.g. "Given the user is logged in".
	 */
	public static String prependBddVerb(IIdentifier bddTestApiId, String text) {
		String apiId = bddTestApiId.asString();
		return apiId.substring(apiId.lastIndexOf('.') + 1) + " " + text;
	}
}
