package com.elridor.integration.zephyr.model;

/**
 * A JIRA project as the issue tracker returns it.
 */
public class Project {
	private Integer id;

	public Integer getId() {
		return id;
	}
}
