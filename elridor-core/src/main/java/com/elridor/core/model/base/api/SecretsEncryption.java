package com.elridor.core.model.base.api;

/**
 * How the secrets of a test project or test environment are kept in its secure storage file.
 */
public enum SecretsEncryption {
	/** Encrypted with a password through JASYPT. */
	JASYPT,
	/** Not encrypted; no secrets are loaded. */
	NULL;
}
