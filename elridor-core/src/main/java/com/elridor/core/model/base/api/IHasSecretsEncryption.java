package com.elridor.core.model.base.api;

import java.util.Map;

/**
 * An item whose secrets are kept, under its own key, in the secure storage file of its test project.
 */
public interface IHasSecretsEncryption {
	SecretsEncryption getSecretsEncryption();

	/**
	 * The password the secrets are decrypted with, or null if none was given.
	 */
	String getSecretsPassword();

	/**
	 * The key of this item's secrets in the secure storage file.
	 */
	String getSecureStorageKey();

	/**
	 * Receives the decrypted secrets.
	 */
	void setSecureProperties(Map<String, String> secureProperties);

	/**
	 * The decrypted secrets, or null before they are loaded.
	 */
	Map<String, String> getSecureProperties();
}
