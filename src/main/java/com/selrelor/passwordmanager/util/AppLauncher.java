package com.selrelor.passwordmanager.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.model.TrustedApp;

/**
 * Opens what a credential belongs to: an installed trusted app, else its web URL.
 */
public class AppLauncher {

    private static final AppLauncher instance = new AppLauncher();

    public static AppLauncher getInstance() {
        return instance;
    }

    /**
     * @return false if the credential has neither an installed app nor a usable URL
     */
    public boolean launchAppForCredential(PasswordEntry credential, Context context) {
        if (credential.getTrustedApps() != null) {
            for (TrustedApp app : credential.getTrustedApps()) {
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                // A failed start falls through to the next package instead of giving up.
                if (launch != null && start(context, launch)) {
                    return true;
                }
            }
        }
        String url = credential.getAppDetailsEntity() == null ? null : credential.getAppDetailsEntity().getAppUrl();
        if (TextUtils.isEmpty(url) || !CommonUtils.isValidUrl(url)) {
            return false;
        }
        if (TextUtils.isEmpty(CommonUtils.getUrlScheme(url))) {
            url = "http://" + url.trim();
        }
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
    }

    private static boolean start(Context context, Intent intent) {
        try {
            // NEW_TASK lets the start work from a non-Activity context such as the Application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
