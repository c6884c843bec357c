/*
 * Handles push messages from browsers paired with this device. handleQRResult pairs a browser from
 * a scanned QR payload and stores it. handleAuthRequestPush and handleTOTPCodeRequestPush build a
 * Bundle tagged with an "authenticate_for" value and pass it to the configured authenticator, and
 * onUserAuthenticated reads that tag to send back either credentials or a TOTP code. Other
 * handlers forward verify, add and dismiss pushes, and a revocation push deletes the stored
 * device. Paired devices are found by their browser FCM token, and in the auth and TOTP flows an
 * unknown token ends the request without a reply.
 */
package com.selrelor.passwordmanager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.binding.QrScanListener;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.model.UserCredential;
import com.selrelor.passwordmanager.pluginintegration.contracts.PairedDeviceInfo;
import com.selrelor.passwordmanager.pluginintegration.contracts.PairedDevicesRepository;
import com.selrelor.passwordmanager.pluginintegration.handlers.CredentialsResponseSender;
import com.selrelor.passwordmanager.pluginintegration.handlers.PairingHandler;
import com.selrelor.passwordmanager.pluginintegration.handlers.SessionTokenHelper;
import com.selrelor.passwordmanager.pluginintegration.handlers.TotpCodeResponseSender;
import com.selrelor.passwordmanager.pluginintegration.handlers.TotpSessionInfo;
import com.selrelor.passwordmanager.pluginintegration.handlers.UserCredentialsHandler;
import com.selrelor.passwordmanager.pluginintegration.handlers.VerifyCredentialsResponder;
import com.selrelor.passwordmanager.pluginintegration.handlers.FcmPushSender.PushCallback;
import com.selrelor.passwordmanager.pluginintegration.paireddevices.PairedDeviceRecord;
import com.selrelor.passwordmanager.pluginintegration.paireddevices.PairedDevicesListActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHandler {

    private static final String TAG = "pswd_mgr:  " + PushHandler.class.getSimpleName();
    private static PushHandler instance;
    private PairedDevicesRepository pairedDevicesDao;
    private AppConfig config;

    private PushHandler() {
        pairedDevicesDao = PasswordManagerCore.getInstance().getPairedDevicesDao();
        config = PasswordManagerCore.getInstance().getConfig();
    }

    public static PushHandler getInstance() {
        if (instance == null) {
            instance = new PushHandler();
        }
        return instance;
    }

    public String getClientFcmToken() {
        return PasswordManagerCore.getInstance().getConfig().contentProvider.getFcm();
    }

    public String getDeviceName() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        // Uses the Bluetooth adapter's name as the device name, or an empty string on devices
        // without Bluetooth.
        return defaultAdapter == null ? "" : defaultAdapter.getName();
    }

    /**
     * Does nothing for a null credential, or when the browser token no longer maps to a paired
     * device. Otherwise every push entry is copied in as a string, so null values become "null". A
     * push key with the same name replaces "authenticate_for" or "short_description", which are
     * set before the loop; the keys put after the loop override the push values.
     */
    private void sendAuthRequest(HashMap<String, Object> pushData, UserCredential credential, Context mContext) {

        Bundle bundle = new Bundle();
        if (credential != null) {
            String browserToken = (String) pushData.get("browser_fcm_token");
            PairedDeviceInfo pairedDevice = getPairedDevicesDao().getPairedDeviceFromToken(browserToken);

            // For some reason device is unpaired
            if (pairedDevice == null) return;

            bundle.putString("authenticate_for", "authenticate_for_auth_request");
            // The app name is wrapped in <b> tags, so this description carries HTML markup.
            bundle.putString("short_description", "Do you want to authenticate <b>" + (credential != null ? credential.getAppDetailsEntity().getAppName() : "") + "</b>" + " ?");
            String pswdMgrAppName = (String) pushData.get("WebsiteName");

            for (Map.Entry<String, Object> entry : pushData.entrySet()) {
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }

            bundle.putString("Action", "Send");
            bundle.putString("type_of_inAppService", "PASSWORD_MANAGER_REMOTE");
            bundle.putString("PasswordManagerAppName", pswdMgrAppName);
            bundle.putString("merchant_name", "Password Manager Remote");
            // Formatted as browser name, version, then operating system in parentheses, such as
            // "Browser 12 (OS)".
            bundle.putString("browser_info", pairedDevice.getBrowserName() + " " + pairedDevice.getBrowserVersion() + " (" + pairedDevice.getOperatingSystem() + ")");
            PasswordManagerCore.getInstance().getConfig().authenticator.authenticate(null, mContext, -1, bundle, "Password Manager Remote", pswdMgrAppName, false);
        }
    }

    /**
     * Dispatches on the "authenticate_for" tag that sendAuthRequest and handleTOTPCodeRequestPush
     * put in their bundles. A credential request is answered whether or not authentication
     * succeeded, and the result is passed along. A TOTP resend happens only on success. Any other
     * tag, or a failed resend, does nothing.
     */
    public void onUserAuthenticated(Bundle data, boolean isAuthSuccess, PushCallback callback) {
        String authenticateFor = data.getString("authenticate_for");
        if (TextUtils.equals(authenticateFor, "authenticate_for_auth_request"))
            new CredentialsResponseSender().send(data, isAuthSuccess, callback);
        else if (TextUtils.equals(authenticateFor, "authenticate_to_resend_totp") && isAuthSuccess) {
            String browserToken = data.getString("browser_fcm_token");
            String issuerName = data.getString("TOTP_ISSUER_NAME");
            String accountName = data.getString("TOTP_ACCOUNT_NAME");
            // A new session token is created from the issuer and account and sent along with the
            // code.
            String sessionToken = SessionTokenHelper.getInstance().createToken(issuerName, accountName);
            TotpCodeResponseSender responseSender = new TotpCodeResponseSender();
            responseSender.send(browserToken, sessionToken, issuerName, accountName, callback);
        }
    }

    /**
     * The QR payload must be JSON with all four keys. A missing key throws JSONException, which is
     * printed, and the listener is never called. An empty browser token reports an error. A
     * missing local FCM token asks for a rescan before any pairing is tried.
     */
    public void handleQRResult(final String qrValue, QrScanListener listener) {
        try {
            final String TAG_BROWSER_TOKEN = "browser_fcm_token";
            final String TAG_BROWSER_VERSION = "browser_version";
            final String TAG_OPERATING_SYSTEM = "operating_system";
            final String TAG_BROWSER_NAME = "browser_name";

            final JSONObject jsonObject = new JSONObject(qrValue);
            final String browserToken = jsonObject.getString(TAG_BROWSER_TOKEN);
            final String browserVersion = jsonObject.getString(TAG_BROWSER_VERSION);
            final String operatingSystem = jsonObject.getString(TAG_OPERATING_SYSTEM);
            final String browserName = jsonObject.getString(TAG_BROWSER_NAME);

            if (TextUtils.isEmpty(browserToken)) {
                listener.errorHandlingQR(null, true);
                return;
            }

            // The browser token fills both of the first two constructor arguments.
            final PairedDeviceRecord deviceRecord = new PairedDeviceRecord(
                    browserToken,
                    browserToken,
                    browserVersion,
                    operatingSystem,
                    browserName
            );

            String deviceName = getDeviceName();
            String clientFcmToken = getClientFcmToken();

            if (TextUtils.isEmpty(clientFcmToken)) {
                listener.reScan();
                return;
            }

            PairingHandler pairingHandler = new PairingHandler();
            // Pairing reports back asynchronously. The device is saved before
            // qrHandledSuccessfully, so the listener can already find it, and a failed pairing
            // asks for a rescan.
            pairingHandler.pairDevice(clientFcmToken, deviceName, deviceRecord, isPairingSuccess -> {
                if (isPairingSuccess) {
                    getPairedDevicesDao().addDevice(deviceRecord);
                    listener.qrHandledSuccessfully(null);
                } else {
                    listener.reScan();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void handleVerifyCredentialsPush(HashMap<String, Object> pushData) {
        VerifyCredentialsResponder verifyCredentialsResponder = new VerifyCredentialsResponder();
        verifyCredentialsResponder.acknowledgeVerifyCredentials(pushData);
    }

    public void handleAddCredentialsPush(HashMap<String, Object> pushData) {
        UserCredentialsHandler userCredentialsHandler = new UserCredentialsHandler();
        userCredentialsHandler.addCredentials(pushData);
    }

    public PairedDevicesRepository getPairedDevicesDao() {
        return PasswordManagerCore.getInstance().getPairedDevicesDao();
    }

    public void showPairedDevicesList(Activity activity) {
        PairedDevicesListActivity.startActivity(activity);
    }

    /**
     * Returns false only for a null map or one without "WebsiteURL". Every other path returns
     * true, including an unpaired sender that gets no reply.
     */
    public boolean handleAuthRequestPush(HashMap<String, Object> pushData, Context mContext) {
        if (pushData == null || !pushData.containsKey("WebsiteURL")) return false;

        Logger.d(TAG, "getUserCredentialForCorrespondingPush pushData keys: " + pushData.keySet().toString());
        List<PasswordEntry> allUserCredentials = PasswordManagerCore.getInstance().getUserCredentialsDao().getAllUserCredentials();
        String websiteUrl = (String) pushData.get("WebsiteURL");
        UserCredential userCredential = null;

        if (allUserCredentials != null && !allUserCredentials.isEmpty() && websiteUrl != null) {
            for (PasswordEntry passwordEntry : allUserCredentials) {
                // The first stored credential whose app URL shares the push URL's domain wins, in
                // the order the DAO returns them. It must be a UserCredential for the cast.
                if (PasswordManagerCore.getInstance().getPasswordCredentialsManager().checkPushDataUrlExistOrNot(websiteUrl, passwordEntry.getAppDetailsEntity().getAppUrl())) {
                    userCredential = (UserCredential) passwordEntry;
                    break;
                }
            }
        }

        if (userCredential != null) {
            sendAuthRequest(pushData, userCredential, mContext);
        } else {
            String browserToken = (String) pushData.get("browser_fcm_token");
            PairedDeviceInfo pairedDevice = getPairedDevicesDao().getPairedDeviceFromToken(browserToken);

            // Device is not paired, so just ignore push
            if (pairedDevice == null) return true;

            // With no matching credential, a paired browser is told that none is available.
            CredentialsResponseSender responseSender = new CredentialsResponseSender();
            responseSender.sendCredentialsNotAvailable(browserToken);
        }

        return true;
    }

    /**
     * Forwards the push's "WebsiteName" value to the content provider's dismissPinScreen.
     */
    public void handleDismissPinScreen(HashMap<String, Object> pushData) {
        String borserToken = (String) pushData.get("WebsiteName");
        PasswordManagerCore.getInstance().getConfig().getContentProvider().dismissPinScreen(borserToken);
    }

    public void handleTOTPCodeRequestPush(HashMap<String, Object> pushData) {
        String browserToken = (String) pushData.get("browser_fcm_token");
        String sessionToken = (String) pushData.get("TOTP_SESSION_TOKEN");
        // A null parse result means the token could not be read, so an error is logged and nothing
        // is sent.
        TotpSessionInfo sessionInfo = SessionTokenHelper.getInstance().parseToken(sessionToken);
        if (sessionInfo != null) {
            String issuerName = sessionInfo.getTotpIssuerName();
            String accountName = sessionInfo.getTotpAccountName();
            // An expired or wrongly signed token makes the user authenticate again. The bundle has
            // the same layout as a credential request but is tagged "authenticate_to_resend_totp",
            // which onUserAuthenticated handles. A valid token gets its code at once, with no
            // callback.
            if (sessionInfo.getIsSessionExpired() || !sessionInfo.isValidSignature()) {
                Bundle bundle = new Bundle();
                bundle.putString("authenticate_for", "authenticate_to_resend_totp");
                bundle.putString("TOTP_ACCOUNT_NAME", accountName);
                bundle.putString("TOTP_ISSUER_NAME", issuerName);
                bundle.putString("browser_fcm_token", browserToken);
                bundle.putString("short_description", "Do you want to authenticate <b>" + issuerName + "</b>" + " ?");
                bundle.putString("Action", "Re-Send");
                bundle.putString("type_of_inAppService", "PASSWORD_MANAGER_REMOTE");
                bundle.putString("PasswordManagerAppName", issuerName + " " + accountName);
                bundle.putString("merchant_name", "Password Manager Remote");
                PairedDeviceInfo pairedDevice = getPairedDevicesDao().getPairedDeviceFromToken(browserToken);
                // Device is not paired, so just ignore push
                if (pairedDevice == null) return;
                bundle.putString("browser_info", pairedDevice.getBrowserName() + " " + pairedDevice.getBrowserVersion() + " (" + pairedDevice.getOperatingSystem() + ")");
                // The issuer name goes where sendAuthRequest passes the website name.
                PasswordManagerCore.getInstance().getConfig().authenticator.authenticate(null, PasswordManagerCore.getInstance().getApplication(), -1, bundle, "Password Manager Remote", issuerName, false);
            } else {
                TotpCodeResponseSender responseSender = new TotpCodeResponseSender();
                responseSender.send(browserToken, sessionToken, issuerName, accountName, null);
            }
        } else {
            Logger.e(TAG, "token can not be trusted");
        }
    }

    public void handleDeviceRevokedPush(HashMap<String, Object> pushData) {
        // String.valueOf turns a missing token into the text "null". The current device snapshot
        // may be null, and only the first device with a matching token is deleted.
        String browserToken = String.valueOf(pushData.get("browser_fcm_token"));
        List<PairedDeviceInfo> devices = getPairedDevicesDao().getAllPairedDevices().getValue();
        if (devices != null && !devices.isEmpty()) {
            for (PairedDeviceInfo device : devices) {
                if (TextUtils.equals(browserToken, device.getBrowserFcmToken())) {
                    getPairedDevicesDao().deleteDevice(device);
                    break;
                }
            }
        }
    }
}
