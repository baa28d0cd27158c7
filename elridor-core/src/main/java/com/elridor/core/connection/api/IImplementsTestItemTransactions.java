package com.elridor.core.connection.api;

/**
 * Told when test items begin and end, so that work can be grouped by test item.
 */
public interface IImplementsTestItemTransactions {

	enum TestItemType {
		TESTCASE
	}
}
