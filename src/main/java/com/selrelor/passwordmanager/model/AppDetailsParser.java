package com.selrelor.passwordmanager.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the "authenticator_app" array of the curated-apps reply. Each element holds the curated
 * details ("name", "login_url", "logo_url", "trusted_apps": [{"package", "signatures": [sha256
 * hex]}]) and echoes what was asked for ("appName", "loginUrl", as sent by
 * CuratedAppDetailsFetcher). Elements that are not objects are skipped.
 */
public final class AppDetailsParser {
    private AppDetailsParser() {
    }

    public static List<AppRequest> parseAppDetailsJsonArrayToCuratedApps(JSONArray apps) {
        List<AppRequest> appRequests = new ArrayList<>();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            if (app == null) {
                continue;
            }
            AppDetailsEntity curated = new AppDetailsEntity(app.optString("name"),
                    app.optString("login_url"), app.optString("logo_url"));
            JSONArray trustedAppsJson = app.optJSONArray("trusted_apps");
            if (trustedAppsJson != null) {
                List<TrustedApp> trustedApps = new ArrayList<>();
                for (int j = 0; j < trustedAppsJson.length(); j++) {
                    JSONObject trustedApp = trustedAppsJson.optJSONObject(j);
                    JSONArray signatures = trustedApp == null ? null : trustedApp.optJSONArray("signatures");
                    if (signatures == null) {
                        continue;
                    }
                    String[] hashes = new String[signatures.length()];
                    for (int k = 0; k < hashes.length; k++) {
                        hashes[k] = signatures.optString(k);
                    }
                    trustedApps.add(new TrustedApp(trustedApp.optString("package"), hashes));
                }
                curated.setTrustedApps(trustedApps);
            }
            appRequests.add(new AppRequest(curated, app.optString("appName", null), app.optString("loginUrl", null)));
        }
        return appRequests;
    }
}
