package com.daab.secureid.test;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.robolectric.Shadows;

import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.DeviceSetupInfo;
import com.selrelor.secureid.secureid.MerchantPrefs;

/** Accounts and a PIN stored as the app's setup stores them (MerchantPrefs, AppController.savePin). */
public final class ScreensTestHelper {

    private ScreensTestHelper() {
    }

    /**
     * A fresh install: the app's encrypted store (SecurePreferences) is a process-wide singleton that
     * outlives one Robolectric test, so it is emptied here as a new device would have it.
     */
    public static void newDevice() {
        AppController.getInstance().getEncryptSharedPrefsObj().clearSharedPrefsData();
    }

    /** Stores a set-up account; its server is a closed loopback port unless baseUrl says otherwise. */
    public static DeviceSetupInfo addAccount(String merchantId, String name, String mobile, String email, String testUrl) {
        DeviceSetupInfo setupInfo = new DeviceSetupInfo();
        setupInfo.mMerchantDetailsInfo.setmMerchantId(merchantId);
        setupInfo.mMerchantDetailsInfo.setmMerchantName(name);
        setupInfo.mMerchantDetailsInfo.setmMerchantBaseUrl("http://127.0.0.1");
        setupInfo.mMerchantDetailsInfo.setmMerchantPortHttp("9");
        setupInfo.mMerchantDetailsInfo.setmAppendUrl("/" + merchantId + "/");
        setupInfo.mMerchantDetailsInfo.setmMerchantDeviceId("device-" + merchantId);
        setupInfo.mMerchantDetailsInfo.setmUserId("user-" + merchantId);
        setupInfo.mMerchantDetailsInfo.setmNationalNo(mobile);
        setupInfo.mMerchantDetailsInfo.setmCountryCode(mobile == null ? null : "1");
        setupInfo.mMerchantDetailsInfo.setmMailId(email);
        setupInfo.mMerchantDetailsInfo.setmMerchantTestUrl(testUrl);
        setupInfo.mMerchantDetailsInfo.setUserType("USER_SIGNUP");
        MerchantPrefs.storeMultiOrganisationsData(setupInfo);
        return setupInfo;
    }

    /** The device's part: an installed app whose activity answers the intent (system settings, mail, YouTube). */
    public static void installAppFor(Intent intent, String packageName) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Main";
        Shadows.shadowOf(AppController.getInstance().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    public static void setPin(String pin) {
        AppController.getInstance().savePin(pin);
    }
}
