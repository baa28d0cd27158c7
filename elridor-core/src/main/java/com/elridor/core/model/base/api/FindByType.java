package com.elridor.core.model.base.api;

/**
 * How an element is found on a page.
 */
public enum FindByType {
	id,
	name,
	css,
	xpath
}
