package com.elridor.core.support.java;

import com.elridor.core.model.base.api.IHasSecretsEncryption;
import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.base.api.SecretsEncryptionContext;
import com.elridor.core.model.base.api.exceptions.InvalidSecretsPasswordException;
import com.elridor.core.model.test.api.ITestProject;
import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableClassDetails;
import com.elridor.core.serialization.api.IPortableSerializer;
import com.elridor.core.serialization.api.PortableSerializerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.exceptions.EncryptionOperationNotPossibleException;
import org.jasypt.iv.RandomIvGenerator;
import org.jasypt.util.password.StrongPasswordEncryptor;

/**
 * Loads secrets from the secure storage file of a test project, an XML file with the root element
 * "secureStorage". Under each item's key it holds a digest of the item's password
 * ("passwordDigests", made by JASYPT's StrongPasswordEncryptor) and the item's secrets
 * ("secrets", each a map of names to values encrypted by JASYPT with the settings of a
 * SecretsEncryptionContext).
 */
public class SecureStorageSupport
{

    public static final String SECURE_STORAGE_FILE_NAME = ".secrets";

    /**
     * Decrypts the secrets of the item, from the secure storage file in the test project folder of
     * the runtime configuration, and hands them to the item.
     *
     * @throws InvalidSecretsPasswordException if the password is missing or wrong, or the secrets
     *             can't be read
     */
    public static void loadSecureProperties(IRuntimeConfiguration runtimeConfiguration, IHasSecretsEncryption item, SecretsEncryptionContext context)
            throws InvalidSecretsPasswordException
    {
        final String key = item.getSecureStorageKey();
        final String password = item.getSecretsPassword();
        if (StringUtils.isEmpty(password))
        {
            throw new InvalidSecretsPasswordException("No secrets password was given.  Key: " + key);
        }
        final File file = new File(runtimeConfiguration.getTestProjectPath(), SECURE_STORAGE_FILE_NAME);
        final SecureStorage secureStorage;
        try (InputStream in = new FileInputStream(file))
        {
            final PortableSerializerFactory factory = PortableSerializerFactory.getInstance();
            secureStorage = (SecureStorage) factory.getXmlSerializer(in, factory.makePortableClassRegistry(new IPortableClassDetails[][] { {
                    factory.makePortableClassDetails(1, "secureStorage", SecureStorage.class) } }))
                    .get(0, "secureStorage", IPortable.FieldPlacement.AsContent, null);
        }
        catch (IOException | RuntimeException e)
        {
            throw new InvalidSecretsPasswordException("Failed to read the secure storage file: " + file + ".  Cause: " + e.getMessage());
        }
        final Object passwordDigest = secureStorage == null ? null : secureStorage.passwordDigests.get(key);
        if (passwordDigest == null)
        {
            throw new InvalidSecretsPasswordException("The secure storage file has no secrets.  Key: " + key + ", file: " + file);
        }
        if (!new StrongPasswordEncryptor().checkPassword(password, passwordDigest.toString()))
        {
            throw new InvalidSecretsPasswordException("The secrets password is wrong.  Key: " + key);
        }

        final StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
        encryptor.setAlgorithm(context.getAlgorithm());
        encryptor.setKeyObtentionIterations(context.getKeyObtentionIterations());
        encryptor.setIvGenerator(new RandomIvGenerator());
        encryptor.setPassword(password);
        final Map<String, String> secureProperties = new LinkedHashMap<>();
        final Object secrets = secureStorage.secrets.get(key);
        if (secrets instanceof Map)
        {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) secrets).entrySet())
            {
                try
                {
                    secureProperties.put(entry.getKey().toString(), encryptor.decrypt(entry.getValue().toString()));
                }
                catch (EncryptionOperationNotPossibleException e)
                {
                    throw new InvalidSecretsPasswordException("Failed to decrypt a secret.  Key: " + key + ", name: " + entry.getKey());
                }
            }
        }
        item.setSecureProperties(secureProperties);
        runtimeConfiguration.getTestLogger().fine("Loaded secrets.  Key: " + key + ", count: " + secureProperties.size());
    }

    /**
     * The loaded secrets of one storage node: those named "nodeId/name", by name. They are taken
     * from the item, or from the test project when no item is given.
     *
     * @return Map, empty if the secrets are not loaded or the node has none.
     */
    public static Map<String, String> getSecureProperties(ITestProject testProject, IHasSecretsEncryption item, String nodeId)
    {
        final IHasSecretsEncryption owner = item != null ? item : (testProject instanceof IHasSecretsEncryption ? (IHasSecretsEncryption) testProject : null);
        final Map<String, String> nodeProperties = new LinkedHashMap<>();
        if (owner == null || owner.getSecureProperties() == null)
        {
            return nodeProperties;
        }
        final String prefix = nodeId + "/";
        for (Map.Entry<String, String> entry : owner.getSecureProperties().entrySet())
        {
            if (entry.getKey().startsWith(prefix))
            {
                nodeProperties.put(entry.getKey().substring(prefix.length()), entry.getValue());
            }
        }
        return nodeProperties;
    }

    /**
     * The content of a secure storage file.
     */
    static class SecureStorage implements IPortable
    {
        private Map<?, ?> passwordDigests = new LinkedHashMap<>();
        private Map<?, ?> secrets = new LinkedHashMap<>();

        @Override
        public Object fromPortable(IPortableSerializer serializer)
        {
            passwordDigests = (Map<?, ?>) serializer.get(1, "passwordDigests", FieldPlacement.AsElement, passwordDigests);
            secrets = (Map<?, ?>) serializer.get(2, "secrets", FieldPlacement.AsElement, secrets);
            return this;
        }

        @Override
        public void toPortable(IPortableSerializer serializer)
        {
            serializer.put(passwordDigests, 1, "passwordDigests", FieldPlacement.AsElement, null);
            serializer.put(secrets, 2, "secrets", FieldPlacement.AsElement, null);
        }
    }
}
