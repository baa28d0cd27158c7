/*
 * Each visit overload handles one kind of node or value, and its boolean result decides descent.
 * Four flag methods report whether values, arguments and called test cases are of interest and
 * whether value paths should be built.
 */
package com.elridor.core.model.test.api;

import com.elridor.core.model.base.api.IArgument;
import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.api.IValuePath;

/**
 * Walks a test item tree. A visit returning false does not descend into the item.
 */
public interface ITestItemVisitor {
	boolean visitValues();

	boolean visitArguments();

	boolean visitCalledTestCases();

	boolean buildValuePath();

	boolean visit(IValue value, IValuePath valuePath);

	boolean visit(IArgument argument, IValuePath valuePath);

	boolean visit(ITestClause testClause, IValuePath valuePath);

	boolean visit(ITestCaseCall testCaseCall, IValuePath valuePath);

	boolean visit(IApiCall apiCall, IValuePath valuePath);

	boolean visit(ITestCase testCase, IValuePath valuePath);

	boolean visit(ITestFolder testFolder, IValuePath valuePath);
}
