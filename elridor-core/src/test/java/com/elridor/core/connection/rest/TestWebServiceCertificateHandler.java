/*
 * Checks AbstractWebServiceCertificateHandler against a local HTTPS server that is started once
 * for the class. startServer makes a PKCS12 key pair with keytool in a class-wide temporary
 * folder. It builds a server SSLContext that demands a client certificate and a trust-only client
 * context, and it sets the javax.net.ssl trust store properties that stopServer clears. Each test
 * opens a connection with open and lets the handler configure it from an AbstractWebServiceUrl
 * pointing at client.p12. It then checks whether the request succeeds, the handshake fails, or the
 * handler throws TestFailure.
 */
package com.elridor.core.connection.rest;

import com.elridor.core.connection.WebServiceCertificateType;
import com.elridor.core.testapi.exceptions.TestFailure;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An HTTPS server on 127.0.0.1 that demands a client certificate. One PKCS12 key pair made by
 * keytool serves as server key, client certificate and trust store on both sides.
 */
public class TestWebServiceCertificateHandler {

	@ClassRule
	public static TemporaryFolder project = new TemporaryFolder();

	/**
	 * Used both as the keytool store and key password and to load the store, initialise the key
	 * managers and set the trust store property.
	 */
	private static final String PASSWORD = "changeit";
	private static HttpsServer server;
	/**
	 * Trusts the server's certificate but holds no key managers, so any client certificate a
	 * connection presents has to come from the handler.
	 */
	private static SSLContext trustOnly;

	@BeforeClass
	public static void startServer() throws Exception {
		File p12 = new File(project.getRoot(), "client.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "test",
			"-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
			"-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
		// A nonzero keytool exit stops the class before anything reads the file.
		Assert.assertEquals(0, keytool.waitFor());
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(p12)) {
			keyStore.load(in, PASSWORD.toCharArray());
		}
		// The same key store gives the key managers and the trust managers, so the server trusts
		// the very certificate the client is meant to present.
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keyStore);
		SSLContext serverContext = SSLContext.getInstance("TLS");
		serverContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		trustOnly = SSLContext.getInstance("TLS");
		trustOnly.init(null, tmf.getTrustManagers(), null);

		// Port 0 lets the system pick a free port, which open reads back from the server address.
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(serverContext) {
			@Override
			public void configure(HttpsParameters params) {
				SSLParameters sslParameters = getSSLContext().getDefaultSSLParameters();
				// Requiring client authentication makes the handshake fail for a client that sends
				// no certificate.
				sslParameters.setNeedClientAuth(true);
				params.setSSLParameters(sslParameters);
			}
		});
		// Answers every path with status 200 and the 2-byte body ok.
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		// The handler's factory checks the server against the default trust store.
		System.setProperty("javax.net.ssl.trustStore", p12.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		System.clearProperty("javax.net.ssl.trustStoreType");
		server.stop(0);
	}

	private static HttpsURLConnection open() throws IOException {
		HttpsURLConnection connection = (HttpsURLConnection) new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/").openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		connection.setSSLSocketFactory(trustOnly.getSocketFactory());
		return connection;
	}

	private static AbstractWebServiceUrl url(WebServiceCertificateType type, String pass) {
		// An anonymous subclass whose initializer sets the protected fields. certLocation is
		// relative, and the tests pass the temporary folder's path as its base.
		return new AbstractWebServiceUrl() {
			{
				certificateType = type;
				certLocation = "client.p12";
				passphrase = pass;
			}
		};
	}

	@Test(timeout = 20000)
	public void clientCertificateOpensTheServer() throws Exception {
		HttpsURLConnection connection = open();
		// With type PFX and the right passphrase, the handler must make the connection present the
		// client certificate, so the server answers 200.
		new AbstractWebServiceCertificateHandler() { }.handleSSLCertificateForHttpConnection(url(WebServiceCertificateType.PFX, PASSWORD), connection, project.getRoot().getPath());
		Assert.assertEquals(200, connection.getResponseCode());
	}

	@Test(timeout = 20000)
	public void withoutCertificateTheServerRefuses() throws Exception {
		HttpsURLConnection connection = open();
		// With type NONE no certificate is presented, so the required client authentication makes
		// getResponseCode throw an IOException.
		new AbstractWebServiceCertificateHandler() { }.handleSSLCertificateForHttpConnection(url(WebServiceCertificateType.NONE, null), connection, project.getRoot().getPath());
		try {
			connection.getResponseCode();
			Assert.fail("The server accepted a connection without client certificate.");
		} catch (IOException expected) {
			// the server ends the connection during the handshake
		}
	}

	@Test(timeout = 20000, expected = TestFailure.class)
	public void wrongPassphraseFailsTheTest() throws Exception {
		// A wrong passphrase must make the handler throw TestFailure; the connection from open is
		// never used for a request.
		new AbstractWebServiceCertificateHandler() { }.handleSSLCertificateForHttpConnection(url(WebServiceCertificateType.PFX, "wrong"), open(), project.getRoot().getPath());
	}
}
