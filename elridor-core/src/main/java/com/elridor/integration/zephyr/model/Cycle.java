/*
 * Holds a Zephyr cycle both as the body that createCycle sends and as the reply Gson parses; the
 * id has no setter and is filled only from a reply.
 */
package com.elridor.integration.zephyr.model;

/**
 * A Zephyr test cycle of a project version.
 */
public class Cycle {
	/**
	 * Unlike the Integer project and version ids, the id is a string, and the client URL-encodes
	 * it when it goes into a query.
	 */
	private String id;
	private Integer projectId;
	private Integer versionId;
	private String name;
	private String description;
	private String build;
	private String environment;

	public String getId() {
		return id;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public void setVersionId(Integer versionId) {
		this.versionId = versionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}
}
