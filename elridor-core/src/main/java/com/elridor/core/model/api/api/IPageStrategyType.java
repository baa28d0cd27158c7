/*
 * The type of a page strategy, known only by its string id.
 */
package com.elridor.core.model.api.api;

public interface IPageStrategyType {
	String getId();
}
