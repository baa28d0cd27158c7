/*
 * Sent by createFolder with its project, version and cycle ids and its name; the id comes only
 * from a parsed reply, since it has no setter.
 */
package com.elridor.integration.zephyr.model;

/**
 * A folder of a Zephyr test cycle.
 */
public class Folder {
	private String id;
	private Integer projectId;
	private Integer versionId;
	private String cycleId;
	private String name;

	public String getId() {
		return id;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public void setVersionId(Integer versionId) {
		this.versionId = versionId;
	}

	public void setCycleId(String cycleId) {
		this.cycleId = cycleId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
