/*
 * Account setup API result handler for HomeActivity that acts only when activationMap is null,
 * calling access$3500 with false and then HomeActivity.start. accountActive and guid are ignored,
 * and any non-null map, even an empty one, leads to no action.
 */
package com.selrelor.secureid.secureid;

import com.selrelor.secureid.secureid.api.AccountSetupApi;

import java.util.HashMap;

final class HomeActivity$13
        implements AccountSetupApi.ResultCallback {
    final HomeActivity activity;

    HomeActivity$13(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void onResultCallback(boolean accountActive,
                                       String guid,
                                       HashMap<String, String> activationMap) {
        if (activationMap == null) {
            HomeActivity.access$3500(this.activity, false);
            HomeActivity.start(this.activity);
        }
    }
}
