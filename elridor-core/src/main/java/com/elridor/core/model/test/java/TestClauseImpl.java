/*
 * Groups a named list of steps inside a test case, stored after the base fields as a name
 * attribute (10) and a steps element list (11). Its title falls back to the name when no title is
 * set.
 */
package com.elridor.core.model.test.java;

import com.elridor.core.model.test.api.ITestClause;
import com.elridor.core.model.test.api.ITestItem;
import com.elridor.core.serialization.api.IPortableSerializer;

import java.util.ArrayList;
import java.util.List;

public class TestClauseImpl extends TestItemBase implements ITestClause {
	private String name;
	private List<ITestItem> steps = new ArrayList<ITestItem>();

	@Override
	public Object fromPortable(IPortableSerializer serializer) {
		super.fromPortable(serializer);
		name = serializer.getString(10, "name", FieldPlacement.AsAttribute, null);
		// listOf copies the read list and turns an absent one into an empty list, so steps is
		// never null after reading.
		steps = listOf(serializer.getList(11, "steps", FieldPlacement.AsElement, null));
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer) {
		super.toPortable(serializer);
		serializer.put(name, 10, "name", FieldPlacement.AsAttribute, null);
		serializer.put(steps, 11, "steps", FieldPlacement.AsElement, null);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getTitle() {
		return super.getTitle() == null ? name : super.getTitle();
	}

	@Override
	public List<ITestItem> getChildTestItems() {
		return steps;
	}
}
