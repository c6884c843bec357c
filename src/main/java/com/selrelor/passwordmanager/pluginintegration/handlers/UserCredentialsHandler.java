/*
 * Saves a login sent from the browser extension and answers the browser over push. addCredentials
 * reads the fields from the push map, builds a UserCredential and links a matching TOTP account if
 * one exists. It inserts the credential, or updates the stored entry with the same id. It then
 * shows a toast and pushes a Saved or Failed reply, carrying this device's own push token, back to
 * the sender's token. Finally, on the main thread, it fetches missing app metadata and runs a
 * backup.
 */
package com.selrelor.passwordmanager.pluginintegration.handlers;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.backup.BackupController;
import com.selrelor.passwordmanager.credentialedit.AppMetadataFetcher;
import com.selrelor.passwordmanager.model.CredentialDataRepo;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.model.UserCredential;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: UserCredentialsHandler
 */
public class UserCredentialsHandler {
    private static final String TAG = "pswd_mgr:  " + UserCredentialsHandler.class.getSimpleName();
    /**
     * Both fields are read when the handler is constructed, so PasswordManagerCore must already
     * hold its application before a handler is created.
     */
    private final Application application = PasswordManagerCore.getInstance().getApplication();
    private final CredentialDataRepo userCredentialsManager = CredentialDataRepo.getInstance(application);

    public UserCredentialsHandler() {
    }

    public void addCredentials(HashMap<String, Object> credentialInfo) {
        // Values are cast from the map: a missing key gives null, and a non-String value makes the
        // cast throw.
        String browserFcmToken = (String) credentialInfo.get("browser_fcm_token");

        String username = (String) credentialInfo.get("UserName");
        String password = (String) credentialInfo.get("Password");
        String websiteUrl = (String) credentialInfo.get("WebsiteURL");
        String imageUrl = (String) credentialInfo.get("favIconUrl");
        String websiteName = (String) credentialInfo.get("WebsiteName");

        UserCredential userCredential = new UserCredential(websiteName, websiteUrl, username, password, imageUrl);
        // A stored entry with the new credential's id is updated in place instead of a second
        // entry being inserted.
        PasswordEntry existingCredential = PasswordManagerCore.getInstance().getUserCredentialsDao().getUserCredentialFromID(userCredential.getId());
        OtpAccount matchedOtpEntry = PasswordManagerCore.getInstance().getTotpMgr().getMatchingTotp(userCredential);
        Logger.d(TAG, "matchedOtpEntry: " + ((matchedOtpEntry != null) ? matchedOtpEntry.getIssuerName() : "null"));

        // Without a matching TOTP account the TOTP fields stay as the constructor left them.
        if (matchedOtpEntry != null) {
            userCredential.setTotpIssuerName(matchedOtpEntry.getIssuerName());
            userCredential.setTotpAccountName(matchedOtpEntry.getAccountId());
        }

        boolean inserted;
        if (existingCredential == null) {
            inserted = userCredentialsManager.getUserCredentialsDAO().addUserCredentials(userCredential);
        } else {
            inserted = userCredentialsManager.getUserCredentialsDAO().updateUserCredentials(existingCredential, userCredential);
        }

        // The toast and the reply both follow the DAO result; for example, a false result gives
        // "<app name> could not be saved" and the reply "Failed".
        String message = userCredential.getAppDetailsEntity().getAppName() + (inserted ? " saved successfully" : " could not be saved");
        PasswordManagerCore.getInstance().showToast(message);

        JSONObject jsonObject = new JSONObject();
        String responseMessage = inserted ? "Saved" : "Failed";
        try {
            jsonObject.put("type_of_notification", "USER_CREDENTIALS_RESPONSE");
            jsonObject.put("Message", responseMessage);

            // Send own Fcm token in the same json. pass this json to browser in DATA key.
            jsonObject.put("fcmToken", PasswordManagerCore.getInstance().getBrowserPluginIntegrationMgr().getClientFcmToken());

            // No callback is passed, so delivery of the reply is never checked.
            new FcmPushSender().push(jsonObject, browserFcmToken, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.d(TAG, "image url received : " + userCredential.getAppDetailsEntity().getAppLogoUrl());
        // The metadata fetch and backup run on the main thread after the reply has been queued.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean handledMissingMetaDataFetch = AppMetadataFetcher.getInstance().fetchMissingAppsMetadata(userCredential, (dataUpdated, e) -> {
                    Logger.d(TAG, "addCredentials onFetchMetadataCompleted dataUpdated; " + dataUpdated + " e: " + e);
                    BackupController.getInstance().backUp(true, false);

                    if (e != null) {
                        e.printStackTrace();
                    }
                });

                // false means no fetch was started, so the backup runs here. Otherwise it runs in
                // the completion callback, even when that callback reports an error.
                if (!handledMissingMetaDataFetch) {
                    BackupController.getInstance().backUp(true, false);
                }
            }
        });
    }
}
