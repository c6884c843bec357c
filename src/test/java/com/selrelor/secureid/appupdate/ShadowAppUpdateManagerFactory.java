package com.selrelor.secureid.appupdate;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

/** The host's Play Store: the factory hands out the library's own fake, which offers no update unless a test sets one. */
@Implements(value = AppUpdateManagerFactory.class, isInAndroidSdk = false)
public class ShadowAppUpdateManagerFactory {
    static FakeAppUpdateManager playStore;

    @Implementation
    public static AppUpdateManager create(Context context) {
        if (playStore == null) {
            playStore = new FakeAppUpdateManager(context.getApplicationContext());
        }
        return playStore;
    }
}
