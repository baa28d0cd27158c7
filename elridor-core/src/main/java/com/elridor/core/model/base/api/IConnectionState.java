/*
 * The state of an open connection, which is itself a value: its details, the variable name and
 * scope it is stored under, and its status with a message.
 */
package com.elridor.core.model.base.api;

public interface IConnectionState extends IValue {
	/**
	 * The life cycle of a connection.
	 */
	enum ConnectionStatus {
		Opening,
		Open
	}

	IConnectionDetails getConnectionDetails();

	void setVariableName(String variableName);

	void setValueScope(ValueScope valueScope);

	void setStatus(ConnectionStatus status, String statusMessage);

	String getVariableName();

	ValueScope getValueScope();
}
