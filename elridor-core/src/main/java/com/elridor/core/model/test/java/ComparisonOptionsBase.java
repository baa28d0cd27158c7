package com.elridor.core.model.test.java;

/**
 * The title and the comparison options an expected exception and a result assertion share. Dot-all,
 * multiline and null-greater comparisons are not offered.
 */
public abstract class ComparisonOptionsBase {
	protected String title;
	protected boolean caseInsensitive;
	protected boolean regex;

	public String getTitle() {
		return title;
	}

	public boolean getCaseInsensitive() {
		return caseInsensitive;
	}

	public boolean getDotAll() {
		return false;
	}

	public boolean getMultiline() {
		return false;
	}

	public boolean getNullGreater() {
		return false;
	}

	public boolean getRegex() {
		return regex;
	}
}
