/*
 * Stands in for the device's "AndroidKeyStore" on a JVM. install registers a provider whose
 * KeyStore service names this class, so KeyStore.getInstance("AndroidKeyStore") builds it. Every
 * SPI call then forwards to one static, lazily created, in-memory PKCS12 store. Key entries are
 * always written and read under one fixed password, whatever the caller passes. Certificate
 * entries go in unprotected. Read failures come back as null, false or zero, while write failures
 * become IllegalStateException.
 */
package com.daab.secureid.test;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * Host's part: the device's "AndroidKeyStore" (no such provider on a JVM). Entries live in memory for the
 * test run; the app stores and reads them without a password, as on Android.
 */
public final class HostAndroidKeyStore extends KeyStoreSpi {
    /**
     * Used in place of every password a caller gives, so keys stored with a null password can
     * still be read back.
     */
    private static final char[] NO_PASSWORD = "host".toCharArray();
    private static KeyStore store;

    /** Registers the provider once (a provider of that name already there is kept). */
    public static void install() {
        if (Security.getProvider("AndroidKeyStore") != null) return;
        Provider provider = new Provider("AndroidKeyStore", "1.0", "host stand-in of the device key store") {
        };
        // KeyStore.getInstance("AndroidKeyStore") creates this class by name through its implicit
        // public no-argument constructor; each instance shares the same static store.
        provider.put("KeyStore.AndroidKeyStore", HostAndroidKeyStore.class.getName());
        Security.addProvider(provider);
    }

    /**
     * Synchronized so that racing first calls create and load only one store; load(null, null)
     * starts it empty.
     */
    private static synchronized KeyStore store() {
        try {
            if (store == null) {
                store = KeyStore.getInstance("PKCS12");
                store.load(null, null);
            }
            return store;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Both call sites pass null for given, so the choice rests on certificateOnly alone. A
     * TrustedCertificateEntry gets null, because PKCS12 keeps certificates unprotected. A
     * PrivateKeyEntry or SecretKeyEntry gets PasswordProtection(NO_PASSWORD).
     */
    private static KeyStore.ProtectionParameter protection(KeyStore.ProtectionParameter given, boolean certificateOnly) {
        return certificateOnly ? null : given != null ? given : new KeyStore.PasswordProtection(NO_PASSWORD);
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        try {
            // A missing alias makes getKey return null; any exception, such as a wrong key type,
            // is also turned into null.
            return store().getKey(alias, NO_PASSWORD);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
        try {
            // The caller's protection is ignored. The entry type already stored under the alias
            // picks the same protection that engineSetEntry used to write it.
            return store().getEntry(alias, protection(null, store().isCertificateEntry(alias)));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protection) {
        try {
            // Chooses protection by the entry's own type, so a later engineGetEntry on this alias
            // unlocks it with the matching parameter.
            store().setEntry(alias, entry, protection(null, entry instanceof KeyStore.TrustedCertificateEntry));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        try {
            return store().getCertificateChain(alias);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        try {
            return store().getCertificate(alias);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        try {
            return store().getCreationDate(alias);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
        try {
            store().setKeyEntry(alias, key, NO_PASSWORD, chain);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        // Keys given as raw encoded bytes are not accepted at all.
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
        try {
            store().setCertificateEntry(alias, cert);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void engineDeleteEntry(String alias) {
        try {
            store().deleteEntry(alias);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Enumeration<String> engineAliases() {
        try {
            return store().aliases();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        try {
            return store().containsAlias(alias);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int engineSize() {
        try {
            return store().size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        try {
            return store().isKeyEntry(alias);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        try {
            return store().isCertificateEntry(alias);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        try {
            return store().getCertificateAlias(cert);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Saving and loading do nothing, so KeyStore.load(null) from the app leaves the entries
     * already stored in place.
     */
    @Override
    public void engineStore(OutputStream stream, char[] password) {
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) {
    }
}
