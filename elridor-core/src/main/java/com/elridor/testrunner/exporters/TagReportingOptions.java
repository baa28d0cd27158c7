package com.elridor.testrunner.exporters;

import java.util.List;

/**
 * Which tags of a test case a report names.
 */
public class TagReportingOptions {
	private final boolean includeTags;
	/**
	 * The tags looked for on each test case; null for none.
	 */
	private final List<String> tagNames;

	public TagReportingOptions(boolean includeTags, List<String> tagNames) {
		this.includeTags = includeTags;
		this.tagNames = tagNames;
	}

	public boolean isIncludeTags() {
		return includeTags;
	}

	public List<String> getTagNames() {
		return tagNames;
	}
}
