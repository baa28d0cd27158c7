package com.elridor.integration.zephyr;

import com.elridor.core.support.java.StringSupport;

import java.util.Map;

/**
 * The URL string of a Zephyr Cloud connection: key=value pairs separated by ';'. Keys: jiraUrl
 * (the JIRA endpoint), jiraUser, projectKey, zephyrUrl (the Zephyr endpoint), zephyrUser and
 * teststepStyle (DesignSteps, the default, or BddSteps). The secrets come from the secure
 * properties "jiraApiToken", "zephyrAccessKey" and "zephyrSecretKey".
 */
public class ZephyrCloudUrl {

	/**
	 * Which test case steps are paired with the Zephyr test steps.
	 */
	public enum TeststepStyle {
		DesignSteps,
		BddSteps
	}

	private String jiraUrl;
	private String jiraUser;
	private String jiraApiToken;
	private String projectKey;
	private String zephyrUrl;
	private String zephyrUser;
	private String zephyrAccessKey;
	private String zephyrSecretKey;
	private TeststepStyle teststepStyle = TeststepStyle.DesignSteps;

	public ZephyrCloudUrl(String urlString, Map<String, String> secureProperties) {
		for (Map.Entry<String, String> part : StringSupport.splitNameValuePairs(urlString).entrySet()) {
			String key = part.getKey();
			String value = part.getValue();
			if ("jiraUrl".equals(key)) {
				jiraUrl = value;
			} else if ("jiraUser".equals(key)) {
				jiraUser = value;
			} else if ("projectKey".equals(key)) {
				projectKey = value;
			} else if ("zephyrUrl".equals(key)) {
				zephyrUrl = value;
			} else if ("zephyrUser".equals(key)) {
				zephyrUser = value;
			} else if ("teststepStyle".equals(key)) {
				teststepStyle = TeststepStyle.valueOf(value);
			}
		}
		if (secureProperties != null) {
			jiraApiToken = secureProperties.get("jiraApiToken");
			zephyrAccessKey = secureProperties.get("zephyrAccessKey");
			zephyrSecretKey = secureProperties.get("zephyrSecretKey");
		}
	}

	public String getJiraUrl() {
		return jiraUrl;
	}

	public String getJiraUser() {
		return jiraUser;
	}

	public String getJiraApiToken() {
		return jiraApiToken;
	}

	public String getProjectKey() {
		return projectKey;
	}

	public String getZephyrUrl() {
		return zephyrUrl;
	}

	public String getZephyrUser() {
		return zephyrUser;
	}

	public String getZephyrAccessKey() {
		return zephyrAccessKey;
	}

	public String getZephyrSecretKey() {
		return zephyrSecretKey;
	}

	public TeststepStyle getTeststepStyle() {
		return teststepStyle;
	}
}
