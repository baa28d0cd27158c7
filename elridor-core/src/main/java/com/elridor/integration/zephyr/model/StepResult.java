package com.elridor.integration.zephyr.model;

/**
 * The result of one test step within a Zephyr execution.
 */
public class StepResult {
	private String id;
	private String stepId;
	private ExecutionStatus status;
	private String comment;

	public String getId() {
		return id;
	}

	public String getStepId() {
		return stepId;
	}

	public ExecutionStatus getStatus() {
		return status;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
