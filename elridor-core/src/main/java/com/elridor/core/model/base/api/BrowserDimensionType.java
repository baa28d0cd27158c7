package com.elridor.core.model.base.api;

/**
 * How a browser width or height is given: the full available screen size, or a fixed number of
 * pixels.
 */
public enum BrowserDimensionType {
	Full,
	Fixed
}
