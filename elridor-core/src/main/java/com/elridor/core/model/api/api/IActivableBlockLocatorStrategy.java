package com.elridor.core.model.api.api;

import com.elridor.core.model.base.api.IStrategyLocator;

import java.util.List;

/**
 * A block that must be activated, through its activator locators, before its content is found.
 */
public interface IActivableBlockLocatorStrategy extends IBlockLocatorStrategy {
	List<IStrategyLocator> getActivatorLocators();
}
