/*
 * A page strategy for a named block, adding locators for the block's content.
 */
package com.elridor.core.model.api.api;

import com.elridor.core.model.base.api.IStrategyLocator;

import java.util.List;

public interface IBlockLocatorStrategy extends IPageStrategy {
	String getBlockName();

	List<IStrategyLocator> getContentLocators();
}
