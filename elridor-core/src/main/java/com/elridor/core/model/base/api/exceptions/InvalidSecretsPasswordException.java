package com.elridor.core.model.base.api.exceptions;

/**
 * The secrets could not be decrypted: the password is missing or wrong, or the secure storage
 * can't be read.
 */
public class InvalidSecretsPasswordException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidSecretsPasswordException(String message) {
		super(message);
	}
}
