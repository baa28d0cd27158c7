package com.elridor.testrunner.java;

import com.elridor.testrunner.api.IExecutionItem;

/**
 * Visits execution items, parents before children. Returning false does not descend into the
 * item.
 */
public interface IExecutionItemVisitor {
  boolean visit(IExecutionItem executionItem);
}
