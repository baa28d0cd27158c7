/*
 * Filled by Gson from a JIRA reply. The id and projectId have no setters. loadTeststeps sets
 * teststeps to a non-null list, which may be empty.
 */
package com.elridor.integration.zephyr.model;

import java.util.List;

/**
 * A JIRA issue of the Test type, with its Zephyr test steps once loaded.
 */
public class Issue {
	private Integer id;
	private Integer projectId;
	private String key;
	private String summary;
	private List<Teststep> teststeps;

	public Integer getId() {
		return id;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public List<Teststep> getTeststeps() {
		return teststeps;
	}

	public void setTeststeps(List<Teststep> teststeps) {
		this.teststeps = teststeps;
	}
}
