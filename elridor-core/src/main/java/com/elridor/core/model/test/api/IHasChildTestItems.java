/*
 * Exposes the child test items of a node in the test tree.
 */
package com.elridor.core.model.test.api;

import java.util.List;

public interface IHasChildTestItems {
	List<? extends ITestItem> getChildTestItems();
}
