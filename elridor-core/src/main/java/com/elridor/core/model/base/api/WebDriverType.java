package com.elridor.core.model.base.api;

/**
 * The kind of WebDriver a browser session is driven by.
 */
public enum WebDriverType {
	CHROME,
	FIREFOX,
	SAFARI,
	EDGE_CHROMIUM,
	EDGE,
	IE,
	UNKNOWN
}
