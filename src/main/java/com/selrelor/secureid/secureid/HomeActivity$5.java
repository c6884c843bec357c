/*
 * Success listener for the pending Firebase dynamic link lookup; when the data and its link are
 * both present, the link is handed with the activity to PasswordManagerCore.
 */
package com.selrelor.secureid.secureid;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.selrelor.passwordmanager.PasswordManagerCore;

final class HomeActivity$5
        implements OnSuccessListener<PendingDynamicLinkData> {
    final HomeActivity homeActivity;

    HomeActivity$5(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
        // A null result, returned when no link is pending, and a null link are skipped; any
        // exception while handling is printed and swallowed.
        if (pendingDynamicLinkData != null) {
            try {
                Uri deepLink = pendingDynamicLinkData.getLink();
                if (deepLink != null) {
                    PasswordManagerCore.getInstance().handleFirebaseDynamicLink(deepLink, this.homeActivity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
