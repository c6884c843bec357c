/*
 * A DefaultHttpClient whose connection manager registers plain http and an https scheme backed by
 * SslSocketFactory. The https socket factory depends on which constructor filled the fields.
 * Android key store aliases come first, then a KeystoreProvider, then a stream when no CA chain is
 * set, and otherwise a PKCS12 store plus CA chain. Any failure while building it is logged and
 * rethrown as IllegalStateException.
 */
package com.selrelor.volley.ssl;

import android.text.TextUtils;

import java.io.InputStream;
import java.security.KeyStore;

import khandroid.ext.apache.http.conn.ClientConnectionManager;
import khandroid.ext.apache.http.impl.client.DefaultHttpClient;
import khandroid.ext.apache.http.impl.conn.PoolingClientConnectionManager;

public final class SslHttpClientFactory extends DefaultHttpClient {
	private KeystoreProvider keystoreProvider;
	private InputStream keystoreStream;
	private String keyAlias;
	private String host;
	private String keyAlias2;
	private String caAlias;
	/**
	 * Only the alias constructor can set this. Every other path keeps strict hostname checking.
	 */
	private boolean allowAllHostnames = false;
	/**
	 * Read each time createClientConnectionManager runs, so setHttpsPort must be called before
	 * that.
	 */
	private int httpsPort;
	private KeyStore certificateKeyStore;
	private KeyStore caChainKeyStore;

	public SslHttpClientFactory(KeystoreProvider keystoreProvider, int port) {
		this.keystoreProvider = keystoreProvider;
		this.httpsPort = port;
	}
	
	public SslHttpClientFactory(String host , String keyAlias2, String caAlias, int port, boolean allowAllHostaNames) {
		this.httpsPort = port;
		this.host = host;
		this.keyAlias2 = keyAlias2;
		this.caAlias = caAlias;
		this.allowAllHostnames = allowAllHostaNames;
	}
	
	public SslHttpClientFactory(KeyStore p12Certificate, String keyAlias, KeyStore caChain, int port) {
		this.certificateKeyStore = p12Certificate;
		this.keyAlias = keyAlias;
		this.httpsPort = port;
		this.caChainKeyStore = caChain;
	}
	
	@Override
	public ClientConnectionManager createClientConnectionManager()
	{
		khandroid.ext.apache.http.conn.scheme.SchemeRegistry registry = new khandroid.ext.apache.http.conn.scheme.SchemeRegistry();
		khandroid.ext.apache.http.conn.scheme.PlainSocketFactory socketFactory = khandroid.ext.apache.http.conn.scheme.PlainSocketFactory.getSocketFactory();
		// Port-less http addresses (merchant bases) go to port 80, or to the port of the setting secureid.server when it is set.
		int httpPort = java.net.URI.create(System.getProperty("secureid.server", "http://x:80")).getPort();
		registry.register(new khandroid.ext.apache.http.conn.scheme.Scheme("http",  httpPort < 0 ? 80 : httpPort, socketFactory));
		// Port-less https addresses go to port 443, or to the port of the setting secureid.server (which takes TLS too).
		int httpsPort = this.httpsPort == 443 && System.getProperty("secureid.server") != null ? java.net.URI.create(System.getProperty("secureid.server")).getPort() : this.httpsPort;
		// A property address without a port yields -1 here, so the configured port is restored.
		if (httpsPort < 0) httpsPort = this.httpsPort;
		try
		{		
			// The alias path wins whenever host or keyAlias2 is non-empty. host is passed on as
			// the client certificate alias.
			if(!TextUtils.isEmpty(host) || !TextUtils.isEmpty(keyAlias2)) {
				SslSocketFactory sslSocketFactory = new SslSocketFactory(host, keyAlias2, caAlias, this.allowAllHostnames);
				registry.register(new khandroid.ext.apache.http.conn.scheme.Scheme("https", httpsPort , sslSocketFactory));
			} else {
				if(keystoreProvider != null) {
					SslSocketFactory sslSocketFactory = new SslSocketFactory(keystoreProvider, this.allowAllHostnames);
					registry.register(new khandroid.ext.apache.http.conn.scheme.Scheme("https", httpsPort , sslSocketFactory));
				} else {
					if(this.caChainKeyStore == null) {
						// No constructor sets keystoreStream, and keyAlias is passed on as the
						// keystore password.
						SslSocketFactory sslSocketFactory = new SslSocketFactory(this.keystoreStream, this.keyAlias, this.allowAllHostnames);
						registry.register(new khandroid.ext.apache.http.conn.scheme.Scheme("https", httpsPort , sslSocketFactory));
					} else {
						SslSocketFactory sslSocketFactory = new SslSocketFactory(certificateKeyStore, this.keyAlias, caChainKeyStore, this.allowAllHostnames);
						registry.register(new khandroid.ext.apache.http.conn.scheme.Scheme("https", httpsPort , sslSocketFactory));
					}
				}
			}
			// All schemes share one pooling manager, whose connections are reused across requests.
			return new PoolingClientConnectionManager(registry);
		}
		catch(Exception e)
		{
			SslSocketFactory.printException(e, "SSLHTTPCLIENT", "createClientConnectionManager");
			throw new IllegalStateException(e);
		}
	}
	
	public void setHttpsPort(int httpsPort) {
		this.httpsPort = httpsPort;
	}

}
