package com.elridor.integration.zephyr;

import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.base.java.BaseModelSupport;
import com.elridor.core.model.test.api.IApiCall;
import com.elridor.core.support.java.StringSupport;
import com.elridor.integration.core.api.IntegrationSupport;
import com.elridor.integration.zephyr.model.Teststep;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * The MD5 hash of a test step's text, test data and expected result. For a design step these are
 * its name, testData and expectedResult arguments; for a BDD step the description after its verb.
 * Line ends and runs of spaces are normalised first.
 */
public class ZephyrTeststepHash {
	private final String hash;

	public ZephyrTeststepHash(IRuntimeConfiguration runtimeConfiguration, Teststep teststep) {
		this(runtimeConfiguration, teststep.getStep(), teststep.getData(), teststep.getResult());
	}

	public ZephyrTeststepHash(IRuntimeConfiguration runtimeConfiguration, IApiCall apiCall) {
		this(runtimeConfiguration, IntegrationSupport.isDesignStepApiCall(apiCall) ? IntegrationSupport.getArgumentValueAsExpressionString(apiCall, "name")
				: IntegrationSupport.prependBddVerb(apiCall.getApiRegistryId(), IntegrationSupport.getArgumentValueAsExpressionString(apiCall, "description")),
				IntegrationSupport.getArgumentValueAsExpressionString(apiCall, "testData"), IntegrationSupport.getArgumentValueAsExpressionString(apiCall, "expectedResult"));
	}

	private ZephyrTeststepHash(IRuntimeConfiguration runtimeConfiguration, String step, String data, String result) {
		String text = normalize(step) + "\n" + normalize(data) + "\n" + normalize(result);
		hash = DigestUtils.md5Hex(text);
		runtimeConfiguration.getTestLogger().finest("Zephyr test step hash: " + hash + " of: " + text);
	}

	public String getHash() {
		return hash;
	}

	static String normalize(String text) {
		return BaseModelSupport.normalize(StringSupport.emptyIfNull(text), true, true).trim();
	}
}
