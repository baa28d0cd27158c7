package com.elridor.core.model.base.java;

import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.IReference;
import com.elridor.core.model.test.api.ITestItem;

/**
 * A reference by id. A test item is referred to by its test item id.
 */
public class IdBasedReference implements IReference {
	private final String id;

	public IdBasedReference(IIdentifier id) {
		this.id = id == null ? null : id.asString();
	}

	public IdBasedReference(ITestItem testItem) {
		this.id = Integer.toString(testItem.getTestItemId());
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}
}
