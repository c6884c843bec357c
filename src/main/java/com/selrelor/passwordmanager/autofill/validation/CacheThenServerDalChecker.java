/*
 * Answers a link check from local data first and goes to the server only when the local check
 * fails. A local success is passed straight to the caller whether linked is true or false, so a
 * definite local negative never reaches the server. A local failure starts a ServerDalChecker,
 * whose success or failure is relayed unchanged to the original callback.
 */
package com.selrelor.passwordmanager.autofill.validation;

import com.selrelor.logging.Logger;

public class CacheThenServerDalChecker implements DalChecker {
    static final String TAG = "c";

    @Override
    public void checkValid(DalRequest dalRequest, DalCheckCallback dalCheckCallback) {
        DalChecker localCacheDalChecker = new LocalDalChecker();
        localCacheDalChecker.checkValid(dalRequest, new DalCheckCallback() {
            @Override
            public void onDalCheckSuccess(boolean linked, DalRequest dalRequest) {
                Logger.d(TAG, "localCacheDalChecker onDalCheckSuccess linked: " + linked);
                dalCheckCallback.onDalCheckSuccess(linked, dalRequest);
            }

            @Override
            public void onDalCheckFailure(Exception e, DalRequest dalRequest) {
                Logger.e(TAG, "localCacheDalChecker onDalCheckFailure e: " + e.getLocalizedMessage());
                // verify from server
                Logger.d(TAG, "checkWithServer");
                // LocalDalChecker reports failure when it has no stored information for the
                // request or hits an exception, so either case triggers this server round trip.
                DalChecker dalChecker = new ServerDalChecker();
                dalChecker.checkValid(dalRequest, new DalCheckCallback() {
                    @Override
                    public void onDalCheckSuccess(boolean linked, DalRequest dalRequest) {
                        Logger.d(TAG, "dalCheckPresenter onDalCheckSuccess linked: " + linked);
                        dalCheckCallback.onDalCheckSuccess(linked, dalRequest);
                    }

                    @Override
                    public void onDalCheckFailure(Exception e, DalRequest dalRequest) {
                        Logger.e(TAG, "dalCheckPresenter onDalCheckFailure e: " + e);
                        dalCheckCallback.onDalCheckFailure(e, dalRequest);
                    }
                });
            }
        });
    }
}
