package com.selrelor.app;

import android.app.Activity;

/**
 * Use this interface for any external(system recommended) dialog support. Any of the screen can show the dialog and get response to it.
 */
public interface ExternalDialogHandler<T> {

    /**
     * The handler reports the outcome of the shown dialog through this callback, either resuming
     * or discarding the pending authentication.
     */
    interface ExternalDialogCallback {
        void resumeAuthentication();

        void discardAuthentication();
    }

    /**
     * Whether biometric authentication should be disabled
     */
    boolean shouldDisableBiometricAuth();

    /**
     * Will be called when there is a request for showing external dialog
     *
     * @param currentActivity If you wish to show your dialog to user, do so on currentActivity
     * @param param           Optional param that you can use to decide whether to show dialog or not
     * @return return true if you have shown dialog to user
     */
    boolean showExternalDialog(Activity currentActivity, T param);

    /**
     * @param callback should be used to notify user actions to dialog in display
     */
    void setExternalDialogCallback(ExternalDialogCallback callback);
}
