/*
 * Marks a folder node of the test tree; it adds no members.
 */
package com.elridor.core.model.test.api;

public interface ITestFolder extends ITestItem {
}
