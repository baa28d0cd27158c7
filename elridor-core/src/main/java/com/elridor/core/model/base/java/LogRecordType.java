package com.elridor.core.model.base.java;

import com.elridor.core.model.base.api.ILogRecordType;

/**
 * The record types the test runtime itself logs.
 */
public enum LogRecordType implements ILogRecordType {
	PARAMETER_VALUE_SOURCE;

	@Override
	public String getName() {
		return name();
	}
}
