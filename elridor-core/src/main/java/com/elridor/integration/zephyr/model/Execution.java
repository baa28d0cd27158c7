/*
 * Serves both as the body of create and update requests and as the parsed reply; the id has no
 * setter, so it comes only from Gson parsing a reply, and the client then puts it into execution,
 * attachment and step result paths.
 */
package com.elridor.integration.zephyr.model;

/**
 * A Zephyr execution: one run of a test issue in a cycle, optionally in a folder.
 */
public class Execution {
	private String id;
	private Integer projectId;
	private Integer versionId;
	private String cycleId;
	private String folderId;
	private Integer issueId;
	/**
	 * The status is nested as an object, so it serializes as {"id": n} rather than as a bare
	 * number.
	 */
	private ExecutionStatus status;
	private String comment;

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

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public void setIssueId(Integer issueId) {
		this.issueId = issueId;
	}

	public ExecutionStatus getStatus() {
		return status;
	}

	public void setStatus(ExecutionStatus status) {
		this.status = status;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
