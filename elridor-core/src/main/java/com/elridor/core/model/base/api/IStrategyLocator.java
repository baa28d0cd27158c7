package com.elridor.core.model.base.api;

/**
 * A named locator of a page strategy. The applies-if locator is optional.
 */
public interface IStrategyLocator {
	String getName();

	FindByType getFindByType();

	String getFindByValue();

	boolean isPreceding();

	FindByType getAppliesIfFindByType();

	String getAppliesIfFindByValue();
}
