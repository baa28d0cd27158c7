package com.elridor.core.model.base.api;

/**
 * A frame entered within a screen context. The selector is a WebElement, a frame index (Integer)
 * or an XPath locating the frame element.
 */
public class UiFrameContext extends UiScreenSubContext {
	public Object frameSelector;

	public UiFrameContext(Object frameSelector) {
		this.frameSelector = frameSelector;
	}

	@Override
	public String toString() {
		return String.valueOf(frameSelector);
	}
}
