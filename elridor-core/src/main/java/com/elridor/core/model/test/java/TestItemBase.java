/*
 * Holds the fields every test item shares: a number, a title, tags, and the parent and project
 * links that the loader sets after reading. Subclasses here call super.fromPortable and
 * super.toPortable first and put their own fields at 10 and up, leaving 1 to 3 to this class.
 */
package com.elridor.core.model.test.java;

import com.elridor.core.model.test.api.IHasChildTestItems;
import com.elridor.core.model.test.api.ITestItem;
import com.elridor.core.model.test.api.ITestProject;
import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableSerializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fields every test item has. Tags are written as one comma separated attribute; the tag
 * "disabled" disables the item.
 */
public abstract class TestItemBase implements ITestItem, IPortable {
	/**
	 * Zero means the item has no number yet. The loader then numbers it, unless it is the root
	 * test case.
	 */
	private int testItemId;
	private String title;
	private List<String> tags = new ArrayList<String>();
	private IHasChildTestItems parentTestItem;
	private ITestProject testProject;

	@Override
	public Object fromPortable(IPortableSerializer serializer) {
		testItemId = serializer.getInt(1, "testItemId", FieldPlacement.AsAttribute, 0);
		title = serializer.getString(2, "title", FieldPlacement.AsAttribute, null);
		String tagList = serializer.getString(3, "tags", FieldPlacement.AsAttribute, null);
		tags = new ArrayList<String>();
		if (tagList != null && !tagList.trim().isEmpty()) {
			// " a , b,c " trims to "a , b,c" and splits into [a, b, c]. A blank or absent
			// attribute gives no tags.
			tags.addAll(Arrays.asList(tagList.trim().split("\\s*,\\s*")));
		}
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer) {
		serializer.put(testItemId, 1, "testItemId", FieldPlacement.AsAttribute, 0);
		serializer.put(title, 2, "title", FieldPlacement.AsAttribute, null);
		// Tags are joined without spaces, so the example above is written back as "a,b,c".
		serializer.put(tags.isEmpty() ? null : String.join(",", tags), 3, "tags", FieldPlacement.AsAttribute, null);
	}

	@Override
	public int getTestItemId() {
		return testItemId;
	}

	public void setTestItemId(int testItemId) {
		this.testItemId = testItemId;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getTreeTitle() {
		return getTitle();
	}

	@Override
	public boolean hasTag(String tag) {
		return tags.contains(tag);
	}

	public void addTag(String tag) {
		tags.add(tag);
	}

	@Override
	public boolean isDisabled() {
		return hasTag("disabled");
	}

	@Override
	public boolean hasChildTestItems() {
		// Relies on subclasses overriding getChildTestItems. The base returns null, so a leaf item
		// reports no children.
		return getChildTestItems() != null && !getChildTestItems().isEmpty();
	}

	@Override
	public List<? extends ITestItem> getChildTestItems() {
		return null;
	}

	@Override
	public IHasChildTestItems getParentTestItem() {
		return parentTestItem;
	}

	public void setParentTestItem(IHasChildTestItems parentTestItem) {
		this.parentTestItem = parentTestItem;
	}

	@Override
	public ITestProject getTestProject() {
		return testProject;
	}

	public void setTestProject(ITestProject testProject) {
		this.testProject = testProject;
	}

	@SuppressWarnings("unchecked")
	protected static <T> List<T> listOf(List<?> list) {
		// Because this is a copy, changing the field does not touch the list the serializer
		// returned.
		return list == null ? new ArrayList<T>() : new ArrayList<T>((List<T>) list);
	}

	@Override
	public String toString() {
		return getTitle();
	}
}
