/*
 * Static helpers that build Volley request queues on an HttpClientStack backed by
 * SslHttpClientFactory, one per trust setup. The setups are a bundled raw-resource keystore,
 * Android key store aliases for mutual TLS, and PKCS12 client credentials. keystoreProviderFor
 * lazily opens the resource keystore by name. The helpers that check for a null context return
 * null in that case.
 */
package com.selrelor.volley.ssl;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selrelor.common_constants.AppConstants;
import com.selrelor.common_constants.SensitiveKeys;
import com.selrelor.security.ClientCredentials;
import com.selrelor.logging.Logger;

import java.io.InputStream;
import java.security.KeyStore;

public class SslRequestQueues {
    private static final String TAG = "i";

    public static RequestQueue newRequestQueue(Context context) {
        if (context == null) return null;
        // The resource name comes from the server configuration, and https defaults to port 443.
        HttpClientStack stack = new HttpClientStack(new SslHttpClientFactory(keystoreProviderFor(context, AppConstants.SERVER_CONF.getSslCertName()), 443));
        return Volley.newRequestQueue(context, stack);
    }

    private static KeystoreProvider keystoreProviderFor(final Context context, final String sslCertName) {
        return new KeystoreProvider() {
            @Override
            public InputStream getKeystoreStream() {
                // The keystore is found by name in the "raw" resources. An unknown name gives id
                // 0, and openRawResource then throws.
                int keyStoreId = context.getResources().getIdentifier(sslCertName, "raw", context.getPackageName());
                return context.getResources().openRawResource(keyStoreId);
            }

            @Override
            public char[] getKeystorePassword() {
            	// The password is read from SensitiveKeys on every call rather than cached.
            	return SensitiveKeys.getInstance().getDefaultKeystorePswd().toCharArray();
            }
        };
    }

    public static RequestQueue newRequestQueueForMultiDomain(Context context, String certCN) {
    		if(context == null) return null;
        // Same as newRequestQueue, except the caller names the raw keystore resource.
        HttpClientStack stack = new HttpClientStack(new SslHttpClientFactory(keystoreProviderFor(context, certCN), 443));
        return Volley.newRequestQueue(context, stack);
    }

    public static RequestQueue newRequestQueueForClientAndServerAuth(Context context, String clientCertAlias , String clientKeyAlias, String caAlias, String sslCertName, int port) {
    	// Hostname checking stays strict.
    	return newRequestQueueForClientAndServerAuth(context, clientCertAlias, clientKeyAlias, caAlias, sslCertName, port, false);
    }
    
    public static RequestQueue newRequestQueueForClientAndServerAuth(Context context, String clientCertAlias , String clientKeyAlias, String caAlias, String sslCertName, int port, boolean allowAllHostnames) {
    		if(context == null) return null;
        HttpClientStack stack;
        Logger.d(TAG, "newRequestQueueForClientAndServerAuth");
        try {
            // Any exception while building the stack or queue is printed and the method returns
            // null.
            stack = new HttpClientStack(new SslHttpClientFactory(clientCertAlias, clientKeyAlias, caAlias, port, allowAllHostnames));
            return Volley.newRequestQueue(context, stack);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static RequestQueue newRequestQueueForClientAndServerAuth(Context context, ClientCredentials mClientCredentials, int httpsPort) {
    	HttpClientStack stack;
    	KeyStore caChain = null, pkcs12 = null;
		try {
			caChain = mClientCredentials.getCaChainKeyStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The same fixed password opens the PKCS12 store and, later, its private key entry.
			pkcs12 = mClientCredentials.getCertificateKeyStore("000000");
		} catch (Exception e) {
			e.printStackTrace();
		}
    		// If either store failed to load, this falls back to the server-auth-only queue, which
    		// sends no client certificate.
    		if(caChain != null && pkcs12 != null) {
            stack = new HttpClientStack(new SslHttpClientFactory(pkcs12, "000000", caChain, httpsPort));
    	            return Volley.newRequestQueue(context, stack);
    	    } else {
    	    		return newRequestQueue(context);
    	    }
    }
}
