/*
 * Replies to a browser's TOTP code request by looking up the OTP account by issuer and account
 * name and pushing its current code, remaining validity and the caller's session token back over
 * FCM.
 */
package com.selrelor.passwordmanager.pluginintegration.handlers;

import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.passwordmanager.model.OtpGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public class TotpCodeResponseSender {

    private static final String LOG_TAG = "g";

    public void send(String fcmToken, String totpSessionToken, String totpIssuerNae, String totpAccountName, FcmPushSender.PushCallback callback) {

        JSONObject json = new JSONObject();

        try {
            json.put("type_of_notification", "TOTP_CODE_RESPONSE");
            json.put("fcmToken", PasswordManagerCore.getInstance().getBrowserPluginIntegrationMgr().getClientFcmToken());

            OtpAccount otpEntry = PasswordManagerCore.getInstance().getTotpMgr().getOTPEntry(totpIssuerNae, totpAccountName);

            if (otpEntry == null) {
                // With no matching account nothing is pushed and the callback is not called.
                return;
            }

            String otpCode = otpEntry.getCurrentOtp();
            // When the account has no current code, one is produced by calling returnOtp on the
            // same object through OtpGenerator.
            if (otpCode == null) {
                otpCode = ((OtpGenerator) (Object) otpEntry).returnOtp();
            }

            json.put("Message", "Current TOTP Code");
            json.put("TOTP_CODE", otpCode);
            json.put("TOTP_ISSUER_NAME", totpIssuerNae);
            json.put("TOTP_VALID_TIME", otpEntry.getRemainingTimeInSec());
            // The session token is echoed back as received; it is not parsed or checked here.
            json.put("TOTP_SESSION_TOKEN", totpSessionToken);

            new FcmPushSender().push(json, fcmToken, callback);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
