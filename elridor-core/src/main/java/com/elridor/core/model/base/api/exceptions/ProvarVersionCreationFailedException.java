package com.elridor.core.model.base.api.exceptions;

/**
 * A version could not be read, or the versions of the runner and its libraries differ.
 */
public class ProvarVersionCreationFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProvarVersionCreationFailedException(String message) {
		super(message);
	}
}
