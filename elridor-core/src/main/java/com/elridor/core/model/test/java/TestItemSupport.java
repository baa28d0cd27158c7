/*
 * Static queries over test items: whether a test case has any parameter value source with content,
 * whether a clause carries the "hidden" tag, and which test case encloses an item, found by
 * walking parent links upward.
 */
package com.elridor.core.model.test.java;

import com.elridor.core.model.test.api.IHasChildTestItems;
import com.elridor.core.model.test.api.IParameterValueSource;
import com.elridor.core.model.test.api.ITestCase;
import com.elridor.core.model.test.api.ITestClause;
import com.elridor.core.model.test.api.ITestItem;
import com.elridor.core.support.java.CollectionSupport;

import org.apache.commons.lang3.StringUtils;

public class TestItemSupport {

	public static boolean hasPopulatedParameterValueSources(ITestCase testCase) {
		// The first source with a non-empty URL string or a non-null source value ends the search
		// with true; if no source has either, the result is false.
		for (IParameterValueSource parameterValueSource : CollectionSupport.safeIterable(testCase.getParameterValueSources())) {
			if (!StringUtils.isEmpty(parameterValueSource.getSourceUrlString()) || parameterValueSource.getSourceValue() != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A clause tagged "hidden" is not shown while test cases run.
	 */
	public static boolean isTestItemHiddenDuringTestExecution(ITestClause testClause) {
		return testClause.hasTag("hidden");
	}

	public static ITestCase getContainingTestCase(ITestItem testItem) {
		IHasChildTestItems item = testItem;
		// Stops at the first ITestCase, which may be the item itself; each parent on the way must
		// be an ITestItem for the cast, and if the parents run out first the result is null.
		while (item != null && !(item instanceof ITestCase)) {
			item = ((ITestItem) item).getParentTestItem();
		}
		return (ITestCase) item;
	}
}
