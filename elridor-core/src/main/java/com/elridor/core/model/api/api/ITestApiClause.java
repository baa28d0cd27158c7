package com.elridor.core.model.api.api;

/**
 * A clause that can be added to a test API call.
 */
public interface ITestApiClause {
}
