/*
 * An Apache-style SSLSocketFactory whose constructors each build a "TLS" SSLContext around a
 * CompositeTrustManager. Two of them also add a key manager that presents one fixed client
 * certificate and private key. Every constructor uses strict hostname verification unless
 * allowAllHostnames is true. printException writes an exception and its stack frames to the debug
 * log, line by line.
 */
package com.selrelor.volley.ssl;

import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.security.CertificateManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedKeyManager;

import khandroid.ext.apache.http.conn.ssl.SSLSocketFactory;
import khandroid.ext.apache.http.conn.ssl.X509HostnameVerifier;

final class SslSocketFactory extends SSLSocketFactory {
	private static final X509HostnameVerifier hostnameVerifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
    public static final boolean USE_GET_KEY_KS = false;
	
	public SslSocketFactory(KeystoreProvider keystoreProvider, boolean allowAllHostnames) throws GeneralSecurityException {
		super(createContextFromProvider(keystoreProvider), allowAllHostnames ? SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER: hostnameVerifier);
	}

	public SslSocketFactory(InputStream keystoreStream, String password, boolean allowAllHostnames) throws GeneralSecurityException {
		super(createContextFromStream(keystoreStream, password), allowAllHostnames ? SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER: hostnameVerifier);
	}

	public SslSocketFactory(String clientCertAlias, String clientkeyAlias, String caAlias, boolean allowAllHostnames) throws GeneralSecurityException {
		super(createContextFromAndroidKeyStore(clientCertAlias, clientkeyAlias, caAlias), allowAllHostnames ? SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER: hostnameVerifier);
	}

	public SslSocketFactory(KeyStore p12Certificate, String password, KeyStore caChain, boolean allowAllHostnames) throws GeneralSecurityException {
		super(createClientContext(p12Certificate, caChain, password), allowAllHostnames ? SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER: hostnameVerifier);
	}

	/**
	 * Certificate and private key are both read under the fixed alias "clientKey". One password
	 * unlocks the entry and also reaches CompositeTrustManager, which ignores it because a
	 * KeyStore is given.
	 */
	private static SSLContext createClientContext(KeyStore p12CertificateKeyStore, KeyStore caChain, String password) throws GeneralSecurityException {
		final X509Certificate clientCertificate = (X509Certificate) p12CertificateKeyStore.getCertificate("clientKey");
		final String keyAlias = "clientKey";
		final PrivateKey privateKey = ((KeyStore.PrivateKeyEntry) p12CertificateKeyStore.getEntry(keyAlias, new KeyStore.PasswordProtection(password.toCharArray()))).getPrivateKey();
		CertificateManager.printKeyInfo(privateKey);
		// Every alias argument is ignored, so the same single certificate and key are offered for
		// any request. The server-side methods return null because this context acts only as a
		// client.
		X509ExtendedKeyManager keyManager = new X509ExtendedKeyManager() {
			@Override
			public X509Certificate[] getCertificateChain(String alias) {
				// The chain holds only the leaf certificate, so no intermediate certificates are
				// sent.
				return new X509Certificate[] { clientCertificate };
			}
			@Override
			public String[] getClientAliases(String keyType, Principal[] issuers) {
				return new String[] { "clientKey" };
			}
			@Override
			public PrivateKey getPrivateKey(String alias) {
				return privateKey;
			}
			@Override
			public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
				return "clientKey";
			}
			@Override
			public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
				return null;
			}
			@Override
			public String[] getServerAliases(String keyType, Principal[] issuers) {
				return null;
			}
		};
		try {
			SSLContext ourSSLContext = SSLContext.getInstance("TLS");
			CompositeTrustManager trustManager = new CompositeTrustManager(caChain, password);
			// A null SecureRandom lets the SSLContext use its default randomness source.
			ourSSLContext.init(new KeyManager[] { keyManager}, new TrustManager[]{trustManager}, null);
			return ourSSLContext;
		}
		catch(NoSuchAlgorithmException | KeyManagementException e) {
			throw new IllegalStateException("Failure initializing default SSL context", e);
		}
	}
	
	private static SSLContext createContextFromProvider(KeystoreProvider keyStoreProvider) throws GeneralSecurityException {
		try {
		      SSLContext ourSSLContext = SSLContext.getInstance("TLS");
		      CompositeTrustManager trustManager = new CompositeTrustManager(keyStoreProvider);
		      // No key manager is given, so this context authenticates only the server.
		      ourSSLContext.init(null, new TrustManager[]{trustManager},
		          null);
		      return ourSSLContext;
		    }
		    catch (NoSuchAlgorithmException | KeyManagementException e) {
		      throw new IllegalStateException("Failure initializing default SSL context", e);
		    }
	}
	
	private static SSLContext createContextFromStream(InputStream keyStoreStream, String password) throws GeneralSecurityException {
		try {
	      SSLContext ourSSLContext = SSLContext.getInstance("TLS");
	      CompositeTrustManager trustManager = new CompositeTrustManager(keyStoreStream, password);
	      ourSSLContext.init(null, new TrustManager[]{trustManager}, null);
	      return ourSSLContext;
	    }
	    catch (NoSuchAlgorithmException | KeyManagementException e){
	      throw new IllegalStateException("Failure initializing default SSL context", e);
	    }
	}
	
	private static SSLContext createContextFromAndroidKeyStore(String clientCertAlias, String clientKeyAlias, String caAlias) throws GeneralSecurityException {
		KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
		try {
			// A load failure is printed, and the method continues with the unloaded store.
			keyStore.load(null);
		} catch(IOException e) {
			e.printStackTrace();
		}
		// Prefers the certificate stored under clientCertAlias and falls back to clientKeyAlias
		// when there is none. keyAlias follows the same choice, so both come from one alias.
		final X509Certificate clientCertificate = (X509Certificate) ((keyStore.getCertificate(clientCertAlias)) == null ? keyStore.getCertificate(clientKeyAlias) : keyStore.getCertificate(clientCertAlias)) ;
		final String keyAlias = (keyStore.getCertificate(clientCertAlias) == null ? clientKeyAlias : clientCertAlias);
		// The private key is always read from clientKeyAlias. The Android key store needs no
		// protection parameter, hence null.
		final PrivateKey privateKey = ((KeyStore.PrivateKeyEntry)keyStore.getEntry(clientKeyAlias, null)).getPrivateKey();
		Logger.d("SslSocketFactory", "signedClientCertificate: " + CompositeTrustManager.getStringFromCertificate(clientCertificate));
		X509ExtendedKeyManager keyManager = new X509ExtendedKeyManager() {
			@Override
			public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
				return keyAlias;
			}
			@Override
			public X509Certificate[] getCertificateChain(String alias) {
				return new X509Certificate[] { clientCertificate };
			}
			@Override
			public String[] getClientAliases(String keyType, Principal[] issuers) {
				return new String[] { keyAlias };
			}
			@Override
			public PrivateKey getPrivateKey(String alias) {
				// Answers for either alias, because keyAlias may be clientCertAlias while the key
				// lives under clientKeyAlias.
				if(TextUtils.equals(alias, keyAlias) || TextUtils.equals(alias, clientKeyAlias)) return privateKey;
				return null;
			}
			@Override
			public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
				return null;
			}
			@Override
			public String[] getServerAliases(String keyType, Principal[] issuers) {
				return null;
			}
		};
		try {
		    SSLContext ourSSLContext = SSLContext.getInstance("TLS");
		    // caAlias selects the trusted certificate in the Android key store. clientCertificate
		    // only reaches the trust manager's issuer log.
		    CompositeTrustManager trustManager = new CompositeTrustManager(caAlias, clientCertificate);
		    ourSSLContext.init(new KeyManager[] { keyManager }, new TrustManager[]{trustManager}, null);
		    return ourSSLContext;
		}
		catch (NoSuchAlgorithmException | KeyManagementException e){
		  throw new IllegalStateException("Failure initializing default SSL context", e);
		}
	}
	
    /**
     * Writes the exception text, then one line per stack frame with its index, such as
     * "fetchTrustManager StackTrace [0] : ...".
     */
    public static void printException(Exception e, String TAG, String msg) {
    		Logger.d(TAG, msg + " e: " + e.toString());
	    	StackTraceElement arr[] = e.getStackTrace();
	    	if(arr != null) {
	    		for(int i = 0; i < arr.length;i++) {
	    			Logger.d(TAG, msg + " StackTrace [" + i + "] : " + arr[i].toString());
	    		}
	    	}
	    }
}
