package com.elridor.integration.zephyr.model;

/**
 * A Zephyr test step of a test issue: the step, its test data and its expected result.
 */
public class Teststep {
	private String id;
	private String step;
	private String data;
	private String result;

	public String getId() {
		return id;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public String getData() {
		return data;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
