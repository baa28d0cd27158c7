package com.elridor.integration.zephyr.model;

/**
 * The status of an execution or step result by id: -1 unexecuted, 1 pass, 2 fail.
 */
public class ExecutionStatus {
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
