package com.elridor.core.model.base.api;

/**
 * Links a model object to an entity of an outside tool reached through a connection, e.g. a test
 * case to the test issue it is reported against.
 */
public interface IAssociation {
	String getAssociationType();

	IIdentifier getConnectionId();

	String getEntityKey();
}
