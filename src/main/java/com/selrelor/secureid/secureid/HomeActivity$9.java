/*
 * Receives the trial validation result for HomeActivity: success shows the connected state and
 * failure the error state. Success with response code 0 and error type GUEST_GRACE_EXPIRED also
 * shows a trial period alert whose dismissal moves the user to account setup.
 */
package com.selrelor.secureid.secureid;

import android.text.TextUtils;

import com.daab.secureid.R;
import com.selrelor.andorid.util.AlertDialogs;
import com.selrelor.secureid.secureid.api.TrialValidatePresenter;

final class HomeActivity$9
        implements TrialValidatePresenter.TrialValidateCallback {
    final HomeActivity homeActivity;

    HomeActivity$9(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final void onResultCallback(boolean isValidationSuccess, int responseCode, String errorCodeType) {
        if (isValidationSuccess) {
            this.homeActivity.showConnectionSuccessState();
            // Both conditions must hold; TextUtils.equals returns false for a null errorCodeType
            // rather than throwing.
            if (responseCode == 0 && TextUtils.equals(errorCodeType, "GUEST_GRACE_EXPIRED")) {
                AlertDialogs.showAlert(this.homeActivity.getResources().getString(R.string.trial_period_dialogue_title), this.homeActivity.getResources().getString(R.string.trial_period_dialogue_message), this.homeActivity, false, new HomeActivity$9$1(this));
            }
        } else {
            this.homeActivity.showConnectionErrorState();
        }
    }
}
