/*
 * Contract the app controller fulfils, extending AppControllerApi and BaseAppController; callers
 * reach it through AppControllerProvider and use it to queue Volley requests under a tag and to
 * react to splash, launch, push-message and token events.
 */
package com.selrelor.app;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

public interface AppHooks extends AppControllerApi, BaseAppController {

    <T> void addToRequestQueue(com.android.volley.Request<T> req, String tag);

    void onSplashStarted();

    void onSplashScreenReady(Activity splashScreenActivity);

    boolean launchApp(Activity launcherActivity);

    boolean handlePushMessage(Context context, HashMap<String, Object> msg, boolean wasAppOpen, boolean wasBackground, String uniqueId);

    void onFcmTokenUpdated(String newToken);

    boolean isDebugModeRunning();

    void onSplashDestroyed();

    public String getDeviceUniqueIdentifier();

    public boolean isMdmRegistered();

    public void registerMdm();


}
