package com.elridor.integration.zephyr.model;

/**
 * A JIRA project as the issue tracker returns it.
 */
public class Project {
	private Integer id;
	private String key;
	private String name;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
