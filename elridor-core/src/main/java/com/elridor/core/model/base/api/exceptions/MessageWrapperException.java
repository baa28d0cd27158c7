package com.elridor.core.model.base.api.exceptions;

/**
 * A failure whose message is meant for the user as it is.
 */
public class MessageWrapperException extends Exception {

	private static final long serialVersionUID = 1L;

	public MessageWrapperException(String message) {
		super(message);
	}
}
