package com.elridor.core.model.base.api;

/**
 * How the locator of a page-object field was made.
 */
public enum FieldLocatorType {
	Generated,
	Custom
}
