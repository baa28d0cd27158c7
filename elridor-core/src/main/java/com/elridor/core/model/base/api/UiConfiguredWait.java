package com.elridor.core.model.base.api;

/**
 * A wait whose length a browser context may configure, with the length used when it does not.
 */
public enum UiConfiguredWait {
	ClickCompletion(5000L),
	WindowSwitch(5000L),
	FrameLoad(2000L);

	private final long defaultWaitMs;

	private UiConfiguredWait(long defaultWaitMs) {
		this.defaultWaitMs = defaultWaitMs;
	}

	public long getDefaultWaitMs() {
		return defaultWaitMs;
	}
}
