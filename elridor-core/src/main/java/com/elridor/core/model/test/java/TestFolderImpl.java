package com.elridor.core.model.test.java;

import com.elridor.core.model.test.api.ITestFolder;
import com.elridor.core.model.test.api.ITestItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of test cases and folders, built from the tests folder rather than read from a file.
 */
public class TestFolderImpl extends TestItemBase implements ITestFolder {
	private List<ITestItem> childTestItems = new ArrayList<ITestItem>();

	@Override
	public List<ITestItem> getChildTestItems() {
		return childTestItems;
	}
}
