/*
 * A page strategy that adds locators for controls beside its label locators.
 */
package com.elridor.core.model.api.api;

import com.elridor.core.model.base.api.IStrategyLocator;

import java.util.List;

public interface ILabelLocatorStrategy extends IPageStrategy {
	List<IStrategyLocator> getControlLocators();
}
