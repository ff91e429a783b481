/*
 * Makes Apache HttpClient build its TLS sockets from a chosen SSLContext instead of the context
 * the superclass sets up. One constructor builds that context from a trust store, using trust
 * managers from the platform's default TrustManagerFactory. The other takes a ready context.
 * Sockets layered over an existing connection are checked with the factory's hostname verifier
 * before they are returned.
 */
package org.pelnevel.measurement;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

class MySSLSocketFactory extends SSLSocketFactory {

	/**
	 * Starts as a fresh TLS context, which the trust-store constructor initialises; the SSLContext
	 * constructor replaces it with the caller's context.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public MySSLSocketFactory(KeyStore truststore) throws KeyManagementException,
			KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		super(truststore);

		TrustManagerFactory tmf = TrustManagerFactory.getInstance(
				TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(truststore);

		sslContext.init(null, tmf.getTrustManagers(), null);
	}

	public MySSLSocketFactory(SSLContext context) throws KeyManagementException,
			KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		// The cast makes the null match the KeyStore constructor; all socket creation below goes
		// through sslContext, not the superclass's context.
		super((KeyStore) null);
		sslContext = context;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket,
				host, port, autoClose);
		// The verifier throws on a host mismatch, so a socket whose certificate does not match the
		// host never reaches the caller.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		// An unconnected socket gets no hostname check here; only the layered createSocket
		// verifies the host.
		return sslContext.getSocketFactory().createSocket();
	}
}
