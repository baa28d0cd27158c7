/*
 * Pairs a name with a string value, both set once in the constructor and only read afterwards.
 */
package com.elridor.core.model.base.java;

/**
 * A name with a string value.
 */
public class NameAndValue {
	private String name;
	private String value;

	public NameAndValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
