/*
 * Packs a user's client identity (private key, client certificate and CA chain) into an encrypted
 * zip for backup, and turns such a zip back into a registered account on restore. Backup runs from
 * getUserIdentityForBackup through an activation request into generateIdentityFromActivationToken.
 * That method generates a new key and CSR, posts the CSR, then encrypts the bytes
 * CertificateManager holds statically into three files under a work folder and zips that folder.
 * Restore unzips the file, decrypts the same three files with the same backup PIN, activates the
 * certificate against a server URL taken from the certificate's CN, and runs MDM registration. The
 * activation token and id saved in static fields during backup are the fallback when restore's
 * activation call returns none, so they only help within the same process.
 */
package com.selrelor.secureid.identitybackup;

import android.content.Context;
import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.AppStorageUtils;
import com.selrelor.app.FileUtils;
import com.selrelor.backup.core.BackupFile;
import com.selrelor.backup.core.DataHandler.RestoreCallback;
import com.selrelor.sync.util.TextCipher;
import com.selrelor.secureid.app.AccountInfo;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.DeviceSetupInfo;
import com.selrelor.secureid.secureid.ApiCallbacks.ResultCallback;
import com.selrelor.secureid.secureid.accountsetup.AccountSetupManager;
import com.selrelor.secureid.secureid.api.ActivateCertificateApi;
import com.selrelor.secureid.secureid.api.ClientCertificateApi;
import com.selrelor.secureid.util.ValidationUtils;
import com.selrelor.security.CertificateManager;
import com.selrelor.security.ClientCredentials;
import com.selrelor.sync.util.JsonUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import org.spongycastle.asn1.x500.RDN;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x500.style.IETFUtils;
import org.spongycastle.cert.jcajce.JcaX509CertificateHolder;

public class IdentityBackup {
    public static final String IDENTITY_BACKUP_FILE_NAME_PREFIX = "sididentity_";
    static final String LOG_TAG = "b";
    /**
     * Set by generateIdentityFromActivationToken after a successful activation call, and read in
     * restoreFromBackupZip only when the server's activation response lacks a value; idActivation
     * below works the same way.
     */
    private static String activationToken = null;
    private static String idActivation = null;
    /**
     * Merchant settings used in place of the server's merchant map when restore's activation
     * response returns a null or empty map; it is parsed into a String-to-String map each time it
     * is needed.
     */
    private static String defaultConfigJson = "{\n" +
            "  \"SERVER_BASE_URL\": \"http://beta.idservice.example\",\n" +
            "  \"SSL_PORT\": \"8080\",\n" +
            "  \"is_device_imei_required\": true,\n" +
            "  \"org_base_url\": \"https://org.idservice.example\",\n" +
            "  \"merchant_tag\": \"\",\n" +
            "  \"test_url\": \"https://idservice.example/test/app?apiKey=YOUR_API_KEY&sKey=YOUR_SECRET_KEY\",\n" +
            "  \"merchant_name\": \"Example Organization\",\n" +
            "  \"usr_type\": \"TEAM_USER\",\n" +
            "  \"id_user\": 133,\n" +
            "  \"merchant_id\": 97,\n" +
            "  \"APPEND_URL\": \"/sid-server-1.1/\",\n" +
            "  \"client_certificate_validity\": 730,\n" +
            "  \"is_device_location_required\": true,\n" +
            "  \"merchant_image\": \"https://idservice.example/assets/img/orgs/Example_Color_logo.png\",\n" +
            "  \"SERVER_PORT_HTTP\": \"80\"\n" +
            "}";

    /**
     * Resolves to the zip this account's backup would have in the app's base folder, using the
     * same name buildBackupZipFileName gives the zip at backup time.
     */
    public static BackupFile getBackupZip(Context context, AccountInfo accountInfo) {
        return new BackupFile(new File(AppStorageUtils.getBaseAppFolderPath(context) + buildBackupZipFileName(accountInfo)));
    }

    private static String buildBackupFileName(AccountInfo accountInfo) {
        String identifierString = accountInfo.getmMailId();
        if (TextUtils.isEmpty(identifierString)) {
            identifierString = accountInfo.getMobile_no();
        }
        return IDENTITY_BACKUP_FILE_NAME_PREFIX + accountInfo.getmUserId()
                + "_" + "<time_hereeee>" + "_" + accountInfo.getmMerchantName() + "_" + identifierString;
    }

    private static String buildBackupZipFileName(AccountInfo accountInfo) {
        return buildBackupFileName(accountInfo) + ".zip";
    }

    /**
     * Returns the first CN value of the certificate's subject, or "" when the certificate cannot
     * be encoded. Only CertificateEncodingException is caught, so a subject without a CN fails at
     * the [0] index and the exception reaches the caller.
     */
    private static String extractCommonName(X509Certificate x509Certificate) {
        String mCertificateCN = "";
        try {
            JcaX509CertificateHolder cert = new JcaX509CertificateHolder(x509Certificate);
            // getRDNs returns every CN in the subject; only the first value of the first one is
            // used.
            RDN cn = cert.getSubject().getRDNs(BCStyle.CN)[0];

            mCertificateCN = IETFUtils.valueToString(cn.getFirst().getValue());
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return mCertificateCN;
    }

    private static String extractBackupSuffix(String name) {
        String[] splits = name.split("_");
        String backupSuffix = "";
        if (splits.length > 1) {
            backupSuffix = splits[splits.length - 1];
        }
        if (backupSuffix.endsWith(".zip")) {
            backupSuffix = backupSuffix.replace(".zip", "");
        }
        return backupSuffix;
    }

    /**
     * Works like extractCommonName but for the OU attribute, with the same catch and the same
     * failure when the attribute is missing.
     */
    private static String extractOrganizationalUnit(X509Certificate x509Certificate) {
        String mCertificateOU = "";
        try {
            JcaX509CertificateHolder cert = new JcaX509CertificateHolder(x509Certificate);
            RDN cn = cert.getSubject().getRDNs(BCStyle.OU)[0];

            mCertificateOU = IETFUtils.valueToString(cn.getFirst().getValue());
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return mCertificateOU;
    }

    /**
     * Hashes one fixed plain PIN on every call, so encryption at backup and decryption at restore
     * use the same password whatever PIN the user has set.
     */
    static String getBackupPin() {
        return AppController.getInstance().getHashedPinFromPlainPin("000000");
    }

    /**
     * The user id comes from the file name, the three encrypted files are read from the unpacked
     * folder and decrypted, and the certificate's CN supplies the server URL for activation, after
     * which MDM registration runs. Every failure reports through restoreCallback with true as the
     * second argument. Success is reported only after registration succeeds, from inside the
     * nested callbacks.
     */
    public static void restoreFromBackupZip(BackupFile file, Context context, RestoreCallback restoreCallback) {
        Logger.d(LOG_TAG, "restoreFromBackupZip file: " + file);

        // Names follow buildBackupFileName, so splitting on underscores puts the prefix (without
        // its trailing underscore) at index 0 and the user id at index 1.
        String[] splits = file.getName().split("_");
        String userId = "";

        if (splits.length > 1) {
            userId = splits[1];
        }

        // A final copy is needed because the anonymous callback below captures it, and userId is
        // reassigned above.
        final String finalUserId = userId;
        // Unpacks into a folder named like the zip without its extension, in the same base folder.
        File unpackedZip = new File(AppStorageUtils.getBaseAppFolderPath(context) + file.getName().replace(".zip", ""));
        // An unzip IOException is only printed; the existence check that follows is what decides
        // failure.
        try {
            FileUtils.unzip(new ByteArrayInputStream(file.getFileBytes()), unpackedZip);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!unpackedZip.exists() || !unpackedZip.isDirectory()) {
            Logger.e(LOG_TAG, "restoreFromBackupZip zip not extracted");
            restoreCallback.onErrorHandlingRestore(new IOException("zip not extracted"), true);
            return;
        }

        // Reads from the temppp subfolder of the unpacked directory, matching the relative paths
        // backup writes before zipping that folder, and decrypts each file with the backup PIN.
        String privKey = TextCipher.decryptText(new String(FileUtils.getBytesFromFile(new File(unpackedZip + "/" + "temppp", "privkey.txt"))), getBackupPin());
        String clientCert = TextCipher.decryptText(new String(FileUtils.getBytesFromFile(new File(unpackedZip + "/" + "temppp", "clientcert.txt"))), getBackupPin());
        String caChain = TextCipher.decryptText(new String(FileUtils.getBytesFromFile(new File(unpackedZip + "/" + "temppp", "cachain.txt"))), getBackupPin());

        Logger.d(LOG_TAG, "restoreFromBackupZip privKey: " + (TextUtils.isEmpty(privKey) ? "<empty>" : "<redacted>"));
        Logger.d(LOG_TAG, "restoreFromBackupZip clientCert: " + clientCert);
        Logger.d(LOG_TAG, "restoreFromBackupZip caChain: " + caChain);

        // getClientCertificate below parses the certificate from these texts; any exception it
        // throws is turned into a restore error by the catch at the end.
        ClientCredentials clientCredentials = new ClientCredentials(privKey, clientCert, caChain);

        try {
            X509Certificate cert = clientCredentials.getClientCertificate();
            if (cert != null) {
                // The OU is only logged; cn is then reassigned to the common name, which is what
                // carries the server URL.
                String cn = extractOrganizationalUnit(cert);
                Logger.d(LOG_TAG, "restoreFromBackupZip cn: " + extractCommonName(cert) + " ou: " + cn);
                cn = extractCommonName(cert);
                String teamUrl = "";
                if (!TextUtils.isEmpty(cn) && cn.contains("_teamUrl_")) {
                    teamUrl = cn.substring(cn.indexOf("_teamUrl_") + "_teamUrl_".length());
                    if (!teamUrl.contains("://")) {
                        teamUrl = "http://" + teamUrl;
                    }
                }
                // When the CN has no marker, the fixed default server and port are used instead.
                if (TextUtils.isEmpty(teamUrl)) {
                    teamUrl = "http://beta.idservice.example" + ":" + "8080";//default
                }
                if (!TextUtils.isEmpty(teamUrl)) {
                    teamUrl = teamUrl + "/sid-server-1.1/";
                }

                if (TextUtils.isEmpty(teamUrl)) {
                    Logger.e(LOG_TAG, "restoreFromBackupZip merchant url empty");
                } else {
                    // Activation sends the restored credentials to the derived URL; everything
                    // after it, up to the final callback, happens in this asynchronous result.
                    new ActivateCertificateApi().makeRequest(userId, teamUrl, clientCredentials, "ISSUED CERTIFICATE", new ActivateCertificateApi.ActivationCallback() {
                        @Override
                        public void onResultCallBack(boolean isSuccess, String activationToken, String idActivation, HashMap<String, String> merchant) {
                            // The built-in defaults replace missing merchant settings, so the
                            // fields put below always have a map to go into.
                            if (merchant == null || merchant.isEmpty()) {
                                merchant = JsonUtils.JSONStringToHashMapWithValueAsString(defaultConfigJson);
                            }

                            // Both fields are filled from the same last file-name field, and
                            // whichever validator rejects that value leaves its field empty.
                            String mobileno = extractBackupSuffix(file.getName());
                            mobileno = ValidationUtils.validatePhoneNo(mobileno) ? mobileno : "";
                            merchant.put("mobileno", mobileno);
                            String email = extractBackupSuffix(file.getName());
                            email = ValidationUtils.validateEmailId(email) ? email : "";
                            merchant.put("email", email);

                            Logger.d(LOG_TAG, "restoreFromBackupZip isSuccess: " + isSuccess
                                    + " activationToken: " + (TextUtils.isEmpty(activationToken) ? "<empty>" : "<redacted>")
                                    + " idActivation: " + idActivation
                                    + " merchant: " + merchant);
                            // When the response lacks a value, the one cached by a backup in this
                            // process is used; if both sources are empty, the restore fails just
                            // below.
                            if (TextUtils.isEmpty(idActivation)) {
                                idActivation = IdentityBackup.idActivation;
                            }

                            if (TextUtils.isEmpty(activationToken)) {
                                activationToken = IdentityBackup.activationToken;
                            }
                            Logger.d(LOG_TAG, "continueWithIdentityRestore");

                            if (TextUtils.isEmpty(activationToken) || TextUtils.isEmpty(idActivation)) {
                                restoreCallback.onErrorHandlingRestore(new IOException("null activationToken/idActivation"), true);
                                return;
                            }
                            HashMap<String, String> setupFields = new HashMap<>();
                            setupFields.put("user_id", finalUserId);
                            merchant.put("id_activation", idActivation);
                            merchant.put("activation_token", activationToken);
                            AccountSetupManager accountSetupManager = AccountSetupManager.getInstance();
                            // Registration gets a fresh DeviceSetupInfo and the app context, and
                            // its result alone decides the restore outcome; an empty failure
                            // message is replaced by a generic one.
                            accountSetupManager.doMdmRegistrationForOrganizations(new DeviceSetupInfo(), false, AppController.getInstance(),
                                    false, new ResultCallback() {
                                        @Override
                                        public void onResultOfCallback(boolean success, String message, String merchantDeviceId, Object object) {
                                            Logger.d(LOG_TAG, "continueWithIdentityRestore result: " + success
                                                    + " merchantDeviceId: " + merchantDeviceId
                                                    + " content: " + object);
                                            if (success) {
                                                restoreCallback.onRestoreHandledSuccess();
                                            } else {
                                                restoreCallback.onErrorHandlingRestore(new IOException(TextUtils.isEmpty(message) ? "MDM Error" : message), true);
                                            }
                                        }
                                    });
                        }
                    });
                }
            } else {
                // No parsable client certificate in the decrypted texts ends the restore here.
                restoreCallback.onErrorHandlingRestore(new IOException("null client certificate"), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            restoreCallback.onErrorHandlingRestore(new IOException(e), true);
        }
    }

    /**
     * When a non-empty backup zip already exists, it is reported to the callback and returned at
     * once. Otherwise this starts an activation request and returns null, and the outcome arrives
     * later only through backupCallback.
     */
    public BackupFile getUserIdentityForBackup(final AccountInfo accountInfo, final Context context, BackupCallback backupCallback) {
        Logger.d(LOG_TAG, "getUserIdentityForBackup");
        final BackupFile file = new BackupFile(new File(AppStorageUtils.getBaseAppFolderPath(context), buildBackupZipFileName(accountInfo)));
        if (file.getFileBytes() != null && file.getFileBytes().length > 0) {
            backupCallback.onUserIdentityZipSuccess(file, accountInfo);
            return file;
        }

        // The activation call uses the account's org URL and merchant id, and its result goes
        // unchanged to generateIdentityFromActivationToken.
        new ActivateCertificateApi().makeRequest(accountInfo.getmUserId(),
                accountInfo.getFinalUrlForOrg(),
                accountInfo.getmMerchantId(),
                "BACKUP IDENTITY",
                (success, activationToken, idActivation, merchant) -> {
                    generateIdentityFromActivationToken(accountInfo, context, backupCallback, success, activationToken, idActivation, merchant);
                });
        return null;
    }

    /**
     * Creates a new key and CSR whose CN carries the merchant URL, posts the CSR with the
     * activation token, and on success encrypts and zips the returned material. Each failing stage
     * calls onUserIdentityZipFailed with its own message.
     */
    private void generateIdentityFromActivationToken(final AccountInfo accountInfo, final Context context, final BackupCallback backupCallback, boolean success, String activationToken, String idActivation, HashMap merchant) {
        Logger.d(LOG_TAG, "getUserIdentityForBackup activationToken: " + (TextUtils.isEmpty(activationToken) ? "<empty>" : "<redacted>")
                + " idActivation: " + idActivation
                + " merchant: " + merchant);

        if (!success || TextUtils.isEmpty(activationToken)) {
            backupCallback.onUserIdentityZipFailed(accountInfo, new IOException("could not retrieve activation token for identity - server issue"));
        } else {
            // Cached statically so that a restore in the same process can fall back to these
            // values.
            IdentityBackup.idActivation = idActivation;
            IdentityBackup.activationToken = activationToken;

            Logger.d(LOG_TAG, "getUserIdentityFromActivationToken");

            // The account's existing certificate supplies the CN prefix and the OU that the new
            // CSR reuses.
            X509Certificate x509Certificate = (X509Certificate) AppController.getInstance().getPublicCertificateFromAlias(accountInfo.getClient_Certification_file_name());

            String merchantPrefix = extractCommonName(x509Certificate);

            String merchantUrl = accountInfo.getmMerchantBaseUrl();
            if (!TextUtils.isEmpty(accountInfo.getPort())) {
                merchantUrl += ":" + accountInfo.getPort();
            }
            merchantPrefix += "_teamUrl_" + merchantUrl;

            String ou = extractOrganizationalUnit(x509Certificate);
            Logger.d(LOG_TAG, "getUserIdentityFromActivationToken ou: " + ou);

            // The key and CSR are protected with the user's set PIN, not the backup PIN. postCSR
            // below reads the CSR from androidclient.csr.pem in the base folder.
            if (!new CertificateManager().generateClientKeyAndCSR(context, merchantPrefix, "", ou, false, AppController.getInstance().getSetPin())) {
                backupCallback.onUserIdentityZipFailed(accountInfo, new IOException("could not generate CSR for identity"));
            } else {
                ClientCertificateApi clientCertificateApi = new ClientCertificateApi();
                clientCertificateApi.postCSR(accountInfo.getFinalUrlForOrg(),
                        new File(AppStorageUtils.getBaseAppFolderPath(context) + "androidclient.csr.pem"),
                        context,
                        accountInfo.getMobile_no(),
                        accountInfo.getmUserId(),
                        "",
                        "",
                        "",
                        "",
                        activationToken,
                        idActivation,
                        accountInfo.getmMerchantId(),
                        new ClientCertificateApi.CertificateCallback() {
                            @Override
                            public void onResultCallback(boolean isSuccess, String message) {
                                Logger.d(LOG_TAG, "getUserIdentityFromActivationToken onResultCallback isSuccess: " + isSuccess);
                                if (isSuccess) {
                                    handleUserIdentityGeneratedForBackup();
                                } else {
                                    backupCallback.onUserIdentityZipFailed(accountInfo, new IOException("could not generate identity, server issue"));
                                }
                            }

                            // Reads the key, certificate and CA chain from CertificateManager's
                            // static byte arrays, which this class never sets; all three must be
                            // non-empty before anything is written.
                            private void handleUserIdentityGeneratedForBackup() {
                                Logger.d(LOG_TAG, "handleUserIdentityGeneratedForBackup");

                                if (CertificateManager.privateKeyBytes == null || CertificateManager.privateKeyBytes.length == 0
                                        || CertificateManager.clientCertBytes == null || CertificateManager.clientCertBytes.length == 0
                                        || CertificateManager.caChainBytes == null || CertificateManager.caChainBytes.length == 0) {
                                    backupCallback.onUserIdentityZipFailed(accountInfo, new IOException("Missing PKI Content"));
                                    return;//null check
                                }

                                ClientCredentials clientCredentials = new ClientCredentials(new String(CertificateManager.privateKeyBytes), new String(CertificateManager.clientCertBytes), new String(CertificateManager.caChainBytes));

                                // Parsing here only feeds a log line, so a failure is printed and
                                // the backup continues.
                                try {
                                    X509Certificate x509Certificate = clientCredentials.getClientCertificate();
                                    String ou = extractOrganizationalUnit(x509Certificate);
                                    Logger.d(LOG_TAG, "handleUserIdentityGeneratedForBackup cn: " + extractCommonName(clientCredentials.getClientCertificate()) + " ou: " + ou);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Each text is encrypted with the backup PIN and written under
                                // temppp, the layout restoreFromBackupZip expects after unzipping.
                                String encryptedPrivKey = TextCipher.encryptText(new String(CertificateManager.privateKeyBytes), getBackupPin());
                                String encryptedClientCert = TextCipher.encryptText(new String(CertificateManager.clientCertBytes), getBackupPin());
                                String encryptedCaChain = TextCipher.encryptText(new String(CertificateManager.caChainBytes), getBackupPin());
                                CertificateManager.writeToFile(encryptedPrivKey, context, "temppp/" + "privkey.txt");
                                CertificateManager.writeToFile(encryptedClientCert, context, "temppp/" + "clientcert.txt");
                                CertificateManager.writeToFile(encryptedCaChain, context, "temppp/" + "cachain.txt");

                                String targetFilePath = AppStorageUtils.getBaseAppFolderPath(context) + buildBackupZipFileName(accountInfo);
                                // Zips the whole work folder under the account's backup name; the
                                // callback gets a BackupFile for that path only when zipping
                                // reports success.
                                boolean zipCreated = FileUtils.zipFileAtPath(AppStorageUtils.getBaseAppFolderPath(context) + "temppp/", targetFilePath);

                                Logger.d(LOG_TAG, "handleUserIdentityGeneratedForBackup zipCreated: " + zipCreated);

                                if (zipCreated) {
                                    backupCallback.onUserIdentityZipSuccess(new BackupFile(new File(targetFilePath)), accountInfo);
                                } else {
                                    backupCallback.onUserIdentityZipFailed(accountInfo, new IOException("couldnot generate zip"));
                                }
                            }
                        });
            }
        }
    }

    /**
     * Receives the result of getUserIdentityForBackup: the zip on success, or the account together
     * with the cause on failure.
     */
    public interface BackupCallback {
        void onUserIdentityZipSuccess(BackupFile file, AccountInfo accountInfo);

        void onUserIdentityZipFailed(AccountInfo accountInfo, Exception exception);
    }
}
