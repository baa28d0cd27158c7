/*
 * Holds a connection's details and type name, which never change, beside a status, status message,
 * variable name and scope that setters can replace. The state is stored as a value, yet names no
 * managing container. toString joins the type name, status and message.
 */
package com.elridor.core.model.base.java;

import com.elridor.core.model.base.api.IConnectionDetails;
import com.elridor.core.model.base.api.IConnectionState;
import com.elridor.core.model.base.api.IReference;
import com.elridor.core.model.base.api.ValueScope;

/**
 * The state of a connection a test opened, stored as the value of its variable.
 */
public class ConnectionStateImpl implements IConnectionState {
	private final IConnectionDetails connectionDetails;
	private final String connectionTypeName;
	/**
	 * The status and its message are only ever replaced together, by setStatus.
	 */
	private ConnectionStatus status;
	private String statusMessage;
	private String variableName;
	private ValueScope valueScope;

	public ConnectionStateImpl(IConnectionDetails connectionDetails, String connectionTypeName, ConnectionStatus status, String statusMessage, String variableName,
			ValueScope valueScope) {
		this.connectionDetails = connectionDetails;
		this.connectionTypeName = connectionTypeName;
		this.status = status;
		this.statusMessage = statusMessage;
		this.variableName = variableName;
		this.valueScope = valueScope;
	}

	@Override
	public IReference getManagingTestExecutionContainerReference() {
		// Always null: no container is named to release this value when its scope closes.
		return null;
	}

	@Override
	public IConnectionDetails getConnectionDetails() {
		return connectionDetails;
	}

	@Override
	public void setStatus(ConnectionStatus status, String statusMessage) {
		this.status = status;
		this.statusMessage = statusMessage;
	}

	@Override
	public String getVariableName() {
		return variableName;
	}

	@Override
	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	@Override
	public ValueScope getValueScope() {
		return valueScope;
	}

	@Override
	public void setValueScope(ValueScope valueScope) {
		this.valueScope = valueScope;
	}

	@Override
	public String toString() {
		// Gives "<type> <status>: <message>"; a null message prints as "null".
		return connectionTypeName + " " + status + ": " + statusMessage;
	}
}
