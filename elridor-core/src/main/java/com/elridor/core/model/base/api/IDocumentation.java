package com.elridor.core.model.base.api;

/**
 * A piece of documentation, such as a summary or remarks.
 */
public interface IDocumentation {
	String getContent();
}
