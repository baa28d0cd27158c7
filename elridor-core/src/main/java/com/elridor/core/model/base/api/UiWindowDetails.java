package com.elridor.core.model.base.api;

/**
 * A browser window known to a UI session: its WebDriver handle and the name it is known by.
 */
public class UiWindowDetails {
	public String windowHandle;
	public String windowName;

	public UiWindowDetails(String windowHandle, String windowName) {
		this.windowHandle = windowHandle;
		this.windowName = windowName;
	}

	@Override
	public String toString() {
		return windowName + " (" + windowHandle + ")";
	}
}
