/*
 * Describes one test environment by its name and secrets encryption mode, the only two fields
 * written through the serializer. The project, the secrets password and the secure properties are
 * set from outside after reading and are not serialized.
 */
package com.elridor.core.model.test.java;

import com.elridor.core.model.base.api.IHasSecretsEncryption;
import com.elridor.core.model.base.api.SecretsEncryption;
import com.elridor.core.model.test.api.ITestEnvironment;
import com.elridor.core.model.test.api.ITestProject;
import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableSerializer;

import java.util.Map;

/**
 * A test environment of a test project, read from the project's settings file. Its secrets are kept
 * in the project's secure storage file under the key "environment.<name>".
 */
public class TestEnvironmentImpl implements ITestEnvironment, IHasSecretsEncryption, IPortable {
	private String name;
	/**
	 * NULL is also the default on read and on write, so an absent attribute reads back as NULL.
	 */
	private SecretsEncryption secretsEncryption = SecretsEncryption.NULL;
	private ITestProject testProject;
	private String secretsPassword;
	private Map<String, String> secureProperties;
	/**
	 * One final lock object per environment, so every thread that waits on this environment
	 * synchronizes on the same monitor.
	 */
	private final Object connectionLoadMutex = new Object();

	@Override
	public Object fromPortable(IPortableSerializer serializer) {
		name = serializer.getString(1, "name", FieldPlacement.AsAttribute, null);
		secretsEncryption = SecretsEncryption.valueOf(serializer.getString(2, "secretsEncryption", FieldPlacement.AsAttribute, SecretsEncryption.NULL.name()));
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer) {
		serializer.put(name, 1, "name", FieldPlacement.AsAttribute, null);
		serializer.put(secretsEncryption, 2, "secretsEncryption", FieldPlacement.AsAttribute, SecretsEncryption.NULL);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public SecretsEncryption getSecretsEncryption() {
		return secretsEncryption;
	}

	public ITestProject getTestProject() {
		return testProject;
	}

	public void setTestProject(ITestProject testProject) {
		this.testProject = testProject;
	}

	/**
	 * Notified once the secrets are loaded.
	 */
	public Object getConnectionLoadMutex() {
		return connectionLoadMutex;
	}

	@Override
	public String getSecretsPassword() {
		return secretsPassword;
	}

	public void setSecretsPassword(String secretsPassword) {
		this.secretsPassword = secretsPassword;
	}

	@Override
	public String getSecureStorageKey() {
		// An environment named "staging" is stored under "environment.staging". With no name set,
		// string concatenation yields "environment.null".
		return "environment." + name;
	}

	public Map<String, String> getSecureProperties() {
		return secureProperties;
	}

	@Override
	public void setSecureProperties(Map<String, String> secureProperties) {
		// Keeps the given map itself, so later changes to that map are seen through
		// getSecureProperties.
		this.secureProperties = secureProperties;
	}
}
