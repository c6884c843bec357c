/*
 * Turns a client identity given as PEM text into parsed Java objects and key stores. Nothing is
 * cached: each getter parses the stored text again on every call. The certificate and chain texts
 * may be null or blank, because parseCertificates reads those as an empty list. In that case
 * getCaChainKeyStore returns an empty store, and the key entry carries only the certificates that
 * were present. getCertificateKeyStore puts the client certificate first and the CA certificates
 * after it, and stores them under one password-protected key entry.
 */
package com.selrelor.security;

import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.openssl.PEMKeyPair;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.openssl.jcajce.JcaPEMKeyConverter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * A client identity in PEM text (private key, client certificate, CA chain), as restored from a
 * backup or just issued, turned into the key stores that the client-authenticated SSL queues use.
 */
public class ClientCredentials {

    /** Alias of the private-key entry in {@link #getCertificateKeyStore(String)}. */
    public static final String CLIENT_KEY_ALIAS = "clientKey";

    /**
     * The three PEM texts are kept exactly as the constructor received them and are only parsed
     * when a getter needs them.
     */
    private final String privateKeyPem;
    private final String clientCertificatePem;
    private final String caChainPem;

    public ClientCredentials(String privateKeyPem, String clientCertificatePem, String caChainPem) {
        this.privateKeyPem = privateKeyPem;
        this.clientCertificatePem = clientCertificatePem;
        this.caChainPem = caChainPem;
    }

    /**
     * Gives the first certificate found in the client certificate text. Gives null when the text
     * is null, blank or holds no certificate.
     */
    public X509Certificate getClientCertificate() throws GeneralSecurityException {
        List<X509Certificate> certificates = parseCertificates(clientCertificatePem);
        return certificates.isEmpty() ? null : certificates.get(0);
    }

    /**
     * @return a key store holding each certificate of the CA chain ("ca0", "ca1", ...)
     */
    public KeyStore getCaChainKeyStore() throws GeneralSecurityException, IOException {
        // A default-type store opened empty in memory. Aliases follow each certificate's position
        // in the text, so a chain of two certificates gives "ca0" and "ca1".
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        List<X509Certificate> chain = parseCertificates(caChainPem);
        for (int i = 0; i < chain.size(); i++) {
            keyStore.setCertificateEntry("ca" + i, chain.get(i));
        }
        return keyStore;
    }

    /**
     * @return a PKCS#12 key store with the private key and client certificate under
     * {@link #CLIENT_KEY_ALIAS}, protected by password
     */
    public KeyStore getCertificateKeyStore(String password) throws GeneralSecurityException, IOException {
        // The client certificate goes first and the CA certificates follow. This keeps the entry's
        // own certificate at the head of its chain.
        List<Certificate> chain = new ArrayList<>(parseCertificates(clientCertificatePem));
        chain.addAll(parseCertificates(caChainPem));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        // A caller needs the same password again to read the entry back with getEntry, as
        // CertificateManager does with its transfer password.
        keyStore.setKeyEntry(CLIENT_KEY_ALIAS, parsePrivateKey(privateKeyPem), password.toCharArray(),
                chain.toArray(new Certificate[0]));
        return keyStore;
    }

    static List<X509Certificate> parseCertificates(String pem) throws GeneralSecurityException {
        List<X509Certificate> certificates = new ArrayList<>();
        // Null or whitespace-only text gives an empty list rather than an exception.
        if (pem == null || pem.trim().isEmpty()) {
            return certificates;
        }
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        // generateCertificates reads every certificate block in the text, so a chain written as
        // several PEM blocks in a row comes back complete and in order.
        for (Certificate certificate : factory.generateCertificates(new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)))) {
            certificates.add((X509Certificate) certificate);
        }
        return certificates;
    }

    static PrivateKey parsePrivateKey(String pem) throws IOException {
        // Only the first PEM object is read. try-with-resources closes the parser on every path.
        try (PEMParser parser = new PEMParser(new StringReader(pem))) {
            Object object = parser.readObject();
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            // A PEMKeyPair comes from a key written in the traditional key-pair form. Only its
            // private half is kept.
            if (object instanceof PEMKeyPair) {
                return converter.getPrivateKey(((PEMKeyPair) object).getPrivateKeyInfo());
            }
            // A PrivateKeyInfo comes from a key written in the PKCS#8 form.
            if (object instanceof PrivateKeyInfo) {
                return converter.getPrivateKey((PrivateKeyInfo) object);
            }
            // Any other first object, or none at all, ends up here.
            throw new IOException("no private key in PEM text");
        }
    }
}
