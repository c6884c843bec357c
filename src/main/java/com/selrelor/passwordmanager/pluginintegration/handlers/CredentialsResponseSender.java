/*
 * Answers a browser's credential request by choosing stored password entries that fit the
 * requested website and pushing them back over FCM. send reads the website URL and the browser's
 * token from the bundle, filters every entry from the credential DAO, and hands the matches to
 * sendAuthResponse, which builds one JSON message and passes it to FcmPushSender. Entries with a
 * stored URL are matched by URL, and entries without one by their auto-save trusted app packages,
 * then by app name. A linked TOTP account adds its current code and a signed session token from
 * SessionTokenHelper.
 */
package com.selrelor.passwordmanager.pluginintegration.handlers;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.autofill.trust.PackageVerifier;
import com.selrelor.passwordmanager.autofill.trust.PackageVerifierImpl;
import com.selrelor.passwordmanager.model.CredentialDataRepo;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.model.TrustedAppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CredentialsResponseSender {

    private static final String LOG_TAG = "pswd_mgr:  " + CredentialsResponseSender.class.getSimpleName();
    /**
     * Both fields are read from the PasswordManagerCore singleton when the object is constructed,
     * so the core must already hold its application before this class is instantiated.
     */
    private Application application = PasswordManagerCore.getInstance().getApplication();
    private CredentialDataRepo credentialDatabase = CredentialDataRepo.getInstance(application);

    public void send(Bundle bundle, boolean approved, FcmPushSender.PushCallback callback) {

        String websiteUrl = bundle.getString("WebsiteURL");
        String fcmToken = bundle.getString("browser_fcm_token");
        // The message follows the approval flag even when no entries are sent: an approval with an
        // empty URL still goes out as Approved with an empty Credentials array.
        String message = approved ? "Approved" : "Rejected";

        if (approved && !TextUtils.isEmpty(websiteUrl)) {
            List<PasswordEntry> entityList = credentialDatabase.getUserCredentialsDAO().getAllUserCredentials();
            List<PasswordEntry> passwordEntries = new ArrayList<>();

            // If the DAO returns null, no response is pushed at all and the callback is not
            // invoked.
            if (entityList != null) {

                for (PasswordEntry entity : entityList) {
                    if (TextUtils.isEmpty(entity.getAppDetailsEntity().getAppUrl())) {

                        //entity has no url, so check the trusted app sources against the web domain

                        PackageVerifier.VerificationResult result = PackageVerifier.VerificationResult.RESULT_NOTHING_MATCHED;

                        // Only trusted apps recorded through auto-save are compared; the loop
                        // stops at the first package name that matches part of the web domain,
                        // otherwise result keeps the outcome of the last one checked.
                        if (entity.getTrustedApps() != null && !entity.getTrustedApps().isEmpty()) {

                            for (TrustedAppInfo trustedAppInfo : entity.getTrustedApps()) {

                                if (trustedAppInfo.getTrustReason() == TrustedAppInfo.TrustReason.TRUST_REASON_SOURCE_AUTO_SAVE) {

                                    result = PackageVerifierImpl.verifyPackageNameVsWebDomain(trustedAppInfo.getPackageName(), websiteUrl);

                                    if (PackageVerifier.VerificationResult.RESULT_PACKAGE_NAME_PART_IS_SUBSTRING_OF_WEB_DOMAIN_PART.equals(result)) {
                                        //trust based on App --> source
                                        Logger.d(LOG_TAG, "adding credential due to source match");
                                        break;
                                    }
                                }

                            }

                        }

                        // The app name is tried only while result is still NOTHING_MATCHED, so a
                        // source check that ended in any other non-matching result skips this step
                        // and the entry is not added.
                        if (PackageVerifier.VerificationResult.RESULT_NOTHING_MATCHED.equals(result)) {

                            //no source matched, fall back to the app name
                            result = PackageVerifierImpl.verifyPackageNameVsWebDomain(entity.getAppDetailsEntity().getAppName(), websiteUrl);
                            if (PackageVerifier.VerificationResult.RESULT_PACKAGE_NAME_PART_IS_SUBSTRING_OF_WEB_DOMAIN_PART.equals(result)) {
                                //trust --> App Name
                                Logger.d(LOG_TAG, "adding credential due to app name match");
                            }
                        }

                        if (PackageVerifier.VerificationResult.RESULT_PACKAGE_NAME_PART_IS_SUBSTRING_OF_WEB_DOMAIN_PART.equals(result)) {
                            passwordEntries.add(entity);
                        }

                    } else {
                        // Entries with a stored URL skip the package checks and are kept only when
                        // the credentials manager reports that the pushed URL matches the stored
                        // one.
                        if (PasswordManagerCore.getInstance().getPasswordCredentialsManager().checkPushDataUrlExistOrNot(websiteUrl, entity.getAppDetailsEntity().getAppUrl())) {
                            passwordEntries.add(entity);
                        }
                    }
                }
                sendAuthResponse(passwordEntries, fcmToken, message, callback);
            }
        } else {
            sendAuthResponse(null, fcmToken, message, callback);
        }
    }

    /**
     * A null list yields an empty Credentials array. The body's fcmToken is this client's own
     * token so the browser can reply, while the fcmToken argument is where the push is sent.
     */
    private static void sendAuthResponse(List<PasswordEntry> entityList, String fcmToken, String message, FcmPushSender.PushCallback callback) {
        Logger.d(LOG_TAG, "message: " + message + ", send entity");

        JSONObject json = new JSONObject();

        try {
            json.put("type_of_notification", "AUTH_RESPONE");
            json.put("Message", message);
            json.put("fcmToken", PasswordManagerCore.getInstance().getBrowserPluginIntegrationMgr().getClientFcmToken());
            JSONArray entities = new JSONArray();

            if (entityList != null) {
                for (PasswordEntry entity : entityList) {
                    JSONObject entity_json = new JSONObject();
                    entity_json.put("UserName", entity.getUserName());
                    entity_json.put("Password", entity.getPasssword());
                    if (!TextUtils.isEmpty(entity.getAppDetailsEntity().getAppUrl()))
                        entity_json.put("WebsiteURL", entity.getAppDetailsEntity().getAppUrl());

                    OtpAccount linkedTOTP = PasswordManagerCore.getInstance().getTotpMgr().getLinkedTOTP(entity.getId());
                    if (linkedTOTP != null) {
                        entity_json.put("TOTP_CODE", linkedTOTP.getCurrentOtp());
                        entity_json.put("TOTP_ISSUER_NAME", linkedTOTP.getIssuerName());
                        entity_json.put("TOTP_VALID_TIME", linkedTOTP.getRemainingTimeInSec());
                        // createToken returns null when signing fails, and org.json drops a key
                        // put with a null value, so the entry then has no TOTP_SESSION_TOKEN
                        // field.
                        entity_json.put("TOTP_SESSION_TOKEN", SessionTokenHelper.getInstance()
                                .createToken(linkedTOTP.getIssuerName(), linkedTOTP.getAccountDisplayName()));
                    }

                    entities.put(entity_json);
                }
            }

            json.put("Credentials", entities);
            new FcmPushSender().push(json, fcmToken, callback);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void sendCredentialsNotAvailable(String fcmToken) {
        // Sends the fixed message with no credentials and no callback.
        sendAuthResponse(null, fcmToken, "Credentials Not available", null);
    }
}
