/*
 * Builds an Apache DefaultHttpClient whose https scheme on port 443 uses MySSLSocketFactory over a
 * TLS context with the platform's default managers, plus browser-compatible hostname checking.
 */
package org.pelnevel.measurement;

import javax.net.ssl.SSLContext;

import lombok.SneakyThrows;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

class SSLHttpClient extends DefaultHttpClient {
	/**
	 * Lets the checked exceptions from SSLContext and the factory constructor escape without being
	 * declared.
	 */
	@SneakyThrows
	public static HttpClient sslClient() {
		HttpClient client = new DefaultHttpClient();

		// use the platform's default certificate validation
		SSLContext sslcontext = SSLContext.getInstance("TLS");
		// Null key managers, trust managers and random source make SSLContext fall back to the
		// platform defaults.
		sslcontext.init(null, null, null);
		SSLSocketFactory factory = new MySSLSocketFactory(sslcontext);
		factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		ClientConnectionManager client_manager = client.getConnectionManager();
		SchemeRegistry sr = client_manager.getSchemeRegistry();
		sr.register(new Scheme("https", factory, 443));
		// The new client reuses the first client's connection manager, which now holds the https
		// scheme, along with its parameters.
		client = new DefaultHttpClient(client_manager, client.getParams());
		return client;
	}
}
