/*
 * Shows a warning that a requesting app could not be verified and asks whether to fill the
 * credential anyway, then reports the choice to a registered callback. The disableBiometric flag
 * is set when the dialog opens and cleared once the user answers, so shouldDisableBiometricAuth
 * reports true while an answer is pending. The callback must be set before the user answers, or
 * the choice is dropped.
 */
package com.selrelor.passwordmanager.autofill;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;

import com.selrelor.andorid.util.AlertDialogs;

import java.util.HashMap;

public class ExternalDialogHandler implements com.selrelor.app.ExternalDialogHandler<HashMap<String, String>> {
    private static final String TAG = "e";
    private com.selrelor.app.ExternalDialogHandler.ExternalDialogCallback callback = null;
    private boolean disableBiometric = true;

    @Override
    public boolean showExternalDialog(Activity activity, HashMap<String,String> credAuthParams) {
        disableBiometric = true;

        // The app and credential names come from the map under fixed keys and are HTML-escaped
        // before being placed in the formatted message.
        AlertDialogs.showAlert( "Unknown app",
                Html.fromHtml("Secure ID can\u2019t verify that <b>"
                        + htmlText(credAuthParams.get("intent.data.CCD.req_app_name"))
                        + "</b> should have access to your <b> "
                        + htmlText(credAuthParams.get("intent.data.CCD.cred_name")) + " </b>"
                        +" login. Do you want to fill it anyway?"),
                activity,
                false,
                "Fill", "Cancel", this::onDialogResult);

        return false;
    }

    /**
     * Escapes the value for HTML; a missing value shows as the literal text null.
     */
    private static String htmlText(String value) {
        return value == null ? "null" : TextUtils.htmlEncode(value);
    }

    /**
     * Fill maps to discardAuthentication and Cancel to resumeAuthentication; the flag is cleared
     * first in both cases.
     */
    private void onDialogResult( boolean positiveClick) {
        disableBiometric = false;
        if( callback != null) {
            if(positiveClick) {
                callback.discardAuthentication();
            } else {
                callback.resumeAuthentication();
            }
        }
    }

    @Override
    public boolean shouldDisableBiometricAuth() {
        return disableBiometric;
    }

    @Override
    public void setExternalDialogCallback(com.selrelor.app.ExternalDialogHandler.ExternalDialogCallback callback) {
        this.callback = callback;
    }
}
