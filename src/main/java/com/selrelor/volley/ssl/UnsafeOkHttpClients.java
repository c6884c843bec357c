/*
 * Builds an OkHttpClient whose TLS layer accepts any server certificate chain and any hostname.
 * The client negotiates only HTTP/1.1. Any checked exception raised while building the SSLContext
 * is rethrown wrapped in a RuntimeException.
 */
package com.selrelor.volley.ssl;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class UnsafeOkHttpClients {
	public static OkHttpClient getUnsafeOkHttpClient() {
	    try {
	        // Create a trust manager that does not validate certificate chains
	        TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
	                @Override
	                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	                }

	                // An empty body means no chain is ever rejected.
	                @Override
	                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	                }

	                @Override
	                public X509Certificate[] getAcceptedIssuers() {
	                    return null;
	                }
	        }};

	        // Install the all-trusting trust manager
	        final SSLContext sslContext = SSLContext.getInstance("SSL");
	        // A fresh SecureRandom is passed explicitly instead of leaving the context's default.
	        sslContext.init(null, trustAllCerts, new java.security.SecureRandom());

	        // Create an ssl socket factory with our all-trusting manager
	        final javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

	        OkHttpClient client = new OkHttpClient();
	        client.setSslSocketFactory(sslSocketFactory);
	        // The protocol list holds only HTTP/1.1, so no other protocol is offered during TLS
	        // negotiation.
	        client.setProtocols(Arrays.asList(Protocol.HTTP_1_1));
	        client.setHostnameVerifier(new HostnameVerifier() {
	            @Override
	            public boolean verify(String hostname, SSLSession session) {
	                // Returns true for every host, so certificate names are never compared with
	                // the requested host.
	                return true;
	            }
	        });

	        return client;
	    } catch (Exception e) {
	        throw new RuntimeException(e);
	    }
	}
}
