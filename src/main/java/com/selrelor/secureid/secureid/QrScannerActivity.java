/*
 * Scans QR codes and routes each decoded string by its content. Strings containing otpauth, or
 * browser pairing fields, go to the password manager API, and browser pairing first passes a PIN
 * gate. Any other string is decrypted with TextCipher and then handled by its keys: Mac pairing
 * through a background service and broadcasts, account setup through a member-details request, or
 * a merchant request lookup that is replayed as a push message. The progress indicator and the
 * cameraPreviewEnabled gate always change together through setupCameraSource, and retryCount caps
 * how often a failed scan restarts the camera. Mac pairing arms a 30 second timer and registers a
 * receiver, and whichever of connection, failure or timeout comes first tears both down.
 */
package com.selrelor.secureid.secureid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.AlertDialogs;
import com.selrelor.andorid.util.NetworkUtils;
import com.selrelor.andorid.util.PermissionUtils;
import com.selrelor.app.AppExtraKeys;
import com.selrelor.app.AppUtils;
import com.selrelor.app.MacInfo;
import com.selrelor.giqrscanner.barcode.BarcodeCaptureActivity;
import com.selrelor.passwordmanager.binding.LoadingIndicator;
import com.selrelor.passwordmanager.binding.QrScanListener;
import com.selrelor.sync.util.TextCipher;
import com.selrelor.passwordmanager.util.ViewUtils;
import com.selrelor.secureid.app.AccountInfo;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.EnterPinActivity;
import com.selrelor.secureid.maclock.MacLockManager;
import com.selrelor.secureid.maclock.MacInfoRepository;
import com.selrelor.secureid.secureid.api.SearchRequester;
import com.selrelor.secureid.secureid.api.UserCredentialsPresenter;
import com.selrelor.secureid.settings.SettingsPrefs;
import com.selrelor.secureid.util.ExtrasUtil;
import com.selrelor.secureid.util.LocationFetcher;
import com.selrelor.secureid.util.ToastUtils;
import com.selrelor.sync.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the barcode capture screen by supplying its own layout, the camera preview gate and the
 * handling of each detected code.
 */
public class QrScannerActivity extends BarcodeCaptureActivity {

    private RelativeLayout cancelButtonContainer;
    private RelativeLayout flashButtonContainer;
    private RelativeLayout linkContainer;
    private RelativeLayout restoreTotpContainer;
    private TextView titleView;
    private TextView enterTotpKeyView;
    private TextView restoreTotpView;
    private TextView downloadMacAppView;
    /**
     * Created in onCreate. Every path through setupCameraSource relies on it existing, so no scan
     * handling may run before onCreate.
     */
    private LoadingIndicator progressDialog;

    /**
     * Non-null only while a pairing timeout is pending. cancelConnectionTimeout removes its
     * callbacks and clears it back to null.
     */
    private Handler timeoutHandler;
    /**
     * Set when a Mac pairing payload is parsed. The timeout handler sends a clear-data command for
     * it, and the receiver compares broadcast identifiers against it.
     */
    private MacInfo macInfo;
    /**
     * Request code for the PIN screen launched from processQrContent. onActivityResult matches it
     * to resume handling the scanned string.
     */
    private int pinRequestCode = 1;

    private static final String logTag = "mlt:" + QrScannerActivity.class.getSimpleName();

    public static final String INTENT_BUNDLE_KEY_QR_SCANNED_DEVICE_NAME = "INTENT_BUNDLE_KEY_QR_SCANNED_DEVICE_NAME";
    public static final String INTENT_BUNDLE_KEY_QR_SCANNED_RANDOM_VALUE = "INTENT_BUNDLE_KEY_QR_SCANNED_RANDOM_VALUE";

    /**
     * Carries no launchedFor extra, so the Mac download link, the TOTP title and the TOTP rows all
     * stay hidden, and no result is expected.
     */
    public static void startActivity(Activity caller) {
        caller.startActivity(new Intent(caller, QrScannerActivity.class));
    }

    /**
     * Mac lock mode takes precedence when both flags are true, and neither flag gives an empty
     * launchedFor. With a fragment, the result for request code 5 goes to that fragment instead of
     * the activity.
     */
    public static void startActivity(Activity caller, Fragment fragment, boolean launchedForMaclock, boolean launchedForTotp) {
        Intent intent = new Intent(caller, QrScannerActivity.class);
        intent.putExtra("launchedFor", launchedForMaclock ? "isForMaclock" : launchedForTotp ? "isForTotp" : "");
        if (fragment != null) {
            fragment.startActivityForResult(intent, 5);
        } else {
            caller.startActivityForResult(intent, 5);
        }
    }

    /**
     * Always opens in TOTP mode, and the result is returned under the caller's own request code.
     */
    public static void startActivityForResult(Activity caller, int requestCode) {
        Intent intent = new Intent(caller, QrScannerActivity.class);
        intent.putExtra("launchedFor", "isForTotp");
        caller.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getCustomLayoutResID() {
        return R.layout.qr_scanner_activity_layout;
    }

    /**
     * Couples the progress indicator to the preview gate. For example, setupCameraSource(true)
     * shows the indicator and sets cameraPreviewEnabled to false, so shouldStartCameraPreview
     * returns false until a later call passes false.
     */
    private void setupCameraSource(boolean showProgress) {
        if (showProgress) {
            progressDialog.show();
        } else {
            progressDialog.hide();
        }

        cameraPreviewEnabled = !showProgress;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra yields null, so both flags are false and the plain scanning screen is
        // shown.
        String launchedFor = getIntent().getStringExtra("launchedFor");
        boolean launchedForMaclock = TextUtils.equals(launchedFor, "isForMaclock");
        boolean launchedForTotp = TextUtils.equals(launchedFor, "isForTotp");

        cancelButtonContainer = ViewUtils.findRelativeLayout(this, R.id.cancel_button_container);
        ViewUtils.setOnClickListener(cancelButtonContainer, closeClickListener);

        flashButtonContainer = ViewUtils.findRelativeLayout(this, R.id.flash_button_container);
        ViewUtils.setOnClickListener(flashButtonContainer, flashClickListener);

        linkContainer = ViewUtils.findRelativeLayout(this, R.id.linkcontainer);
        downloadMacAppView = ViewUtils.findTextView(this, R.id.tvDownloadMAcLockApp);
        linkContainer.setOnClickListener(downloadMacAppListener);
        // The Mac app download link appears only when the screen was opened for Mac lock pairing.
        linkContainer.setVisibility(launchedForMaclock ? View.VISIBLE : View.GONE);

        // Must be created before any detected code reaches handleResult, because every handling
        // path shows or hides it.
        progressDialog = new LoadingIndicator(this);

        titleView = ViewUtils.findTextView(this, R.id.tvQrScreenTitle);
        if (launchedForTotp) {
            ViewUtils.setText(titleView, R.string.totp_qr_heading);
        }

        if (titleView != null)
            titleView.setTextSize(20);

        enterTotpKeyView = ViewUtils.findTextView(this, R.id.tv_enter_totp_secret_key);

        if (enterTotpKeyView != null)
            enterTotpKeyView.setVisibility(launchedForTotp ? View.VISIBLE : View.GONE);

        ViewUtils.setOnClickListener(enterTotpKeyView, enterTotpKeyListener);

        restoreTotpContainer = ViewUtils.findRelativeLayout(this, R.id.rl_restore_totp);

        // Outside TOTP mode the restore row is INVISIBLE rather than GONE, so it still takes up
        // its space in the layout.
        if (restoreTotpContainer != null)
            restoreTotpContainer.setVisibility(launchedForTotp ? View.VISIBLE : View.INVISIBLE);

        restoreTotpView = ViewUtils.findTextView(this, R.id.tv_restore_totp);
        ViewUtils.setOnClickListener(restoreTotpView, restoreTotpListener);
    }

    @Override
    public boolean onDetectedQrCode(String scannedString) {
        Logger.d(logTag, "scannedString received");
        handleResult(scannedString);
        return true;
    }

    /**
     * Finishes without calling setResult, so a caller that started this screen for a result
     * receives RESULT_CANCELED.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener flashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleFlash();
            // mUseFlash is read after toggleFlash has run, so the toast reports the state the
            // flash was just switched to.
            ToastUtils.shortToast("flash " + (mUseFlash ? "ON" : "OFF"));
        }
    };

    private View.OnClickListener downloadMacAppListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            HomeActivity.shareMacApp(QrScannerActivity.this);
        }
    };

    private View.OnClickListener enterTotpKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns RESULT_OK with only the action extra and no scan result, leaving the caller
            // to open manual key entry.
            Intent intent = new Intent();
            intent.putExtra("action_to_be_performed", "enter_totp_secret_key");
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private View.OnClickListener restoreTotpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("action_to_be_performed", "restore_totp_from_google_drive");
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Counts camera restarts after unusable scans. It is reset once a string decrypts and again
     * when the cap of 10 is reached.
     */
    private int retryCount = 0;

    /**
     * Dispatches on plain substring checks in a fixed order: otpauth first, then browser pairing,
     * then decryption. The decrypted text is then matched against the Mac keys, then id_user, with
     * merchant handling as the fallback. Any exception in this chain ends in retryScan.
     */
    public void handleResult(String scannedstring) {
        try {
            // Skips empty strings and 8-character strings that parse to a positive integer. For
            // example, "12345678" is retried and "00000000" is processed. An 8-character string
            // that does not parse, such as "abcdefgh", throws here and is retried by the outer
            // catch.
            if (!TextUtils.isEmpty(scannedstring) && (scannedstring.length() != 8 || !(Integer.valueOf(scannedstring) > 0))) {
                // The progress indicator stays up until qrResultCallback reports back through one
                // of its three methods.
                if (scannedstring.contains("otpauth")) {
                    setupCameraSource(true);
                    AppController.getInstance().getPasswordManagerAPI().handleQRResult(scannedstring, qrResultCallback);
                } else if (scannedstring.contains("browser_version") && scannedstring.contains("browser_name")) {
                    processQrContent(scannedstring);
                } else {
                    // Every remaining string is taken to be encrypted. If decryption throws,
                    // control goes to the outer catch and the scan is retried.
                    String text = TextCipher.decryptText(scannedstring);
                    Logger.d(logTag, "decrypted result received");
                    // A string that decrypts counts as a readable scan, so the retry budget starts
                    // again from zero.
                    retryCount = 0;

                    // Matching is by substring, so any decrypted text containing "ID" anywhere
                    // goes to Mac pairing, even if it also contains id_user.
                    if (text.contains("identifier") || text.contains("ID")) {
                        if (!TextUtils.isEmpty(text)) {
                            // The service is started before the receiver is registered and before
                            // initNewConnection, so the connection request has a running service
                            // to handle it.
                            MacLockManager.getInstance().getMacLockMainServiceApi().startService(this, false);

                            // The flag prevents a second registration when several scans reach
                            // this branch while the screen stays open.
                            if (!receiverRegistered) {
                                IntentFilter filter = new IntentFilter();
                                filter.addAction("com.daab.secureid.CMD_PROVIDER_AVAILABILITY_CHANGED");
                                filter.addAction("com.daab.secureid.CMD_DEVICE_CONNECTION_STATE_CHANGED");
                                filter.addAction("com.daab.secureid.CMD_SERVICE_STATE_CHANGED");
                                filter.addAction("com.daab.secureid.CMD_ON_COMMAND_SENT");
                                filter.addAction("com.daab.secureid.CMD_ON_COMMAND_RECEIVED");

                                // From Android 13 onward the receiver is registered with
                                // RECEIVER_NOT_EXPORTED, so only broadcasts sent from this app
                                // reach it.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    registerReceiver(macBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                                } else {
                                    registerReceiver(macBroadcastReceiver, filter);
                                }
                                receiverRegistered = true;
                            }

                            // Without a name key the whole decrypted text is used as the device name
                            String name = text;
                            String identifier = "";
                            String randomValue = "";
                            String versionNo = "";
                            boolean isBleSupportedOnMac = true;
                            // Each field has a long key and a short key (Name/N, RandomValue/RV,
                            // identifier/ID, versionNo/V, isBleSupportedOnMac/BLE). The long key
                            // wins when both are present.
                            try {
                                JSONObject json = new JSONObject(text);
                                if (json.has("Name")) {
                                    name = json.getString("Name");
                                } else if (json.has("N")) {
                                    name = json.getString("N");
                                }

                                if (json.has("RandomValue")) {
                                    randomValue = json.getString("RandomValue");
                                } else if (json.has("RV")) {
                                    randomValue = json.getString("RV");
                                }

                                if (json.has("identifier")) {
                                    identifier = json.getString("identifier");
                                } else if (json.has("ID")) {
                                    identifier = json.getString("ID");
                                }

                                if (json.has("versionNo")) {
                                    versionNo = json.getString("versionNo");
                                } else if (json.has("V")) {
                                    versionNo = json.getString("V");
                                }

                                if (json.has("isBleSupportedOnMac")) {
                                    isBleSupportedOnMac = json.getBoolean("isBleSupportedOnMac");
                                } else if (json.has("BLE")) {
                                    isBleSupportedOnMac = json.getBoolean("BLE");
                                }

                                macInfo = new MacInfo(identifier, name, randomValue, versionNo, isBleSupportedOnMac);

                                Logger.d(logTag, " scanned device name - " + name);

                                boolean isMacIdExisting = MacInfoRepository.isMacIdAlreadyExisting(this, identifier);
                                Logger.d(logTag, "isMacIdExisting: " + isMacIdExisting);

                                // A Mac identifier that is already stored ends the screen without
                                // starting a connection.
                                if (isMacIdExisting) {
                                    ToastUtils.shortToast(R.string.mac_already_existing);

                                    finish();
                                } else {
                                    // The timeout is armed and the preview stopped before
                                    // initNewConnection. A connection that never answers therefore
                                    // still reaches handleMacConnectionTimeOut after 30 seconds.
                                    setupCameraSource(true);

                                    startConnectionTimeout();

                                    stopCameraPreview();

                                    MacLockManager.getInstance().getMacLockMainServiceApi().initNewConnection(this, identifier, name, randomValue, versionNo, isBleSupportedOnMac);
                                }
                            } catch (JSONException ex) {
                                // Any field read before the failure is kept. When the text is not
                                // JSON at all, the name is the whole decrypted text, the other
                                // fields are empty and BLE is passed as true.
                                ex.printStackTrace();
                                macInfo = new MacInfo(identifier, name, randomValue, versionNo, true);

                                Logger.d(logTag, " scanned device name - " + name);

                                boolean isMacIdExisting = MacInfoRepository.isMacIdAlreadyExisting(this, identifier);
                                Logger.d(logTag, "isMacIdExisting: " + isMacIdExisting);

                                if (isMacIdExisting) {
                                    ToastUtils.shortToast(R.string.mac_already_existing);

                                    finish();
                                } else {
                                    setupCameraSource(true);

                                    startConnectionTimeout();

                                    stopCameraPreview();

                                    MacLockManager.getInstance().getMacLockMainServiceApi().initNewConnection(this, identifier, name, randomValue, versionNo, true);
                                }
                            }
                        } else {
                            ToastUtils.shortToast("Invalid QR");

                            super.startCameraSource();
                        }
                    } else if (text.contains("id_user")) {
                        if (!TextUtils.isEmpty(text)) {
                            String baseUrl = "";
                            String url = "";
                            String idUser = "";
                            boolean shouldBypassActivationCode = false;

                            try {
                                JSONObject json = new JSONObject(text);

                                if (json.has("SERVER_BASE_URL")) {
                                    baseUrl = json.getString("SERVER_BASE_URL");
                                }

                                if (json.has("SSL_PORT")) {
                                    json.getString("SSL_PORT");
                                }

                                if (json.has("APPEND_URL")) {
                                    url = json.getString("APPEND_URL");
                                }

                                if (json.has("id_user")) {
                                    idUser = json.getString("id_user");
                                }

                                if (json.has("force_invite_code_activation")) {
                                    shouldBypassActivationCode = json.getBoolean("force_invite_code_activation");
                                }

                                String port = "";
                                if (json.has("SERVER_PORT_HTTP")) {
                                    port = json.getString("SERVER_PORT_HTTP");
                                }

                                // The base URL, a colon, the port and the append path are joined.
                                // For example, base B, port P and path A give "B:PA", and
                                // fetchUserCredentials then adds members/details.
                                fetchUserCredentials(idUser, (baseUrl + ":" + port + url), shouldBypassActivationCode);
                            } catch (JSONException ex) {
                                ex.printStackTrace();

                                // Uses whatever was read before the parse failed, without the
                                // port. With unparsable text this becomes just ":".
                                fetchUserCredentials(idUser, (baseUrl + ":" + url), shouldBypassActivationCode);
                            }

                        } else {
                            Logger.d(logTag, "Invalid QR Code - Empty content");

                            showInvalidQrAndExit();
                        }
                    } else {
                        // Any other decrypted text is treated as a merchant request carrying a
                        // merchantId and a token.
                        if (!TextUtils.isEmpty(text)) {
                            String merchantID = "";
                            String token = "";
                            try {
                                JSONObject json = new JSONObject(text);

                                if (json.has("merchantId")) {
                                    merchantID = json.getString("merchantId");
                                }

                                if (json.has("token")) {
                                    token = json.getString("token");
                                }

                                // The token is masked in the log, which shows only whether one was
                                // present.
                                Logger.d(logTag, " merchantID - " + merchantID + " token - " + (TextUtils.isEmpty(token) ? "" : "***"));

                                // Needs both values and a merchant already configured on this
                                // device. Otherwise the screen shows the invalid QR message and
                                // closes.
                                if (!TextUtils.isEmpty(merchantID) && !TextUtils.isEmpty(token) && MerchantPrefs.isThisMerchantSetupOnDevice(merchantID)) {
                                    handleMerchantQr(merchantID, token);
                                } else {
                                    Logger.d(logTag, "Invalid QR Code - merchant is not setup");
                                    showInvalidQrAndExit();
                                }
                            } catch (JSONException ex) {
                                // With text that is not JSON, both values stay empty, so this path
                                // always ends in the invalid QR exit.
                                ex.printStackTrace();

                                Logger.d(logTag, " merchantID - " + merchantID + " token - " + (TextUtils.isEmpty(token) ? "" : "***"));

                                if (!TextUtils.isEmpty(merchantID) && !TextUtils.isEmpty(token) && MerchantPrefs.isThisMerchantSetupOnDevice(merchantID)) {
                                    handleMerchantQr(merchantID, token);
                                } else {
                                    Logger.d(logTag, "Invalid QR Code - merchant is not setup");
                                    showInvalidQrAndExit();
                                }
                            }
                        } else {
                            Logger.d(logTag, "Invalid QR Code - Empty content");

                            showInvalidQrAndExit();
                        }
                    }
                }
            } else {
                // Empty content and positive 8-digit numbers are not handled. The camera is
                // restarted through retryScan, which counts against the cap.
                Logger.e(logTag, "found empty or 8 digit integer in qr content this is a bug in zxing library " + scannedstring);
                retryScan();
            }
        } catch (Exception e) {
            e.printStackTrace();
            retryScan();
        }
    }

    /**
     * Allows 10 restarts. retryCount goes from 0 to 10 over ten calls, and the eleventh call finds
     * 10, resets the count and closes the screen with the invalid QR toast.
     */
    private void retryScan() {
        if (retryCount < 10) {
            retryCount = retryCount + 1;
            Logger.e(logTag, "retrying - count - " + retryCount);
            startCameraSource();
        } else {
            Logger.e(logTag, "retry count reached Max exiting qr page");
            retryCount = 0;
            showInvalidQrAndExit();
        }
    }

    private void showInvalidQrAndExit() {
        showInvalidQrToast();
        finish();
    }

    private void showInvalidQrToast() {
        ToastUtils.shortToast(getString(R.string.invalid_qr_code));
    }

    /**
     * Browser pairing requires an app PIN. With none set, the scan is parked in the PIN screen's
     * intent and handled again from onActivityResult once a PIN has been set.
     */
    private void processQrContent(String scannedstring) {
        if (!TextUtils.isEmpty(scannedstring)) {
            if (TextUtils.isEmpty(AppController.getInstance().getSetPin())) {
                Intent pinScreenClass = new Intent(this, EnterPinActivity.class);
                pinScreenClass.putExtra("scanned_qr_string", scannedstring);
                pinScreenClass.setAction("set_pin_for_pswd_mgr_protection");
                // The scanned string travels to the PIN screen and back in the scanned_qr_string
                // extra. This activity keeps no other copy of it.
                startActivityForResult(pinScreenClass, pinRequestCode);
            } else {
                setupCameraSource(true);
                AppController.getInstance().getPasswordManagerAPI().handleQRResult(scannedstring, qrResultCallback);
            }
        } else {
            Logger.d(logTag, "Invalid QR Code - Empty content");

            showInvalidQrAndExit();
        }
    }

    /**
     * The flag keeps unregisterReceiver from being called on a receiver that isn't registered,
     * which would throw IllegalArgumentException. Both onDestroy and onMacConnected call this.
     */
    private void unregisterMacReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(macBroadcastReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onDestroy() {
        unregisterMacReceiver();

        cancelConnectionTimeout();

        // The Mac lock service is kept running only when Mac lock is in use. Otherwise the service
        // started for pairing is stopped here.
        if (!MacLockManager.getInstance().isUsingMacLock()) {
            MacLockManager.getInstance().getMacLockMainServiceApi().stopService(this);
        }

        super.onDestroy();
    }

    /**
     * Cancels any earlier timer first, so only one timeout is pending at a time. It also re-arms
     * the one-shot guard for clear-data failures before posting a 30000 ms delay, which is 30
     * seconds.
     */
    private void startConnectionTimeout() {
        Logger.d(logTag, "setTimeOutForMacConnectionResponse");

        cancelConnectionTimeout();

        clearDataFailureHandled = false;

        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The timeout work shows dialogs and changes views, so it is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleMacConnectionTimeOut();
                    }
                });
            }
        }, 30000L);
    }

    /**
     * Hides progress, asks the Mac to clear its pairing data, and then shows a dialog. When
     * location permission is missing, dismissing the dialog requests it; when it is granted,
     * dismissing the dialog restarts the camera.
     */
    private void handleMacConnectionTimeOut() {
        Logger.d(logTag, "handleMacConnectionTimeOut");

        setupCameraSource(false);

        MacLockManager.getInstance().getMacLockMainServiceApi().sendCommand(QrScannerActivity.this, "command_clear_data", true, macInfo);

        // setupCameraSource(false) has just turned the preview gate on, so it is turned off again
        // to keep the camera paused until the dialog is dismissed.
        cameraPreviewEnabled = false;

        if (!LocationFetcher.grantedPermissionForLocation(QrScannerActivity.this)) {
            AlertDialogs.showAlert("Secure ID", getString(R.string.connection_error_message_location_permission), QrScannerActivity.this, false, new AlertDialogs.OnAlertDismissListener() {
                @Override
                public void onAlertDismissed(String title, String message, Context context) {
                    // Request code 100 is handled in onRequestPermissionsResult, which restarts
                    // the camera whatever the user chose.
                    PermissionUtils.initializeRequestPermissionProcess(QrScannerActivity.this, null, LocationFetcher.permissions[0], 100);
                }
            });
        } else {
            AlertDialogs.showAlert("Secure ID", getString(R.string.mac_response_timeout_message_maclock), QrScannerActivity.this, true, new AlertDialogs.OnAlertDismissListener() {
                @Override
                public void onAlertDismissed(String title, String message, Context context) {
                    cameraPreviewEnabled = true;
                    startCameraSource();
                }
            });
        }

        if (!MacLockManager.getInstance().isUsingMacLock()) {
            MacLockManager.getInstance().getMacLockMainServiceApi().stopService(QrScannerActivity.this);
        }
    }

    /**
     * Passing null to removeCallbacksAndMessages removes every pending post on this handler, not
     * just the timeout runnable.
     */
    private void cancelConnectionTimeout() {
        Logger.d(logTag, "unSetTimeOutForMacConnectionResponse");

        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean macConnected = false;
    /**
     * Guards registerReceiver and unregisterReceiver so each is called only once per registration.
     */
    private boolean receiverRegistered = false;
    /**
     * Stops a loop: the timeout sends command_clear_data, and a failed send calls
     * handleMacConnectionTimeOut, which sends it again. The flag lets only the first failure after
     * each startConnectionTimeout take that path.
     */
    private boolean clearDataFailureHandled = false;

    /**
     * Shared by the otpauth and browser pairing paths. Each method first hides the progress
     * indicator and reopens the preview gate.
     */
    QrScanListener qrResultCallback = new QrScanListener() {
        @Override
        public void qrHandledSuccessfully(String mfaToken) {
            setupCameraSource(false);
            // With an empty token, the screen finishes without setting a result, so the caller
            // receives RESULT_CANCELED.
            if (!TextUtils.isEmpty(mfaToken)) {
                Intent mfalogin = new Intent();
                mfalogin.putExtra("extra_qr_result_id", mfaToken);
                setResult(RESULT_OK, mfalogin);
            }
            finish();
        }

        @Override
        public void errorHandlingQR(String reason, boolean exitScreen) {
            setupCameraSource(false);
            if (TextUtils.isEmpty(reason)) {
                showInvalidQrToast();
            } else {
                ToastUtils.shortToast(reason);
            }
            if (exitScreen) {
                finish();
            }
        }

        @Override
        public void reScan() {
            setupCameraSource(false);
            //Rescan
            retryScan();
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils.onRequestPermissionsResult(this, permissions);

        if (requestCode == 100) {
            if (!LocationFetcher.grantedPermissionForLocation(this)) {
                AlertDialogs.showAlert("Required Permission Denied", "Location permission is required to connect via bluetooth.", QrScannerActivity.this, false, new AlertDialogs.OnAlertDismissListener() {
                    @Override
                    public void onAlertDismissed(String title, String message, Context context) {
                        cameraPreviewEnabled = true;
                        startCameraSource();
                    }
                });
            } else {
                Logger.d(logTag, "Location PERMISSION GRANTED");
                cameraPreviewEnabled = true;
                startCameraSource();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(logTag, "onActivityResult: requestCode: " + requestCode + " ,resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == pinRequestCode) {
            // A cancelled PIN screen, or one that returns no data, leaves the scan unhandled while
            // the screen stays open.
            if (resultCode == RESULT_OK && data != null) {
                String scannedString = data.getStringExtra("scanned_qr_string");
                processQrContent(scannedString);
            }
        } else if (requestCode == PermissionUtils.REQUEST_CODE_PERMISSION_SETTINGS) {
            checkCameraPermission();
        }
    }

    /**
     * Receives the Mac service broadcasts registered in handleResult, and runs only between
     * registration and unregisterMacReceiver.
     */
    private BroadcastReceiver macBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (TextUtils.equals(action, "com.daab.secureid.CMD_PROVIDER_AVAILABILITY_CHANGED")) {
                    // The extra defaults to false when absent, so a broadcast without it is
                    // treated as no provider being available.
                    boolean isInternetAvailable = intent.getBooleanExtra(AppExtraKeys.ExtraKey.IS_PROVIDER_AVAILABLE.toString(), false);
                    if (!isInternetAvailable) {
                        Logger.e(logTag, "Device not connected to internet and bluetooth");

                        setupCameraSource(false);

                        ToastUtils.longToast(R.string.connection_error_message_maclock_2);

                        // QrScannerActivity.super calls the base class's startCameraSource from
                        // inside this anonymous class.
                        QrScannerActivity.super.startCameraSource();
                    }
                } else if (TextUtils.equals(action, "com.daab.secureid.CMD_ON_COMMAND_SENT")) {
                    Bundle bundle = intent.getExtras();

                    final MacInfo macInfo = (MacInfo) bundle.get(AppExtraKeys.ExtraKey.MAC_INFO.toString());

                    // Ignores command results for any Mac other than the one parsed from this
                    // scan.
                    if (TextUtils.equals(macInfo.getMacIdentifier(), QrScannerActivity.this.macInfo.getMacIdentifier())) {
                        String command = intent.getStringExtra(AppExtraKeys.ExtraKey.COMMAND.toString());
                        boolean isCommandSent = intent.getBooleanExtra(AppExtraKeys.ExtraKey.IS_COMMAND_SENT.toString(), false);

                        if (TextUtils.equals(command, "command_connect")) {
                            if (isCommandSent) {
                                Logger.d(logTag, "onCommandSent connect sent");
                            } else {
                                Logger.e(logTag, "onCommandSent connect not sent");

                                // For error code -444, the timeout handling runs at once only when
                                // the device has no network. When the device is online, the 30
                                // second timer keeps running. Any other code stops the timer and
                                // shows a generic error.
                                int errorCode = (int) intent.getExtras().get(AppExtraKeys.ExtraKey.ERROR_CODE.toString());
                                if (errorCode == -444) {
                                    if (!NetworkUtils.isConnected(QrScannerActivity.this)) {
                                        handleMacConnectionTimeOut();

                                        cancelConnectionTimeout();
                                    }
                                } else {
                                    cancelConnectionTimeout();

                                    ToastUtils.shortToast(R.string.toast_something_wrong);
                                }
                            }
                        } else if (TextUtils.equals(command, "command_clear_data")) {
                            Logger.d(logTag, "onCommandSent, command: command_clear_data");
                            Logger.d(logTag, "onCommandSent, command: command_clear_data, isCommandSent: false");

                            // Only the first failed clear-data send after arming runs the timeout
                            // handling. Any later failure is ignored.
                            if (!isCommandSent && !clearDataFailureHandled) {
                                clearDataFailureHandled = true;
                                handleMacConnectionTimeOut();

                                cancelConnectionTimeout();
                            }
                        }
                    }
                } else if (TextUtils.equals(action, "com.daab.secureid.CMD_ON_COMMAND_RECEIVED")) {
                    String command = intent.getStringExtra(AppExtraKeys.ExtraKey.COMMAND.toString());
                    // The Mac confirming the connection completes pairing, just as a CONNECTED
                    // state change does below.
                    if (TextUtils.equals(command, "command_connected")) {
                        onMacConnected();
                    }
                } else if (TextUtils.equals(action, "com.daab.secureid.CMD_DEVICE_CONNECTION_STATE_CHANGED")) {
                    String routerIdentifier = intent.getStringExtra(AppExtraKeys.ExtraKey.MAC_IDENTIFIER.toString());

                    // The broadcast carries only the identifier, so the current state is looked up
                    // from the service.
                    AppExtraKeys.ConnectionState connectionState = MacLockManager.getInstance().getMacLockMainServiceApi().getDeviceState(routerIdentifier, "");
                    if (connectionState == AppExtraKeys.ConnectionState.CONNECTED) {
                        onMacConnected();
                    }
                }
            }
        }

        // Stops the timer and unregisters the receiver before navigating, so a late broadcast or
        // timeout cannot open HomeActivity a second time or show the timeout dialog.
        private void onMacConnected() {
            cancelConnectionTimeout();

            unregisterMacReceiver();

            macConnected = true;

            // Vibrates only when the user's setting for lock state changes allows it.
            if (SettingsPrefs.getInstance().shouldVibratePhoneOnLockStateChange(QrScannerActivity.this)) {
                AppUtils.vibrate(QrScannerActivity.this);
            }

            macConnected = true;

            HomeActivity.start(QrScannerActivity.this);

            finish();
        }
    };


    @Override
    public boolean shouldStartCameraPreview() {
        return cameraPreviewEnabled;
    }

    /**
     * Starts true, so the preview runs on first launch until a network or pairing step turns it
     * off.
     */
    boolean cameraPreviewEnabled = true;

    /**
     * Looks up the merchant request named by the token, then hands the response to the app's push
     * message handling, as if it had arrived as a notification with the QR source.
     */
    private void handleMerchantQr(String merchantID, String token) {
        String url = MerchantPrefs.getFinalUrlFOrOrg(merchantID);
        SearchRequester.SearchCallback searchRequester = new SearchRequester.SearchCallback() {
            @Override
            public void onResultCallback(boolean success, JSONObject jsonObject) {
                Logger.d(logTag, "callRequestSearchAPI " + "isSuccess: " + success + " response: " + (jsonObject == null ? "null" : jsonObject.toString()));

                setupCameraSource(false);

                if (success && jsonObject != null) {
                    try {
                        Logger.d(logTag, "callRequestSearchAPI - response - " + jsonObject);
                        JSONObject requestsJsonObject = new JSONObject();
                        // A response without entity_type throws here and ends in the invalid QR
                        // exit.
                        String type = jsonObject.getString("entity_type");
                        JSONObject dataJsonObject = new JSONObject();
                        // The response is nested under request_data, and that object is stored as
                        // a JSON string in the data field, not as a nested object.
                        dataJsonObject.put("request_data", jsonObject);
                        requestsJsonObject.put("type_of_notification", type);
                        requestsJsonObject.put("data", dataJsonObject.toString());
                        Logger.d(logTag, "request_test isFromPush " + false + ", push is from qrScanner activity");
                        AppController.getInstance().handlePushMessage(QrScannerActivity.this, JsonUtils.toMap(requestsJsonObject), false, false, "QR");
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.e(logTag, "Invalid QR Code error in request search api result handling");
                        showInvalidQrAndExit();
                    }
                } else {
                    Logger.e(logTag, "Invalid QR Code request search api failed");
                    showInvalidQrAndExit();
                }


            }
        };

        AccountInfo accountInfo = MerchantPrefs.getMerchantDetailsObject(merchantID);
        if (accountInfo != null) {
            // The mail ID identifies the member when present. An empty mail ID falls back to the
            // national number.
            String memberID = accountInfo.getmMailId();
            if (TextUtils.isEmpty(memberID)) {
                memberID = accountInfo.getmNationalNo();
            }
            // Progress is shown only once the account exists. The callback hides it again before
            // it looks at the response.
            setupCameraSource(true);
            new SearchRequester().requestSearchApiResponse(searchRequester, url + "requests/request/search", accountInfo.getmUserId(), memberID, token, merchantID);
        } else {
            showInvalidQrAndExit();
        }
    }

    private void fetchUserCredentials(String idUser, String url, boolean shouldBypassActivationCode) {
        Logger.d(logTag, "callUserCredentialsApi: " + "userId: " + idUser + " baseUrl: " + url + " isActivationCodeRequired: " + shouldBypassActivationCode);

        setupCameraSource(true);

        String certName = AppController.getInstance().getCertNameFromBaseUrl(url);
        String requestUrl = url + "members/details";
        // The certificate name is sent only when force_invite_code_activation was true. Otherwise
        // an empty string is passed.
        new UserCredentialsPresenter().onUserCredentialsResponce(idUser, requestUrl, shouldBypassActivationCode ? certName : "", new UserCredentialsPresenter.UserCredentialsCallback() {

            @Override
            public void onResultCallback(boolean success, String mobileNo, String email) {
                setupCameraSource(false);

                Logger.d(logTag, "callUserCredentialsApi " + "isSuccess: " + success);

                if (success) {
                    Bundle bundle = ExtrasUtil.BundleBuilder.init().create();
                    bundle.putString("mobileno", mobileNo);
                    bundle.putString("email", email);
                    bundle.putBoolean("force_invite_code_activation", shouldBypassActivationCode);
                    bundle.putBoolean("NEW_MERCHANT_SET_UP_ON_QRSCAN", true);

                    // Opens account setup with the fetched contact details. This screen is not
                    // finished here.
                    AccountSetupLauncher.getInstance().launchAccountSetupScreen(QrScannerActivity.this, bundle, AccountSetupLauncher.AccountSetupMode.SETUP_ACCOUNT_ON_QR_SCANNED);
                } else {
                    Logger.d(logTag, "API failed");
                    ToastUtils.shortToast("Please try again");
                    // A failed lookup counts as a failed scan, so repeated failures close the
                    // screen after 10 restarts.
                    retryScan();
                }
            }

        });
    }
}
