/*
 * Receives a share URL from the Mac version API, stores it as the share_url preference when
 * non-empty, then calls HomeActivity.shareMacApp in every case.
 */
package com.selrelor.secureid.secureid;

import android.text.TextUtils;

import com.selrelor.secureid.secureid.api.MacVersionApi;
import com.selrelor.view.AppPreferences;

final class MacAppShareLinkCallback
        implements MacVersionApi.MacVersionCallback {
    final HomeActivity activity;

    MacAppShareLinkCallback(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void onResultCallback(String url) {
        // A null or empty url leaves any previously stored share_url in place.
        if (!TextUtils.isEmpty(url)) {
            AppPreferences.putSharedPreference("share_url", url, this.activity);
        }
        HomeActivity.shareMacApp(this.activity);
    }
}
