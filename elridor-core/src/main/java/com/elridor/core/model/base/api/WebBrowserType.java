package com.elridor.core.model.base.api;

/**
 * A browser a test can run in.
 */
public enum WebBrowserType {
	Chrome("Chrome");

	private final String title;

	private WebBrowserType(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
