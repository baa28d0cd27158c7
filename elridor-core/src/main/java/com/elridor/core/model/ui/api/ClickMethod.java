package com.elridor.core.model.ui.api;

/**
 * How a click on a web element is performed. Without one, the element's own click() is run
 * through JavaScript.
 */
public enum ClickMethod {
	SeleniumClick,
	SeleniumEnter,
	SeleniumSpace,
	JavascriptEvent,
	JavascriptClick,
	AppiumClick
}
