package com.elridor.core.model.api.api;

import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.IStrategyLocator;

import java.util.List;

/**
 * A strategy for locating the fields of a page.
 */
public interface IPageStrategy {
	IIdentifier getId();

	String getTitle();

	String getName();

	int getPriority();

	IPageStrategyType getStrategyType();

	List<IStrategyLocator> getLabelLocators();
}
