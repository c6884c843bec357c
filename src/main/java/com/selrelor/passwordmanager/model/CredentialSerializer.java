/*
 * Turns a credential list into one JSON string and back. Writing puts each non-null entry's toJson
 * result into an array under the key "PasswordCredentailData", and reading looks the array up by
 * that same key. Each element is rebuilt with UserCredential.fromJson, whether JsonUtils returns
 * it as a string, a JSON object or a map. An element that fails to parse drops only that element;
 * input that can't be parsed or lacks the key yields an empty list.
 */
package com.selrelor.passwordmanager.model;

import android.text.TextUtils;

import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.sync.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FileName : CredentialSerializer.java
 * Description : Model to serialize UserCredential object  and vice-versa UserCredential object
 */
public class CredentialSerializer {

    private static final String logTag = "pswd_mgr:  " + CredentialSerializer.class.getSimpleName();

    /**
     * Reads every entry from the CredentialRepository bound to the core application and serialises
     * them through toJsonString.
     */
    public static String getRawPlainStringOfCredentials() {
        CredentialRepository credentialManager = CredentialRepository.getInstance(
                PasswordManagerCore.getInstance().getApplication());
        List<PasswordEntry> userCredentials = credentialManager.getAllUserCredentials();
        return toJsonString(userCredentials);
    }

    static String toJsonString(List<PasswordEntry> credentials) {
        JSONArray credentialJsonArray = new JSONArray();
        if (credentials != null) {
            for (PasswordEntry credential : credentials) {
                if (credential != null)
                    credentialJsonArray.put(credential.toJson());
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The key must match the one read in convertRawStorageStringToCredentialsList, or
            // stored data won't load back.
            jsonObject.put("PasswordCredentailData", credentialJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static List<PasswordEntry> convertRawStorageStringToCredentialsList(String rawString) {
        List<PasswordEntry> credentials = new ArrayList<>();
        // Null or empty input returns an empty list rather than throwing.
        if (TextUtils.isEmpty(rawString))
            return credentials;
        try {
            JSONObject jsonObject = new JSONObject(rawString);
            JSONArray credentialJsonArray = jsonObject.getJSONArray("PasswordCredentailData");
            // The array goes back through its text so JsonUtils can produce a list whose elements
            // may take several shapes, handled below.
            ArrayList credentialObjects = JsonUtils.JSONFileToArraylist(credentialJsonArray.toString());
            for (Object credentialObject : credentialObjects) {
                UserCredential credential = null;
                try {
                    if (credentialObject instanceof String)
                        credential = UserCredential.fromJson(new JSONObject((String) credentialObject));
                    else if (credentialObject instanceof JSONObject)
                        credential = UserCredential.fromJson((JSONObject) credentialObject);
                    else if (credentialObject instanceof Map)
                        credential = UserCredential.fromJson(new JSONObject(JsonUtils.hashMapToJSONString((Map) credentialObject)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Elements of an unrecognised type, or that threw while parsing, stay null and are
                // skipped.
                if (credential != null)
                    credentials.add(credential);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return credentials;
    }
}
