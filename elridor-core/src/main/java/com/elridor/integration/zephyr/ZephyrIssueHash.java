package com.elridor.integration.zephyr;

import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.test.api.ITestCase;
import com.elridor.integration.zephyr.model.Issue;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * The MD5 hash of what a test case and its Zephyr test issue share: the issue key and the summary,
 * which is the test case name.
 */
public class ZephyrIssueHash {
	private final String hash;

	public ZephyrIssueHash(IRuntimeConfiguration runtimeConfiguration, Issue issue) {
		this(runtimeConfiguration, issue.getKey(), issue.getSummary());
	}

	public ZephyrIssueHash(IRuntimeConfiguration runtimeConfiguration, ITestCase testCase, String issueKey) {
		this(runtimeConfiguration, issueKey, testCase.getName());
	}

	private ZephyrIssueHash(IRuntimeConfiguration runtimeConfiguration, String issueKey, String summary) {
		String text = issueKey + "\n" + ZephyrTeststepHash.normalize(summary);
		hash = DigestUtils.md5Hex(text);
		runtimeConfiguration.getTestLogger().finest("Zephyr issue hash: " + hash + " of: " + text);
	}

	public String getHash() {
		return hash;
	}
}
