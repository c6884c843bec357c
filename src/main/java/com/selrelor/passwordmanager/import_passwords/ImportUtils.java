package com.selrelor.passwordmanager.import_passwords;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.autofill.trust.PackageTrustHelper;
import com.selrelor.passwordmanager.model.AppDetails;
import com.selrelor.passwordmanager.model.AppDetailsRepository;
import com.selrelor.passwordmanager.model.MoreAppsStore;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.model.TrustedApp;
import com.selrelor.passwordmanager.model.TrustedAppInfo;
import com.selrelor.passwordmanager.model.TrustedAppStore;
import com.selrelor.passwordmanager.model.UserCredential;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.passwordmanager.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public class ImportUtils {

    private static final String TAG = "j";


    public static String getAppName(String appPackage, Context context) {
        String appName;
        appName = PackageUtils.getAppNameFromPackageName(context, appPackage);
        Logger.d(TAG, "getAppName : " + appName);
        return appName;
    }

    static void openCsvPicker(Fragment fragment) {
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/csv");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"text/*"});
        Intent finalIntent = Intent.createChooser(intent, "Open CSV");
        // 0x1 must equal the fragment's REQUEST_CODE_FOR_CSV_PICKER. Starting from the fragment
        // sends the result to the fragment's onActivityResult.
        fragment.startActivityForResult(finalIntent, 0x1);
    }

    /**
     * Returns null for a null record or one with an empty user name or password, so callers must
     * skip null results.
     */
    static PasswordEntry toUserCredential(PasswordRecord record) {
        if (record == null || TextUtils.isEmpty(record.getUserName())
                || TextUtils.isEmpty(record.getPassword())) return null;

        Application context = PasswordManagerCore.getInstance().getApplication();
        boolean androidApp = !TextUtils.isEmpty(record.getAppUrl()) &&
                record.getAppUrl().toLowerCase().startsWith("android://");
        UserCredential credential = new UserCredential();

        credential.setAppName(record.getAppName());
        credential.setAppUrl(record.getAppUrl());
        credential.setUserName(record.getUserName());
        credential.setPswd(record.getPassword());
        credential.setPassword(record.getPassword());

        if (androidApp) {
            // Android-app entries keep no URL; the package name found below identifies them
            // instead.
            credential.setAppUrl("");
            String packageName = "";
            String url = record.getAppUrl();
            int index = url.lastIndexOf("@");
            if (index >= 0) {
                packageName = url.substring(index + 1);
                index = packageName.indexOf("/");
                if (index >= 0) packageName = packageName.substring(0, index);
            }
            if (!TextUtils.isEmpty(packageName)) {
                if (PackageUtils.isAppInstalled(packageName, context)) {
                    // App name missing or same as the package name
                    if (TextUtils.isEmpty(record.getAppName())
                            || packageName.equalsIgnoreCase(record.getAppName())) {
                        // Calculate and set app name
                        credential.setAppName(PackageUtils.getAppNameFromPackageName(context, packageName));
                    }
                     // Add to trusted app
                    TrustedApp trustedApp = PackageTrustHelper.getTrustedAppDataFromPackageName(context, packageName,
                            TrustedAppInfo.TrustReason.TRUST_REASON_SOURCE_AUTO_SAVE);
                    // With no trusted-app data for the package, the credential gets no trusted-app
                    // list.
                    if (trustedApp != null) {
                        List<TrustedApp> trustedApps = new ArrayList<>();
                        trustedApps.add(trustedApp);
                        credential.setTrustedApps(trustedApps);
                    }
                } else {
                    // For an app that is not installed, the package name is used as the app name
                    // only when the record had none.
                    if (TextUtils.isEmpty(record.getAppName())) credential.setAppName(packageName);
                }
            }
        }

        // Logo lookup order: trusted apps by domain, more apps by domain, trusted apps by name,
        // more apps by name. The first non-empty logo URL wins and later searches are skipped.
        String appLogo = "";
        TrustedAppStore trustedAppsDao = AppDetailsRepository.getInstance().getTrustedAppsDao();
        MoreAppsStore moreAppsDao = AppDetailsRepository.getInstance().getMoreAppsDao();
        if (!TextUtils.isEmpty(credential.getAppDetailsEntity().getAppDomain())) {
            // Check for app logo under trusted apps for same domain
            for (AppDetails app: trustedAppsDao.getTrustedAppsByDomain(credential.getAppDetailsEntity().getAppDomain())) {
                if (!TextUtils.isEmpty(app.getAppLogoUrl())) {
                    appLogo = app.getAppLogoUrl();
                    break;
                }
            }
            if (TextUtils.isEmpty(appLogo)) {
                // Check for app logo under more apps for same domain
                for (AppDetails app: moreAppsDao.getMoreAppsByDomain(credential.getAppDetailsEntity().getAppDomain())) {
                    if (!TextUtils.isEmpty(app.getAppLogoUrl())) {
                        appLogo = app.getAppLogoUrl();
                        break;
                    }
                }
            }
        }
        // Also reached when the domain searches found nothing, for example a known app name under
        // an unknown domain.
        if (TextUtils.isEmpty(appLogo) && !TextUtils.isEmpty(credential.getAppDetailsEntity().getAppName())) {
            // Check for app logo under trusted apps for same app name
            for (AppDetails app: trustedAppsDao.getTrustedAppsByAppName(credential.getAppDetailsEntity().getAppName())) {
                if (!TextUtils.isEmpty(app.getAppLogoUrl())) {
                    appLogo = app.getAppLogoUrl();
                    break;
                }
            }
            if (TextUtils.isEmpty(appLogo)) {
                // Check for app logo under more apps for same app name
                for (AppDetails app: moreAppsDao.getMoreAppsByAppName(credential.getAppDetailsEntity().getAppName())) {
                    if (!TextUtils.isEmpty(app.getAppLogoUrl())) {
                        appLogo = app.getAppLogoUrl();
                        break;
                    }
                }
            }
        }
        // When no logo was found, whatever logo URL the credential already has is left unchanged.
        if (!TextUtils.isEmpty(appLogo)) credential.getAppDetailsEntity().setAppLogoUrl(appLogo);

        return credential;
    }

    /**
     * Falls back in steps: stored domain, else the domain parsed from the URL, else the raw URL,
     * else the app name. For example, an entry with no domain and no URL returns its app name.
     */
    static String getDomainOrName(PasswordEntry entry) {
        String url = entry.getAppDetailsEntity().getAppUrl();
        String domain = entry.getAppDetailsEntity().getAppDomain();
        if (TextUtils.isEmpty(domain)) {
            String tempDomain = CommonUtils.getDomainName(url);
            domain = !TextUtils.isEmpty(tempDomain) ? tempDomain : url;
        }
        return TextUtils.isEmpty(domain) ? entry.getAppDetailsEntity().getAppName() : domain;
    }
}
