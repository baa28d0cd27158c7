package com.elridor.core.model.base.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An entry of a UI session's screen context stack: a page, a row within a page or a window, with
 * the page object or row data bound to it and the frames entered within it.
 *
 * The supports... methods return null when the context leaves the answer to the contexts below
 * it.
 */
public class UiScreenContext {

	public enum ScreenContextType {
		Page,
		Row,
		Window
	}

	public ScreenContextType contextType;
	public String name;
	public Object data;
	public Object rowData;
	public UiWindowDetails windowDetails;
	public boolean embeddedFrame;
	public int parentScreenContextFrameDepth;
	public String pathToEnclosingPage;
	public Map<String, Object> contextProperties;
	public List<UiScreenSubContext> subContexts = new ArrayList<UiScreenSubContext>();
	public String uiWebDriverContextName;
	public Boolean javascriptSupported;
	public Boolean windowsSupported;
	public Boolean framesSupported;
	public Boolean timeoutsSupported;

	public UiScreenContext(ScreenContextType contextType, String name, Object data, Object frame) {
		this(contextType, name, data, null, frame);
	}

	public UiScreenContext(ScreenContextType contextType, String name, Object data, UiWindowDetails windowDetails, Object frame) {
		this(contextType, name, data, windowDetails, frame, 0);
	}

	/**
	 * A non-null frame is the frame in effect when the context opens; it becomes the first frame
	 * sub-context.
	 */
	public UiScreenContext(ScreenContextType contextType, String name, Object data, UiWindowDetails windowDetails, Object frame, int parentScreenContextFrameDepth) {
		this.contextType = contextType;
		this.name = name;
		this.data = data;
		this.windowDetails = windowDetails;
		this.parentScreenContextFrameDepth = parentScreenContextFrameDepth;
		if (frame != null) {
			subContexts.add(new UiFrameContext(frame));
		}
	}

	public String getUiWebDriverContextName() {
		return uiWebDriverContextName;
	}

	public Boolean supportsJavascript() {
		return javascriptSupported;
	}

	public Boolean supportsWindows() {
		return windowsSupported;
	}

	public Boolean supportsFrames() {
		return framesSupported;
	}

	public Boolean supportsTimeouts() {
		return timeoutsSupported;
	}
}
