/*
 * Builds an X509TrustManager that accepts a server chain when any one of its trust managers
 * accepts it: the platform defaults, or one extra manager built from a keystore chosen by the
 * constructor. Each constructor stores one keystore source and then calls initTrustManagers.
 * initTrustManagers loads the defaults, builds the extra manager through fetchTrustManager and
 * prepareTrustManagerFactory, logs that manager's issuers and appends it last.
 * prepareTrustManagerFactory picks its source in a fixed order: a given KeyStore, then a
 * KeystoreProvider, then the Android key store when no stream is set, then a BKS stream.
 */
package com.selrelor.volley.ssl;

import android.text.TextUtils;

import com.selrelor.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class CompositeTrustManager implements X509TrustManager {
	static String TAG;
	/**
	 * When non-null, this store wins over every other source in prepareTrustManagerFactory, even
	 * if a provider or stream is also set.
	 */
	public KeyStore trustKeyStore = null;
	/**
	 * Holds the platform default managers first and the keystore-based manager last.
	 * checkServerTrusted tries them in this order.
	 */
	private ArrayList<X509TrustManager> trustManagers;
	private InputStream keystoreStream = null;
	private String keystorePassword = null;
	private String clientCertAlias = null;
	/**
	 * Read only by initTrustManagers, which adds it to the issuer log and nowhere else.
	 */
	private X509Certificate clientCertificate;
	private KeystoreProvider keystoreProvider;
	
	/**
	 * The provider's stream is loaded as a BKS store. Fields must be set before initTrustManagers
	 * runs, because it reads them through prepareTrustManagerFactory.
	 */
	protected CompositeTrustManager(KeystoreProvider keystoreProvider) throws GeneralSecurityException {
		trustManagers = new ArrayList<>();
		this.keystoreProvider = keystoreProvider;
		initTrustManagers();
	}

	/**
	 * The stream is loaded as BKS using keystorePassword. On this path the password must be
	 * non-null, since prepareTrustManagerFactory calls toCharArray on it.
	 */
	protected CompositeTrustManager(InputStream keystoreStream, String keystorePassword) throws GeneralSecurityException {
		trustManagers = new ArrayList<>();
		this.keystoreStream = keystoreStream;
		this.keystorePassword = keystorePassword;
		initTrustManagers();
	}

	/**
	 * No stream is set, so prepareTrustManagerFactory opens the Android key store. A non-empty
	 * clientCertAlias is looked up there, and that certificate becomes the only entry of a new
	 * empty BKS trust store.
	 */
	protected CompositeTrustManager(String clientCertAlias, X509Certificate clientCertificate) throws GeneralSecurityException {
    	trustManagers = new ArrayList<>();
    	this.clientCertificate = clientCertificate;
    	this.clientCertAlias = clientCertAlias;
    	initTrustManagers();
    }
	
    /**
     * The given store is used as is. keyPassword is stored, but prepareTrustManagerFactory never
     * reads it when trustKeyStore is set.
     */
    protected CompositeTrustManager(KeyStore trustKeyStore, String keyPassword) throws GeneralSecurityException {
    		trustManagers = new ArrayList<>();
    		this.trustKeyStore  = trustKeyStore;
			this.keystorePassword = keyPassword;
		initTrustManagers();
	}
    
    /**
     * Renders six fields, one per line, and only the first line carries the "[0]" prefix. The
     * result feeds the debug logs here and in SslSocketFactory.
     */
    public static String getStringFromCertificate(X509Certificate cert) {
    	 StringBuilder sb = new StringBuilder();

    	    sb.append("  [0]         Version: ").append(cert.getVersion()).append("\n");
    	    sb.append("         SerialNumber: ").append(cert.getSerialNumber()).append("\n");
    	    sb.append("             IssuerDN: ").append(cert.getIssuerDN()).append("\n");
    	    sb.append("           Start Date: ").append(cert.getNotBefore()).append("\n");
    	    sb.append("           Final Date: ").append(cert.getNotAfter()).append("\n");
    	    sb.append("            SubjectDN: ").append(cert.getSubjectDN()).append("\n");
            return sb.toString();
    }
    
    /**
     * build X509TrustManager
     * @throws GeneralSecurityException
     */
    private void initTrustManagers() throws GeneralSecurityException {
        // add system default x509TrustManager
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory fall back to the platform's default trust store.
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                trustManagers.add((X509TrustManager) tm);
            }
        }

        // add trusted server keyStore x509TrustManager
        X509TrustManager localTrustManager = fetchTrustManager(keystoreStream, keystorePassword , clientCertAlias);
        // fetchTrustManager gives null when the factory yields no X509TrustManager. The
        // constructor then fails, so no instance exists without its keystore manager.
        if (localTrustManager == null) {
            throw new IllegalArgumentException("Keystore is valid but cannot find TrustManagerFactory of type X509TrustManager.");
        }
        StringBuilder sb1 = new StringBuilder();
        try {
	        int issueNum = 1;
	        // Blocks are numbered from 1: two issuers produce "Issuer - 1" and "Issuer - 2".
	        for (final X509Certificate cert : localTrustManager.getAcceptedIssuers()) {
	            sb1.append("\nIssuer - " + (issueNum++));
		        sb1.append(getStringFromCertificate(cert));
	        }
        } catch (Exception e) {
        		// The failure is logged and rethrown unchanged, so construction aborts.
        		SslSocketFactory.printException(e, "SsX509TrustManager", "buildTrustManagers getAcceptedIssuers");
        		throw e;
        }
        if(clientCertificate != null) {
        	sb1.append("\nClient Certificate : ");
        	sb1.append(getStringFromCertificate(clientCertificate));
        }
        Logger.d("SsX509TrustManager", "getAcceptedIssuers: " + sb1.toString());
        // Appended after every default manager, so defaults are consulted first.
        trustManagers.add(localTrustManager);
    }

    /**
     * Create a X509TrustManager based on the given keystore
     * @param is keystore inputStream
     * @param password Password
     * @return the X509TrustManager contained in the keystore
     */
    private X509TrustManager fetchTrustManager(InputStream is, String password, String clientCertAlias2) throws GeneralSecurityException {
    		try {
	        TrustManagerFactory tmFactory = prepareTrustManagerFactory(is, password, clientCertAlias2);
	        TrustManager tms[] = tmFactory.getTrustManagers();
	
	        X509TrustManager localTrustManager = null;
	        // The loop keeps the last X509TrustManager it meets, not the first, and stays null if
	        // there is none.
	        for (int i = 0; i < tms.length; i++) {
	            if (tms[i] instanceof X509TrustManager) {
	                localTrustManager = (X509TrustManager) tms[i];
	            }
	        }
	        return localTrustManager;
    		} catch (Exception e) {
    			SslSocketFactory.printException(e, "SsX509TrustManager", "fetchTrustManager");
		    	throw e;
	    }
    }

    /**
     * Create a X509TrustManagerFactory based on the given keystore
     * @param is keystore inputStream
     * @param password Password
     * @return the X509TrustManagerFactory
     * @throws GeneralSecurityException
     */
    private TrustManagerFactory prepareTrustManagerFactory(InputStream is, String password , String clientCertAlias2) throws GeneralSecurityException {
    		KeyStore keyStore;
    			// The sources are tried in precedence order. The is and password parameters matter
    			// only in the final stream branch.
    			if(this.trustKeyStore != null) {
    				keyStore = this.trustKeyStore;
    			} else if(this.keystoreProvider != null) {
	    			keyStore = KeyStore.getInstance("BKS");
		        try {
		            // The provider is asked for a fresh stream and password on each call.
		            keyStore.load(this.keystoreProvider.getKeystoreStream(), this.keystoreProvider.getKeystorePassword());
		        } catch (IOException e) {
		        		SslSocketFactory.printException(e, "SsX509TrustManager", "prepareTrustManagerFactory");
		        		throw new GeneralSecurityException("Problem reading keystore stream from KeystoreStreamProvider", e);
		        }
    			} else if(is  == null){
    				keyStore = KeyStore.getInstance("AndroidKeyStore");
			        try {
			            // A null load parameter opens the device's Android key store without
			            // reading any stream.
			            keyStore.load(null);
			            // With an empty alias, the whole Android key store becomes the trust
			            // store. Otherwise it is replaced by a BKS store holding just that alias's
			            // certificate.
			            if(!TextUtils.isEmpty(clientCertAlias2)) {
	    	            X509Certificate cert = (X509Certificate) keyStore.getCertificate(clientCertAlias2);
						keyStore = KeyStore.getInstance("BKS");
			            keyStore.load(null);
			            keyStore.setCertificateEntry(clientCertAlias2, cert);
			            }
			        } catch (IOException e) {
			        		SslSocketFactory.printException(e, "SsX509TrustManager", "prepareTrustManagerFactory");
			            throw new GeneralSecurityException("Problem reading keystore stream", e);
			        }
    			} else {
		    		keyStore = KeyStore.getInstance("BKS");
		        try {
		            keyStore.load(is, password.toCharArray());
		        } catch (IOException e) {
		        		SslSocketFactory.printException(e, "SsX509TrustManager", "prepareTrustManagerFactory");
		            throw new GeneralSecurityException("Problem reading keystore stream", e);
		        }
		    }
	        
	        // Uses the "X509" algorithm by name, whereas the default managers use the platform's
	        // default algorithm.
	        TrustManagerFactory tmFactory = TrustManagerFactory.getInstance("X509");
	        tmFactory.init(keyStore);
	        return tmFactory;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // we don't need to check client's trustworthiness
    }

    /**
     * A valid server certificate can be trusted by any of trustManager in list
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        boolean trustedServer = false;
        // The first manager that returns without throwing settles the result, and break skips the
        // rest. Each rejection is only printed.
        for (X509TrustManager trustManager : trustManagers) {
            try {
                trustManager.checkServerTrusted(chain, authType);
                trustedServer = true;
                break;
            } catch (CertificateException e) {
                e.printStackTrace();
            }
        }

        if (!trustedServer) {
            // Reached only when every manager rejected the chain. The exception carries no
            // message.
            throw new CertificateException();
        }
    }

    /**
     * @return a list which contains all issuers from trustManagers
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Issuers are concatenated in list order, and a certificate trusted by two managers
        // appears twice.
        List<X509Certificate> issuers = new ArrayList<X509Certificate>();
        for (X509TrustManager trustManager : trustManagers) {
            issuers.addAll(Arrays.asList(trustManager.getAcceptedIssuers()));
        }
        return issuers.toArray(new X509Certificate[issuers.size()]);
    }
}
