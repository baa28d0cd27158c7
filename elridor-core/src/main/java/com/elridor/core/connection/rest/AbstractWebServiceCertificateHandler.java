/*
 * Installs a client-certificate SSL socket factory on HTTPS connections described by a web service
 * URL. The certificate path is resolved against the project path. SSLUtilities then loads the file
 * with its passphrase and format and builds a factory, which replaces the connection's socket
 * factory. Null inputs, plain HTTP connections and the NONE type leave the connection untouched.
 * Any loading failure becomes a TestFailure.
 */
package com.elridor.core.connection.rest;

import com.elridor.core.connection.WebServiceCertificateType;
import com.elridor.core.connection.ssl.SSLUtilities;
import com.elridor.core.support.java.FileSupport;
import com.elridor.core.support.java.MessageSupport;
import com.elridor.core.testapi.exceptions.TestFailure;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public abstract class AbstractWebServiceCertificateHandler {
    public void handleSSLCertificateForHttpConnection(AbstractWebServiceUrl webServiceUrl, HttpURLConnection httpConnection, String projectPath) {

        if (webServiceUrl != null && httpConnection != null && httpConnection instanceof HttpsURLConnection) {

            SSLSocketFactory sslSocketFactory = null;
            // This runs only after the HTTPS check, so NONE returns before any file lookup; a PFX
            // URL goes on to load its file as PKCS12.
            if (webServiceUrl.getCertificateType() == WebServiceCertificateType.NONE) {
                return;
            }
            try {
                String certLocation = FileSupport.getAbsolutePath(projectPath, webServiceUrl.getCertLocation());
                sslSocketFactory = SSLUtilities
                        .createSSLFactoryForProvidedCertificate(certLocation, webServiceUrl.getPassphrase(), webServiceUrl.getCertificateType());
            } catch (UnrecoverableKeyException | KeyManagementException | KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException exception) {
                // All six checked failures become one TestFailure carrying the collected exception
                // messages.
                throw new TestFailure("SSL factory creation failed, Reason: " + MessageSupport.getExceptionMessages(exception));
            }
          if (sslSocketFactory != null) {
            ((HttpsURLConnection) httpConnection).setSSLSocketFactory(sslSocketFactory);
          }
        }
    }
}
