/*
 * A page strategy that also supplies locators for tab headers.
 */
package com.elridor.core.model.api.api;

import com.elridor.core.model.base.api.IStrategyLocator;

import java.util.List;

public interface ITabLocatorStrategy extends IPageStrategy {
	List<IStrategyLocator> getHeaderLocators();
}
