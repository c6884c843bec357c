/*
 * Converts between credential objects and JSON objects keyed by fixed field names such as
 * "WebsiteName", "UserName" and "local_db_index". Writing takes app name, URL and logo from the
 * entry's AppDetailsEntity and adds mail, mobile, trusted-app and trusted-domain fields only when
 * they are non-empty. Reading builds a UserCredential from nine strings read through JsonHelper,
 * then applies each optional field only if its key is present. Trusted apps travel as objects
 * holding package, display name, a reason keyword and a comma-joined signature hash string, and
 * the two reason switches must stay in step so a written reason reads back as the same enum value.
 * JSON errors are printed and the affected field is skipped instead of failing the whole
 * conversion.
 */
package com.selrelor.passwordmanager.model;

import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.util.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FileName : CredentialJsonConverter.java
 * Description : Model of converting UserCredential object to Json attributes and vise-verse
 */

public class CredentialJsonConverter {
    private static final String logTag = "e";

    /**
     * sharedPassword and invisiblePassword are passed on as strings, matching the String.valueOf
     * booleans that getJsonFromUserCredential writes.
     */
    public static UserCredential getUserCredentialFromJson(JSONObject object) {
        UserCredential credential = new UserCredential(JsonHelper.getString(object, "WebsiteName"),
                JsonHelper.getString(object, "WebsiteURL"), JsonHelper.getString(object, "UserName"),
                JsonHelper.getString(object, "Password"), JsonHelper.getString(object, "WebsiteLogoURL"),
                JsonHelper.getString(object, "totpIssuerName"), JsonHelper.getString(object, "totpAccountName"),
                JsonHelper.getString(object, "sharedPassword"), JsonHelper.getString(object, "invisiblePassword"));
        // Each optional key is checked with has and parsed in its own try, so a bad value in one
        // field leaves the others intact.
        if (object.has("local_db_index")) {
            try {
                credential.setDbIndex(object.getLong("local_db_index"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (object.has("trustedApps")) {
            try {
                credential.setTrustedApps(jsonToTrustedApps(object.getJSONArray("trustedApps")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (object.has("trustedDomains")) {
            try {
                credential.setTrustedDomains(jsonToDomains(object.getJSONArray("trustedDomains")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (object.has("MailId")) {
            try {
                credential.setMailId(object.getString("MailId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (object.has("MobileNo")) {
            try {
                credential.setMobileNo(object.getString("MobileNo"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return credential;
    }

    public static JSONObject getJsonFromUserCredential(PasswordEntry userCredential) {
        JSONObject object = new JSONObject();
        try {
            object.put("WebsiteName", userCredential.getAppDetailsEntity().getAppName());
            object.put("WebsiteURL", userCredential.getAppDetailsEntity().getAppUrl());
            object.put("UserName", userCredential.getUserName());
            // The local index is always written, and the reader restores it through setDbIndex.
            object.put("local_db_index", userCredential.getDbIndex());
            if (!TextUtils.isEmpty(userCredential.getMailId()))
                object.put("MailId", userCredential.getMailId());
            if (!TextUtils.isEmpty(userCredential.getMobileNo()))
                object.put("MobileNo", userCredential.getMobileNo());
            object.put("Password", userCredential.getPasssword());
            object.put("WebsiteLogoURL", userCredential.getAppDetailsEntity().getAppLogoUrl());
            object.put("totpIssuerName", userCredential.getTotpIssuerName());
            object.put("totpAccountName", userCredential.getTotpAccoutName());
            Logger.i(logTag, "getJsonFromUserCredential: " + userCredential.isInvisiblePassword() + userCredential.isSharedPassword());
            // Booleans are stored as the strings "true" or "false", not as JSON booleans.
            object.put("invisiblePassword", String.valueOf(userCredential.isInvisiblePassword()));
            object.put("sharedPassword", String.valueOf(userCredential.isSharedPassword()));
            // Trusted apps without signature hashes become empty objects in this array, which
            // jsonToTrustedApp later drops because they lack the package key.
            if (userCredential.getTrustedApps() != null && !userCredential.getTrustedApps().isEmpty())
                object.put("trustedApps", trustedAppsToJson(userCredential.getTrustedApps()));
            if (userCredential.getTrustedDomains() != null && !userCredential.getTrustedDomains().isEmpty())
                object.put("trustedDomains", domainsToJson(userCredential.getTrustedDomains()));

        } catch (JSONException e) {
            // A failure part-way returns the object with whatever fields were put before it.
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Returns an empty object when there are no signature hashes, so no half-filled entry is
     * written.
     */
    private static JSONObject trustedAppToJson(TrustedAppInfo trustedApp) {
        JSONObject object = new JSONObject();
        try {
            if (trustedApp.getAppSignatureHashes() != null &&
                    trustedApp.getAppSignatureHashes().length > 0) {
                object.put("package", trustedApp.getPackageName());
                object.put("app_name", trustedApp.getAppDisplayName());
                TrustedAppInfo.TrustReason reason = trustedApp.getTrustReason();
                // A missing reason is written as "unknown".
                if (reason == null)
                    reason = TrustedAppInfo.TrustReason.TRUST_REASON_UNKNOWN;
                String sReason = "";
                // These keywords must match the cases in jsonToTrustedApp; a changed spelling
                // would read back as TRUST_REASON_UNKNOWN.
                switch (reason) {
                    case TRUST_REASON_WEB_CONFIG_FROM_SOURCE:
                        sReason = "web_config_from_src";
                        break;
                    case TRUST_REASON_USER_APPROVED:
                        sReason = "user_approved";
                        break;
                    case TRUST_REASON_WEB_CONFIG_FROM_DOMAIN:
                        sReason = "web_config_from_domain";
                        break;
                    case TRUST_REASON_SOURCE_AUTO_SAVE:
                        sReason = "src_autosave";
                        break;
                    case TRUST_REASON_UNKNOWN:
                    default:
                        sReason = "unknown";
                        break;
                }
                object.put("reason", sReason);
                // Joins hashes with commas and drops the trailing comma, e.g. ["ab", "cd"] becomes
                // "ab,cd"; the length check above guarantees at least one comma, so deleteCharAt
                // never runs on an empty builder.
                StringBuilder signatureHashes = new StringBuilder();
                for (String hash : trustedApp.getAppSignatureHashes()) {
                    signatureHashes.append(hash);
                    signatureHashes.append(",");
                }
                signatureHashes.deleteCharAt(signatureHashes.length() - 1);
                object.put("signature_hashes", signatureHashes.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private static JSONArray trustedAppsToJson(List<? extends TrustedAppInfo> trustedApps) {
        JSONArray json = new JSONArray();
        // Null or empty input yields an empty array; each entry becomes one object, possibly
        // empty.
        if (trustedApps != null && !trustedApps.isEmpty()) {
            for (TrustedAppInfo trustedApp : trustedApps) {
                json.put(trustedAppToJson(trustedApp));
            }
        }
        return json;
    }

    private static JSONArray domainsToJson(List<String> domains) {
        JSONArray json = new JSONArray();
        if (domains != null && !domains.isEmpty()) {
            for (String domain : domains) {
                json.put(domain);
            }
        }
        return json;
    }

    /**
     * Each element is read as a string; one that fails is logged and skipped, so the list may be
     * shorter than the array.
     */
    private static List<String> jsonToDomains(JSONArray jsonArray) {
        List<String> domains = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    String domain = jsonArray.getString(i);
                    domains.add(domain);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return domains;
    }

    /**
     * Elements that aren't objects, or that jsonToTrustedApp rejects by returning null, are left
     * out.
     */
    private static List<TrustedApp> jsonToTrustedApps(JSONArray jsonArray) {
        List<TrustedApp> apps = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    TrustedApp app = jsonToTrustedApp(jsonArray.getJSONObject(i));
                    if (app != null)
                        apps.add(app);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return apps;
    }

    private static TrustedApp jsonToTrustedApp(JSONObject json) {
        // Only package, reason and signature_hashes are checked here; a missing app_name makes
        // getString throw inside the try, and the entry is discarded.
        if (json != null && json.has("package") &&
                json.has("reason") && json.has("signature_hashes")) {
            try {
                String packageName = json.getString("package");
                String appDisplayName = json.getString("app_name");
                String signatureHashes = json.getString("signature_hashes");
                String reason = json.getString("reason");
                // Splits the string written by trustedAppToJson, e.g. "ab,cd" gives two hashes,
                // while an empty string gives one empty element.
                String[] sHashes = signatureHashes.split(",");
                TrustedAppInfo.TrustReason trustReason;
                if (!TextUtils.isEmpty(reason)) {
                    int reasonInt;
                    // Maps the keyword to an intermediate code and then to the enum; "unknown" and
                    // any unrecognised keyword become TRUST_REASON_UNKNOWN.
                    switch (reason) {
                        case "user_approved":
                            reasonInt = 0;
                            break;
                        case "src_autosave":
                            reasonInt = 1;
                            break;
                        case "web_config_from_domain":
                            reasonInt = 2;
                            break;
                        case "web_config_from_src":
                            reasonInt = 3;
                            break;
                        case "unknown":
                        default:
                            reasonInt = -1;
                            break;
                    }
                    if (reasonInt == 0)
                        trustReason = TrustedAppInfo.TrustReason.TRUST_REASON_USER_APPROVED;
                    else if (reasonInt == 1)
                        trustReason = TrustedAppInfo.TrustReason.TRUST_REASON_SOURCE_AUTO_SAVE;
                    else if (reasonInt == 2)
                        trustReason = TrustedAppInfo.TrustReason.TRUST_REASON_WEB_CONFIG_FROM_DOMAIN;
                    else if (reasonInt == 3)
                        trustReason = TrustedAppInfo.TrustReason.TRUST_REASON_WEB_CONFIG_FROM_SOURCE;
                    else
                        trustReason = TrustedAppInfo.TrustReason.TRUST_REASON_UNKNOWN;
                } else {
                    trustReason = TrustedAppInfo.TrustReason.TRUST_REASON_UNKNOWN;
                }
                return new TrustedApp(packageName, appDisplayName, sHashes,
                        trustReason);
            } catch (Exception e) {
                // malformed entries are skipped
                return null;
            }
        }
        return null;
    }
}
