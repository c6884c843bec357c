package com.selrelor.security;

import android.content.Context;
import android.text.TextUtils;

import com.selrelor.andorid.util.AppStorageUtils;
import com.selrelor.common_constants.AppConstants;
import com.selrelor.logging.Logger;

import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.openssl.jcajce.JcaPEMWriter;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * The client-certificate store: makes the key pair and CSR for a merchant, keeps the issued
 * certificate and CA chain (PEM bytes in the static fields and as files in the app folder), and
 * puts them into the Android key store under the aliases that the SSL request queues read.
 */
public class CertificateManager {

    private static final String TAG = "CertificateManager";
    // protects the key only while it moves from the PEM text into the Android key store
    private static final String TRANSFER_PASSWORD = "000000";
    private static CertificateManager instance;

    /** PEM of the last generated private key, issued client certificate and CA chain. */
    public static byte[] privateKeyBytes;
    public static byte[] clientCertBytes;
    public static byte[] caChainBytes;

    public static CertificateManager getInstance() {
        if (instance == null) {
            instance = new CertificateManager();
        }
        return instance;
    }

    /**
     * Makes an RSA 2048 key pair and a SHA256withRSA CSR with subject CN=commonName (and
     * OU=organizationalUnit when given), written to androidclient.csr.pem in the app folder. The
     * private key PEM is kept in {@link #privateKeyBytes}; for a device setup (keepKeyFile) it is
     * also written to privatekey.pem for {@link #generateClientBks}. The PIN some callers pass
     * does not change the result.
     */
    public boolean generateClientKeyAndCSR(Context context, String commonName, String certAlias,
                                           String organizationalUnit, boolean keepKeyFile, String pin) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keyPair = generator.generateKeyPair();

            X500NameBuilder subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, commonName);
            if (!TextUtils.isEmpty(organizationalUnit)) {
                subject.addRDN(BCStyle.OU, organizationalUnit);
            }
            PKCS10CertificationRequest csr = new JcaPKCS10CertificationRequestBuilder(subject.build(), keyPair.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()));

            privateKeyBytes = toPem(keyPair.getPrivate()).getBytes(StandardCharsets.UTF_8);
            clientCertBytes = null;
            caChainBytes = null;
            writeToFile(toPem(csr).getBytes(StandardCharsets.UTF_8), context, AppConstants.GeneralConstants.CSR_FILE_NAME, "");
            if (keepKeyFile) {
                writeToFile(privateKeyBytes, context, AppConstants.GeneralConstants.PRIVATE_KEY_FILE_NAME, "");
            }
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "generateClientKeyAndCSR failed: " + e);
            return false;
        }
    }

    /**
     * Puts the generated private key with the issued client certificate (and CA chain) into the
     * Android key store under certAlias + suffix.
     */
    public boolean generateClientBks(Context context, String certAlias, String suffix) {
        try {
            String keyPem = privateKeyBytes != null ? new String(privateKeyBytes, StandardCharsets.UTF_8)
                    : readFile(context, AppConstants.GeneralConstants.PRIVATE_KEY_FILE_NAME);
            String certPem = clientCertBytes != null ? new String(clientCertBytes, StandardCharsets.UTF_8)
                    : readFile(context, AppConstants.GeneralConstants.CLIENT_CERT_FILE_NAME);
            String chainPem = caChainBytes == null ? null : new String(caChainBytes, StandardCharsets.UTF_8);
            KeyStore source = new ClientCredentials(keyPem, certPem, chainPem).getCertificateKeyStore(TRANSFER_PASSWORD);
            KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) source.getEntry(ClientCredentials.CLIENT_KEY_ALIAS,
                    new KeyStore.PasswordProtection(TRANSFER_PASSWORD.toCharArray()));
            KeyStore androidKeyStore = KeyStore.getInstance("AndroidKeyStore");
            androidKeyStore.load(null);
            androidKeyStore.setEntry(certAlias + suffix, entry, null);
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "generateClientBks failed: " + e);
            return false;
        }
    }

    /**
     * Writes the CA chain to fileName in the app folder (sub folder folder) and puts its first
     * certificate into the Android key store under fileName as a trusted certificate.
     */
    public void saveCAChainCertificate(byte[] chain, String fileName, String folder, Context context) throws Exception {
        writeToFile(chain, context, fileName, folder);
        List<X509Certificate> certificates = ClientCredentials.parseCertificates(new String(chain, StandardCharsets.UTF_8));
        if (!certificates.isEmpty()) {
            KeyStore androidKeyStore = KeyStore.getInstance("AndroidKeyStore");
            androidKeyStore.load(null);
            androidKeyStore.setCertificateEntry(fileName, (Certificate) certificates.get(0));
        }
    }

    public static void writeToFile(byte[] data, Context context, String fileName, String folder) {
        File dir = new File(AppStorageUtils.getBaseAppFolderPath(context) + (folder == null ? "" : folder));
        File file = new File(dir, fileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            Logger.e(TAG, "writeToFile " + fileName + " failed: " + e);
        }
    }

    /**
     * @param relativePath path below the app folder, e.g. "temppp/privkey.txt"
     */
    public static void writeToFile(String data, Context context, String relativePath) {
        writeToFile(data.getBytes(StandardCharsets.UTF_8), context, relativePath, "");
    }

    public static void deleteFile(Context context, String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            new File(AppStorageUtils.getBaseAppFolderPath(context) + fileName).delete();
        }
    }

    /**
     * Deletes the CSR, private key and client certificate files and, when named, the certificate
     * and CA chain files.
     */
    public static void deleteGeneratedFiles(Context context, String certificateFileName, String caChainFileName) {
        deleteFile(context, AppConstants.GeneralConstants.CSR_FILE_NAME);
        deleteFile(context, AppConstants.GeneralConstants.PRIVATE_KEY_FILE_NAME);
        deleteFile(context, AppConstants.GeneralConstants.CLIENT_CERT_FILE_NAME);
        deleteFile(context, certificateFileName);
        deleteFile(context, caChainFileName);
    }

    /**
     * Logs the key's algorithm and format (never the key itself).
     */
    public static void printKeyInfo(PrivateKey privateKey) {
        if (privateKey != null) {
            Logger.d(TAG, "private key: " + privateKey.getAlgorithm() + " / " + privateKey.getFormat());
        }
    }

    private static String readFile(Context context, String fileName) throws IOException {
        File file = new File(AppStorageUtils.getBaseAppFolderPath(context) + fileName);
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String toPem(Object object) throws IOException {
        StringWriter writer = new StringWriter();
        try (JcaPEMWriter pemWriter = new JcaPEMWriter(writer)) {
            pemWriter.writeObject(object);
        }
        return writer.toString();
    }
}
