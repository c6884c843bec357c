package com.selrelor.passwordmanager.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selrelor.app.AppUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Helpers shared by the app and the password manager: sizes, app version, URLs and domains,
 * device and window state.
 */
public class CommonUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(int px, Context context) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidthInPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightInPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthInDp(Context context) {
        return pxToDp(getScreenWidthInPixels(context), context);
    }

    public static int getScreenHeightInDp(Context context) {
        return pxToDp(getScreenHeightInPixels(context), context);
    }

    /**
     * Makes the toolbar the activity's action bar (the activity must be an AppCompatActivity)
     * with the home/up button shown.
     */
    public static ActionBar initToolbar(Toolbar toolbar, Activity activity) {
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        appCompatActivity.setSupportActionBar(toolbar);
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        return actionBar;
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static void setAppVersionLabel(TextView textView) {
        textView.setText("Version " + getAppVersion(textView.getContext()));
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    /**
     * @return the URL's host in lower case without a leading "www.", or "" if it has none; a URL
     * without a scheme is read as http
     */
    public static String getDomainName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        url = url.trim();
        String host = Uri.parse(url.contains("://") ? url : "http://" + url).getHost();
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        host = host.toLowerCase();
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    /**
     * @return the last two labels of a host name ("mail.example.com" -> "example.com"); IP
     * addresses and short names are returned unchanged
     */
    public static String getCanonicalDomain(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return "";
        }
        if (domain.matches("[0-9.]+")) {
            return domain;
        }
        String[] labels = domain.split("\\.");
        if (labels.length <= 2) {
            return domain;
        }
        return labels[labels.length - 2] + "." + labels[labels.length - 1];
    }

    /**
     * @return the URL's scheme, or "" if it has none
     */
    public static String getUrlScheme(String url) {
        String scheme = TextUtils.isEmpty(url) ? null : Uri.parse(url.trim()).getScheme();
        return scheme == null ? "" : scheme;
    }

    public static <T> void removeDuplicates(List<T> list) {
        List<T> unique = new ArrayList<>(new LinkedHashSet<>(list));
        list.clear();
        list.addAll(unique);
    }

    public static boolean isDeviceLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    public static boolean isInDarkMode(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static void hideKeyboard(Activity activity) {
        AppUtils.hideKeyboard(activity);
    }

    public static void allowScreenCapture(Activity activity, boolean allow) {
        if (allow) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * A positive random number for notification ids and request codes.
     */
    public static int getRandomInt() {
        return RANDOM.nextInt(Integer.MAX_VALUE - 1) + 1;
    }

    public static Map<String, Object> bundleAsMap(Bundle bundle) {
        return bundleAsMap(bundle, false);
    }

    /**
     * @param skipParcelables leave out Parcelable values (as ApprovalPushData.Builder(Bundle) does)
     */
    public static Map<String, Object> bundleAsMap(Bundle bundle, boolean skipParcelables) {
        Map<String, Object> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (!(skipParcelables && value instanceof Parcelable)) {
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    /**
     * Closes the app's tasks whose base intent has the category (or no category).
     */
    public static void closeTask(Context context, String category) {
        AppUtils.closeTask(context, category, true);
    }

    /**
     * Restarts the app: a fresh task of the launcher activity, then this process ends.
     */
    public static void triggerRebirth(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null && launchIntent.getComponent() != null) {
            Intent restart = Intent.makeRestartActivityTask(launchIntent.getComponent());
            context.startActivity(restart);
        }
        Runtime.getRuntime().exit(0);
    }
}
