/*
 * Lets implementers supply a keystore as a stream together with its password.
 */
package com.selrelor.volley.ssl;

import java.io.InputStream;

public interface KeystoreProvider {
    public abstract char[] getKeystorePassword();

    public abstract InputStream getKeystoreStream();
}
