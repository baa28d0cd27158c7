package com.elridor.core.connection.ssl;

import com.elridor.core.connection.WebServiceCertificateType;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Builds SSL socket factories that present a client certificate.
 */
public class SSLUtilities {

    /**
     * Loads the key store file as the given certificate type and returns a socket factory that
     * offers its key and certificate to servers asking for a client certificate. Server
     * certificates are checked against the JVM's default trust store.
     */
    public static SSLSocketFactory createSSLFactoryForProvidedCertificate(String certLocation, String passphrase, WebServiceCertificateType certificateType)
            throws UnrecoverableKeyException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        char[] password = passphrase == null ? new char[0] : passphrase.toCharArray();
        KeyStore keyStore = KeyStore.getInstance(certificateType.getKeyStoreType());
        try (InputStream in = new FileInputStream(certLocation)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        return sslContext.getSocketFactory();
    }
}
