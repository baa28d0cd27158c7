package com.elridor.core.model.base.api;

/**
 * Identifies a model object.
 */
public interface IIdentifier {
	String asString();
}
