package com.elridor.integration.zephyr.model;

/**
 * A version (release) of a JIRA project; executions are reported against one.
 */
public class Version {
	private Integer id;
	private Integer projectId;
	private String name;

	public Integer getId() {
		return id;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public String getName() {
		return name;
	}
}
