/*
 * Holds the settings for one alert as a mutable bean: message and action text, a comparison type
 * string and three matching flags. No value is validated, and each setter stores its argument
 * exactly as given.
 */
package com.elridor.eclipse.chrome.ide.model;

public class AlertParameterOptions {
	private String alertMessage;
	private String alertAction;
	private String comparisonType;
	/**
	 * A new instance starts case-sensitive, with normalisation and regex matching off, until the
	 * setters change them.
	 */
	private boolean caseSensitive = true;
	private boolean normalise = false;
	private boolean regex = false;
	
	public String getAlertMessage() {
		return alertMessage;
	}
	public void setAlertMessage(String alertMessage) {
		this.alertMessage = alertMessage;
	}
	public String getAlertAction() {
		return alertAction;
	}
	public void setAlertAction(String alertAction) {
		this.alertAction = alertAction;
	}
	public String getComparisonType() {
		return comparisonType;
	}
	public void setComparisonType(String comparisonType) {
		this.comparisonType = comparisonType;
	}
	public boolean isCaseSensitive() {
		return caseSensitive;
	}
	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}
	public boolean isNormalise() {
		return normalise;
	}
	public void setNormalise(boolean normalise) {
		this.normalise = normalise;
	}
	public boolean isRegex() {
		return regex;
	}
	public void setRegex(boolean regex) {
		this.regex = regex;
	}
}
