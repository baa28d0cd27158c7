package com.elridor.core.model.base.api;

/**
 * The kind of a test log record, carried by name in the record.
 */
public interface ILogRecordType {
	String getName();
}
