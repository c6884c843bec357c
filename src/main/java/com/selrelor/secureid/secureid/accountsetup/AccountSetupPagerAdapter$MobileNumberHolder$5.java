package com.selrelor.secureid.secureid.accountsetup;

import com.selrelor.secureid.app.AccountInfo;
import com.selrelor.secureid.app.AppController;

/**
 * On success, shows "+", the fetched value and the national number. For example, 44 and 7700900123
 * give "+447700900123". The field is locked in both cases, and failure also switches the holder to
 * fallback mode.
 */
final class AccountSetupPagerAdapter$MobileNumberHolder$5 implements AppController.ValueCallback {
    final AccountSetupPagerAdapter.MobileNumberHolder this$0;
    final AccountInfo val$accountInfo;

    AccountSetupPagerAdapter$MobileNumberHolder$5(AccountSetupPagerAdapter.MobileNumberHolder this$0, AccountInfo accountInfo) {
        this.this$0 = this$0;
        this.val$accountInfo = accountInfo;
    }

    @Override
    public final void onValueFetched(boolean success, Object data) {
        if (success) {
            String mobileNumber = "+" + data + this.val$accountInfo.getmNationalNo();
            this.this$0.mobileNoView.setText(mobileNumber);
            this.this$0.mobileNoView.setEnabled(false);
        } else {
            this.this$0.setFallbackMode(false);
            this.this$0.mobileNoView.setEnabled(false);
        }

    }
}
