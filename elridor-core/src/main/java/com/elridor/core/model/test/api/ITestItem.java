package com.elridor.core.model.test.api;

/**
 * A node of a test case tree: folder, test case, step or clause.
 */
public interface ITestItem extends IHasChildTestItems {
	int getTestItemId();

	String getTitle();

	String getTreeTitle();

	boolean hasTag(String tag);

	boolean isDisabled();

	boolean hasChildTestItems();

	IHasChildTestItems getParentTestItem();

	ITestProject getTestProject();
}
