/*
 * Receives the OTP account chosen from the list adapter's rows.
 */
package com.selrelor.passwordmanager.credentialedit;

import com.selrelor.passwordmanager.model.OtpAccount;

public interface TotpSelectListener {
    public void onTotpSelected(OtpAccount item);
}
