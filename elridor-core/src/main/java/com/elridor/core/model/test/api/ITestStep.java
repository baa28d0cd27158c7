/*
 * Marks a step node of a test tree; it adds no members.
 */
package com.elridor.core.model.test.api;

public interface ITestStep extends ITestItem {
}
