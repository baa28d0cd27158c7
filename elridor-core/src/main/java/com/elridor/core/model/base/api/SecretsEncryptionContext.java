/*
 * DEFAULT is the only constant declared; it fixes an algorithm name and a key obtention iteration
 * count, both final and read through their two getters.
 */
package com.elridor.core.model.base.api;

/**
 * The JASYPT settings secrets are encrypted with.
 */
public enum SecretsEncryptionContext {
	DEFAULT("PBEWithHMACSHA512AndAES_256", 1000);

	private final String algorithm;
	private final int keyObtentionIterations;

	private SecretsEncryptionContext(String algorithm, int keyObtentionIterations) {
		this.algorithm = algorithm;
		this.keyObtentionIterations = keyObtentionIterations;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public int getKeyObtentionIterations() {
		return keyObtentionIterations;
	}
}
