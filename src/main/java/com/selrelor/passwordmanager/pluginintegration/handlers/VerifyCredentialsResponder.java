/*
 * Answers a browser asking whether a credential exists for a website. acknowledgeVerifyCredentials
 * reads the URL and the browser's token from the value map and compares the URL with each stored
 * entry's URL through the credentials manager. sendVerifyResult then pushes a single
 * VERIFY_WEBSITE_CREDENTIALS reply over FCM.
 */
package com.selrelor.passwordmanager.pluginintegration.handlers;

import android.app.Application;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.model.CredentialDataRepo;
import com.selrelor.passwordmanager.model.PasswordEntry;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCredentialsResponder {
    private static final String LOG_TAG = "pswd_mgr:  " + VerifyCredentialsResponder.class.getSimpleName();

    private Application application = PasswordManagerCore.getInstance().getApplication();
    private CredentialDataRepo credentialDatabase = CredentialDataRepo.getInstance(application);

    public void acknowledgeVerifyCredentials(HashMap<String, Object> valueMap) {
        // All entries are loaded before the URL is checked, so a null URL still reads the database
        // and ends with a false reply.
        List<PasswordEntry> entityList = credentialDatabase.getUserCredentialsDAO().getAllUserCredentials();
        String websiteUrl = (String) valueMap.get("WebsiteURL");
        String fcmToken = (String) valueMap.get("browser_fcm_token");
        if (entityList != null) {
            Logger.d(LOG_TAG, "credential_test : entityList : " + entityList.toString());
            for (PasswordEntry entity : entityList) {
                Logger.d(LOG_TAG, "credential_test : entity : " + entity.getAppDetailsEntity().getAppName());
                if (websiteUrl != null &&
                        PasswordManagerCore.getInstance().getPasswordCredentialsManager().checkPushDataUrlExistOrNot(websiteUrl,
                                entity.getAppDetailsEntity().getAppUrl())) {
                    // Stops at the first match, so at most one reply goes out per call whatever
                    // the number of matches.
                    sendVerifyResult(true, fcmToken);
                    return;
                }
            }
        }
        // Reached for a null entry list, a null URL or no matching entry.
        sendVerifyResult(false, fcmToken);
    }

    private static void sendVerifyResult(boolean isExists, String targetFcmToken) {
        JSONObject json = new JSONObject();
        String isExistsStr = isExists ? "true" : "false";
        try {
            json.put("type_of_notification", "VERIFY_WEBSITE_CREDENTIALS");
            // IS_EXISTS is sent as the string true or false, not as a JSON boolean, and no
            // callback is passed.
            json.put("IS_EXISTS", isExistsStr);
            json.put("fcmToken", PasswordManagerCore.getInstance().getBrowserPluginIntegrationMgr().getClientFcmToken());

            new FcmPushSender().push(json, targetFcmToken, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
