package com.elridor.core.model.base.api.exceptions;

/**
 * A value or expression could not be resolved.
 */
public class ValueResolutionFailure extends Exception {

	private static final long serialVersionUID = 1L;

	public ValueResolutionFailure(Object source, String message) {
		super(message);
	}
}
