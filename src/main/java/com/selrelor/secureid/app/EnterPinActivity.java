/*
 * Runs a six-digit PIN screen that either sets a new PIN, typed twice to confirm, or checks the
 * stored one, and offers fingerprint as an alternative when checking. Digit taps fill dash and
 * circle slots starting at dash6/pinCircle6 and ending at dash1/pinCircle1. Each circle's scale
 * animation is handed to PinAnimationListener, which calls onPinEntryComplete once pinCircle1
 * finishes. bindIntentData chooses setup or verify mode from the stored PIN and intent flags, and
 * navigateAfterAuth picks the exit route from the starting intent's action. enteredCount and
 * enteredPin are the shared entry state, and resetPinDisplay must run after the views are bound
 * because it attaches the keypad listeners.
 */
package com.selrelor.secureid.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daab.secureid.R;
import com.selrelor.andorid.util.AlertDialogs;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.binding.LoadingIndicator;
import com.selrelor.passwordmanager.util.ViewUtils;
import com.selrelor.secureid.secureid.HomeActivity;
import com.selrelor.secureid.secureid.PinAuthOrPayment;
import com.selrelor.secureid.secureid.accountsetup.AccountSetupManager;
import com.selrelor.secureid.secureid.api.AccountSetupApi;
import com.selrelor.secureid.util.AnimationType;
import com.selrelor.secureid.util.FingerprintAuthCallback;
import com.selrelor.secureid.util.FingerprintHelper;
import com.selrelor.secureid.util.PinValidator;
import com.selrelor.secureid.util.ToastUtils;
import com.selrelor.view.ViewVisibility;

import java.util.HashMap;

public class EnterPinActivity extends Activity {

    /**
     * When the starting intent carries this action, navigateAfterAuth returns RESULT_OK with the
     * starting intent and finishes, ahead of every other action check except the push-notification
     * one.
     */
    public static final String INTENT_ACTION_FROM_USER_SETUP = "INTENT_ACTION_FROM_USER_SETUP";
    private static final String TAG = "EnterPinActivity";
    /**
     * True when no PIN is stored or a reset or forgot flag was passed; it selects the two-pass set
     * flow in onPinEntryComplete and keeps onResume from offering fingerprint.
     */
    boolean isSetupMode = false;
    boolean isForResetPin = false;
    private boolean isForForgotPin = false;

    /**
     * Digits typed so far, from 0 to 6; it chooses which dash and circle slot changes next and
     * stays equal to enteredPin's length because every increment appends a digit and every
     * decrement deletes one.
     */
    private int enteredCount = 0;

    /**
     * Holds the first entry during setup; an empty value means the first pass is still pending,
     * and a mismatch on the second pass sets it back to empty.
     */
    String confirmedPin = "";
    /**
     * resetPinDisplay replaces this builder with a new one instead of clearing it.
     */
    StringBuilder enteredPin = new StringBuilder("");
    private TextView forgotPinText;
    TextView enterPinText;
    private TextView userNameText;
    private TextView weakPinExamplesText;
    ImageView triangularEdgeIcon;
    TextView digit1, digit2, digit3, digit5, digit4, digit6, digit7, digit8, digit9, digit0;
    private View dash6, dash5, dash4, dash3, dash2, dash1;
    private View pinCircle6, pinCircle5, pinCircle4, pinCircle3, pinCircle2;
    /**
     * Package-private so PinAnimationListener can compare its view against it and detect that the
     * sixth circle has finished animating.
     */
    View pinCircle1;
    private Vibrator vibrator;

    private TextView merchantText;
    private Animation horizontalAnimation;
    private Handler handler;
    private ImageView fingerprintIcon;
    private String pinColor;
    /**
     * Gives the anonymous fingerprint callback a reference to this activity for loading the shake
     * animation, where this would mean the listener.
     */
    private Activity hostActivity = this;
    private RelativeLayout dashCharacterLayout;
    private LoadingIndicator progressDialog;
    /**
     * Maps the current count to a slot before incrementing it, so the first tap (count 0) marks
     * dash6 and pinCircle6, and the sixth tap (count 5) marks dash1 and pinCircle1.
     */
    View.OnClickListener digitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String str = ((TextView) v).getText().toString();
            // Taps after the sixth digit are ignored, although in practice the listeners are
            // detached by then.
            if (enteredCount < 6) {
                View dashView = null;
                switch (enteredCount) {
                    case 0:
                        dashView = dash6;
                        break;
                    case 1:
                        dashView = dash5;
                        break;
                    case 2:
                        dashView = dash4;
                        break;
                    case 3:
                        dashView = dash3;
                        break;
                    case 4:
                        dashView = dash2;
                        break;
                    case 5:
                        dashView = dash1;
                        break;
                }
                View circleView = null;
                switch (enteredCount) {
                    case 0:
                        circleView = pinCircle6;
                        break;
                    case 1:
                        circleView = pinCircle5;
                        break;
                    case 2:
                        circleView = pinCircle4;
                        break;
                    case 3:
                        circleView = pinCircle3;
                        break;
                    case 4:
                        circleView = pinCircle2;
                        break;
                    case 5:
                        circleView = pinCircle1;
                        break;
                }
                enteredCount++;
                // After the sixth digit, all keys and the delete icon are detached, so nothing can
                // change the PIN while completion runs; resetPinDisplay attaches them again.
                if (enteredCount == 6) {
                    digit0.setOnClickListener(null);
                    digit1.setOnClickListener(null);
                    digit2.setOnClickListener(null);
                    digit3.setOnClickListener(null);
                    digit4.setOnClickListener(null);
                    digit5.setOnClickListener(null);
                    digit6.setOnClickListener(null);
                    digit7.setOnClickListener(null);
                    digit8.setOnClickListener(null);
                    digit9.setOnClickListener(null);
                    triangularEdgeIcon.setOnClickListener(null);
                }
                // The digit is taken from the tapped view's text, so each key appends whatever
                // label it shows.
                enteredPin.append(str);
                if (dashView != null) {
                    dashView.setBackgroundResource(R.drawable.rectangle_blue);
                }
                // The circle stays hidden while it scales; PinAnimationListener makes it visible
                // at the end, and only pinCircle1 triggers completion.
                if (circleView != null)
                    circleView.startAnimation(AnimationType.SCALE_OUT_VERTICALLY.getAnimation(EnterPinActivity.this, 200L, new PinAnimationListener(EnterPinActivity.this, circleView)));
            }
        }
    };
    /**
     * Decrements first so the count points at the last filled slot. For example, with three digits
     * entered the count drops to 2, which clears dash4 and hides pinCircle4, the slots filled by
     * the third tap.
     */
    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (enteredCount > 0) {
                enteredCount--;
                switch (enteredCount) {
                    case 0:
                        v = dash6;
                        break;
                    case 1:
                        v = dash5;
                        break;
                    case 2:
                        v = dash4;
                        break;
                    case 3:
                        v = dash3;
                        break;
                    case 4:
                        v = dash2;
                        break;
                    case 5:
                        v = dash1;
                        break;
                }
                // After the decrement the count is always between 0 and 5, so a switch case always
                // reassigns v before this check.
                if (v != null) {
                    v.setBackgroundResource(R.drawable.unselected_dash);
                }
                switch (enteredCount) {
                    case 0:
                        v = pinCircle6;
                        break;
                    case 1:
                        v = pinCircle5;
                        break;
                    case 2:
                        v = pinCircle4;
                        break;
                    case 3:
                        v = pinCircle3;
                        break;
                    case 4:
                        v = pinCircle2;
                        break;
                    case 5:
                        v = pinCircle1;
                        break;
                }
                if (v != null) {
                    v.setVisibility(View.INVISIBLE);
                }
                // The enteredCount > 0 guard ensures the builder holds at least one digit here.
                enteredPin.deleteCharAt(enteredPin.length() - 1);
            }
        }
    };
    /**
     * On success, leaves the screen exactly as a correct PIN would, passing the starting intent's
     * extras to navigateAfterAuth.
     */
    FingerprintAuthCallback.FingerprintAuthListener fingerPrintAuthCallback = new FingerprintAuthCallback.FingerprintAuthListener() {
        @Override
        public void onFingerPrintAuthResult(Boolean isFingerprintAuthSuccess, String errorMsg, int errorCode) {
            if (isFingerprintAuthSuccess) {
                Intent intent = getIntent();
                Bundle bundle = null;
                if (intent != null) {
                    bundle = intent.getExtras();
                }
                navigateAfterAuth(bundle);
            } else {
                if (errorCode == 7) {//error timeout case
                    // The icon is hidden so the user falls back to the keypad, and the prompt
                    // returns to the enter-PIN text three seconds later through
                    // showDelayedMessage.
                    ViewVisibility.hide(fingerprintIcon);
                    enterPinText.setText(getResources().getString(R.string.fingerprint_time_out_string));
                    showDelayedMessage(getResources().getString(R.string.enter_your_pin_string));
                } else {
                    // Any other failure only shakes the icon; it stays visible and the keypad
                    // remains usable.
                    final Animation shakeAnimation = AnimationUtils.loadAnimation(hostActivity, R.anim.vibrate_animation);
                    fingerprintIcon.startAnimation(shakeAnimation);
                }
            }
        }
    };
    /**
     * Shows a dialog, and only a positive press clears the encrypted shared preferences through
     * AppController; nothing here finishes or navigates away.
     */
    private View.OnClickListener forgotPinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialogs.AlertDismissCallback alertDismissCallback = new AlertDialogs.AlertDismissCallback() {
                @Override
                public final void alertDismissListener(boolean positiveButtonPressed) {
                    if (positiveButtonPressed) {
                        AppController.getInstance().getEncryptSharedPrefsObj().clearSharedPrefsData();
                    }
                }
            };
            AlertDialogs.showAlert("Forgot Pin", "Re-Authentication needed to reset pin. Please login again.", "no", EnterPinActivity.this, false, alertDismissCallback);
        }
    };

    /**
     * Extras are optional; when present they are copied into the launch intent.
     */
    public static void startActivity(Activity activity, Bundle extras) {
        final Intent intent = new Intent(activity, EnterPinActivity.class);
        if (extras != null)
            intent.putExtras(extras);
        activity.startActivity(intent);
    }

    public static void startActivityWithNewTask(Activity activity, Bundle ExtraBundle) {
        final Intent intent = new Intent(activity, EnterPinActivity.class);
        if (ExtraBundle != null)
            intent.putExtras(ExtraBundle);
        // NEW_TASK together with CLEAR_TASK removes the caller's task, so this screen becomes the
        // task root and Back does not return to the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Shakes the dash row and vibrates in a loop. With repeat index 1, the pattern {0, 1000, 1000}
     * repeats one-second on and off steps until cancel is called at the animation's end, and only
     * then is the display reset.
     */
    final void playErrorAnimation() {
        dashCharacterLayout.startAnimation(horizontalAnimation);
        final long[] pattern = {0, 1000, 1000};
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(pattern, 1);
        }
        // Setting the listener on the shared animation object replaces the one from the previous
        // call, so each error has exactly one end handler.
        horizontalAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (vibrator != null)
                    vibrator.cancel();
                resetPinDisplay();
            }
        });

    }


    /**
     * Restores the prompt after 3000 ms. Each call creates a new Handler and overwrites the field,
     * and the runnable sets the field back to null once it has run.
     */
    private void showDelayedMessage(final String msg) {
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enterPinText.setText(msg);
                if (handler != null)
                    handler.removeMessages(0);
                handler = null;
            }
        }, 3000);
    }

    /**
     * Checks run in a fixed order, and the first match wins. A push-notification action opens
     * PinAuthOrPayment with the auth extras, and the user-setup action returns RESULT_OK. After
     * those two, any non-null extras return RESULT_OK with the starting intent, so the TOTP and
     * set-PIN branches below are reached only when there are no extras.
     */
    private void navigateAfterAuth(Bundle dataFromAuth) {
        final Intent navigationIntent = new Intent();
        final Intent startingIntent = getIntent();
        if (startingIntent != null) {
            final String action = startingIntent.getAction();
            if (action != null) {
                if (TextUtils.equals(action, "push_notification_action")) {
                    navigationIntent.putExtras(dataFromAuth);
                    navigationIntent.setClass(this, PinAuthOrPayment.class);
                    startActivity(navigationIntent);
                    finish();
                    return;
                }
                if (TextUtils.equals(action, INTENT_ACTION_FROM_USER_SETUP)) {
                    setResult(Activity.RESULT_OK, startingIntent);
                    finish();
                    return;
                }
                if (dataFromAuth != null) {
                    setResult(Activity.RESULT_OK, startingIntent);
                    finish();
                    return;
                }
                if (TextUtils.equals(action, "set_pin_for_totp_protection")) {
                    setResult(Activity.RESULT_OK);
                    Logger.d(TAG, "pin set successfull for TOTP protection feature");
                    finish();
                    return;
                }
                // In the reset flow this returns immediately. Otherwise it runs the account setup
                // call with empty contact fields, and the activity stays open until the callback
                // finishes it.
                if (TextUtils.equals(action, "com.daab.secureid.set_pin")) {
                    if (isForResetPin) {
                        setResult(Activity.RESULT_OK);
                        Logger.d(TAG, "Setting result ok");
                        finish();
                        return;
                    } else {
                        // The indicator stays up until the callback hides it.
                        progressDialog.show();
                        Logger.d(TAG, "launchRequestActivity - calling callSetUpApi with set pin");
                        final DeviceSetupInfo beDeviceSetUpInfo = new DeviceSetupInfo();
                        beDeviceSetUpInfo.mMerchantDetailsInfo.setMobileNumberWithCountryCode("");
                        beDeviceSetUpInfo.mMerchantDetailsInfo.setmMailId("");
                        beDeviceSetUpInfo.setApiSetupType(4);
                        final AccountSetupApi.ResultCallback resultCallback = new AccountSetupApi.ResultCallback() {
                            @Override
                            public void onResultCallback(boolean isSuccess, String errorMsg, HashMap<String, String> resultMap) {
                                Logger.d(TAG, "onResult call back: isSuccess: " + isSuccess);


                                if (isSuccess) {
                                    if (resultMap == null) {
                                        progressDialog.hide();
                                        setResult(Activity.RESULT_OK);
                                        Logger.d(TAG, "Setting result ok");
                                        finish();
                                    }

                                } else {
                                    progressDialog.hide();
                                    setResult(Activity.RESULT_CANCELED);
                                    // If the API supplies no error text, a generic message is
                                    // shown, and the activity stays open with RESULT_CANCELED.
                                    ToastUtils.shortToast(TextUtils.isEmpty(errorMsg) ? "Unable to set pin" : errorMsg);
                                }
                            }
                        };
                        AccountSetupManager.getInstance().callSetUpApi(beDeviceSetUpInfo, EnterPinActivity.this, resultCallback);
                        // Returning here keeps the generic RESULT_OK finish below from running
                        // while the call is pending.
                        return;
                    }
                }
                // Any other non-null action ends the screen with RESULT_OK.
                setResult(Activity.RESULT_OK);
                Logger.d(TAG, "pin set successfull for NA action");
                finish();
            } else if (getCallingActivity() != null) {
                setResult(Activity.RESULT_OK);
                Logger.d(TAG, "pin set successfull for NA action");
                finish();
            } else {
                // Started by launchApp (no action, not for a result): the home screen follows.
                navigationIntent.setClass(this, HomeActivity.class);
                navigationIntent.putExtra("KEY_APP_LAUNCH_FOR_FIRST_TIME", true);
                startActivity(navigationIntent);
                finish();
            }
        } else {
            // With no starting intent, the screen routes to the home screen with the first-launch
            // flag, as in the no-action, no-caller case.
            navigationIntent.setClass(this, HomeActivity.class);
            navigationIntent.putExtra("KEY_APP_LAUNCH_FOR_FIRST_TIME", true);
            startActivity(navigationIntent);
            finish();
        }
    }


    /**
     * Clears the entered digits, empties every slot and attaches all keys again. It runs from
     * onCreate, after a valid first setup entry, and at the end of each error animation.
     */
    final void resetPinDisplay() {
        enteredPin = new StringBuilder();
        enteredCount = 0;

        dash1.setBackgroundResource(R.drawable.unselected_dash);
        dash2.setBackgroundResource(R.drawable.unselected_dash);
        dash3.setBackgroundResource(R.drawable.unselected_dash);
        dash4.setBackgroundResource(R.drawable.unselected_dash);
        dash5.setBackgroundResource(R.drawable.unselected_dash);
        dash6.setBackgroundResource(R.drawable.unselected_dash);
        pinCircle1.setVisibility(View.INVISIBLE);
        pinCircle2.setVisibility(View.INVISIBLE);
        pinCircle3.setVisibility(View.INVISIBLE);
        pinCircle4.setVisibility(View.INVISIBLE);
        pinCircle5.setVisibility(View.INVISIBLE);
        pinCircle6.setVisibility(View.INVISIBLE);
        // Undoes the detaching done after the sixth digit.
        digit0.setOnClickListener(digitClickListener);
        digit1.setOnClickListener(digitClickListener);
        digit2.setOnClickListener(digitClickListener);
        digit3.setOnClickListener(digitClickListener);
        digit4.setOnClickListener(digitClickListener);
        digit5.setOnClickListener(digitClickListener);
        digit6.setOnClickListener(digitClickListener);
        digit7.setOnClickListener(digitClickListener);
        digit8.setOnClickListener(digitClickListener);
        digit9.setOnClickListener(digitClickListener);
        triangularEdgeIcon.setOnClickListener(deleteClickListener);

    }

    /**
     * All views are looked up before bindIntentData and resetPinDisplay, because both use these
     * fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_enterpin);
        progressDialog = new LoadingIndicator(this);
        forgotPinText = ViewUtils.findTextView(this, R.id.forgot_);
        forgotPinText.setOnClickListener(forgotPinClickListener);
        enterPinText = ViewUtils.findTextView(this, R.id.tvEnterPin);
        userNameText = ViewUtils.findTextView(this, R.id.user_name);
        weakPinExamplesText = ViewUtils.findTextView(this, R.id.tv_weak_pin_examples);
        triangularEdgeIcon = ViewUtils.findImageView(this, R.id.triangular_edge_icon);

        digit1 = ViewUtils.findTextView(this, R.id.number_1);
        digit2 = ViewUtils.findTextView(this, R.id.number_2);
        digit3 = ViewUtils.findTextView(this, R.id.number_3);
        digit5 = ViewUtils.findTextView(this, R.id.number_5);
        digit4 = ViewUtils.findTextView(this, R.id.number_4);
        digit6 = ViewUtils.findTextView(this, R.id.number_6);
        digit7 = ViewUtils.findTextView(this, R.id.number_7);
        digit8 = ViewUtils.findTextView(this, R.id.number_8);
        digit9 = ViewUtils.findTextView(this, R.id.number_9);
        digit0 = ViewUtils.findTextView(this, R.id.number_0);
        dash6 = ViewUtils.findView(this, R.id.dash_6);
        dash5 = ViewUtils.findView(this, R.id.dash_5);
        dash4 = ViewUtils.findView(this, R.id.dash_4);
        dash3 = ViewUtils.findView(this, R.id.dash_3);
        dash2 = ViewUtils.findView(this, R.id.dash_2);
        dash1 = ViewUtils.findView(this, R.id.dash_1);
        pinCircle6 = ViewUtils.findView(this, R.id.pin_circle6);
        pinCircle5 = ViewUtils.findView(this, R.id.pin_circle5);
        pinCircle4 = ViewUtils.findView(this, R.id.pin_circle4);
        pinCircle3 = ViewUtils.findView(this, R.id.pin_circle3);
        pinCircle2 = ViewUtils.findView(this, R.id.pin_circle2);
        pinCircle1 = ViewUtils.findView(this, R.id.pin_circle1);
        merchantText = ViewUtils.findTextView(this, R.id.tv_merchant_text);
        fingerprintIcon = ViewUtils.findImageView(this, R.id.iv_fingerprint);
        dashCharacterLayout = ViewUtils.findRelativeLayout(this, R.id.dash_character);
        horizontalAnimation = AnimationUtils.loadAnimation(this, R.anim.horizontal_translation);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        pinColor = "BLUE";
        Intent intent = getIntent();
        bindIntentData(intent);
        resetPinDisplay();
    }

    /**
     * Decides the mode and sets the labels. In setup mode it hides the forgot link, the user name
     * and the merchant text. In verify mode an AUTH_REQUEST notification type shows the
     * authentication label, any other type, including a missing one, shows the approval label, and
     * with no extras both labels are hidden.
     */
    private void bindIntentData(final Intent intent) {
        Bundle extras = intent.getExtras();
        final String setPin = AppController.getInstance().getSetPin();
        isForResetPin = intent.getBooleanExtra("isForResetPin", false);
        isForForgotPin = intent.getBooleanExtra("isForForgotPin", false);
        // Example: a stored PIN with neither flag set gives verify mode, while an empty stored PIN
        // forces setup even if both flags are false.
        isSetupMode = TextUtils.isEmpty(setPin) || isForResetPin || isForForgotPin;
        if (isSetupMode) {
            enterPinText.setText(isForResetPin ? getResources().getString(R.string.enter_new_pin_string) : getResources().getString(R.string.enter_pin_string));
            forgotPinText.setVisibility(View.INVISIBLE);
            final TextView tv_merchant_text = ViewUtils.findTextView(this, R.id.tv_merchant_text);
            ViewVisibility.hide(userNameText);
            ViewVisibility.hide(tv_merchant_text);

        } else {
            final String authReason;
            String merchantName = "";

            if (extras != null) {
                String notificationType = extras.getString("type_of_notification");
                if (TextUtils.equals(notificationType, "AUTH_REQUEST")) {

                    //AUTHENTICATION REQUEST CASE
                    merchantName = extras.getString("merchant_name");
                    authReason = getResources().getString(R.string.text_authentication) + ": ";
                } else {

                    //TRANSACTION APPROVAL REQUEST CASE
                    merchantName = extras.getString("merchant_name");
                    authReason = getResources().getString(R.string.text_approval) + ": ";
                }
            } else {
                authReason = "";
            }

            if (!TextUtils.isEmpty(authReason)) {
                userNameText.setText(authReason);
                merchantText.setText(merchantName);
            } else {
                ViewVisibility.hide(userNameText);
                ViewVisibility.hide(merchantText);
            }

            enterPinText.setText(getResources().getString(R.string.enter_your_pin_string));
        }
    }

    /**
     * Starts fingerprint authorization on every resume, but only in verify mode and only when a
     * fingerprint is enrolled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isSetupMode && FingerprintHelper.isFIngerPrintEnrolled(this)) {
            ViewVisibility.show(fingerprintIcon);
            FingerprintHelper.authorizeFingerPrint(this, fingerPrintAuthCallback);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes later getIntent calls in navigateAfterAuth and
        // onPinEntryComplete see the new extras and action.
        setIntent(intent);
        bindIntentData(intent);
    }

    @Override
    protected void onDestroy() {
        // Stops a vibration loop that may still be running if the screen closes mid-animation.
        if (vibrator != null)
            vibrator.cancel();
        super.onDestroy();
    }

    // Called once all six digits are entered: sets/confirms a new pin or verifies the stored one.
    void onPinEntryComplete() {
        if (isSetupMode) {
            // In the first setup pass the entry must pass PinValidator; a rejected PIN plays the
            // error animation and the screen stays on the first pass.
            if (confirmedPin.isEmpty()) {
                if (!PinValidator.isPinValid(enteredPin.toString())) {
                    playErrorAnimation();
                    enterPinText.setText(getResources().getString(R.string.enter_strong_pin));

                } else {
                    confirmedPin = enteredPin.toString();
                    // The reset reattaches the keypad so the confirmation entry can begin.
                    resetPinDisplay();
                    enterPinText.setText(isForResetPin ? getResources().getString(R.string.confirm_new_pin_string) : getResources().getString(R.string.confirm_pin_string));
                }
            } else {
                // Example: a first pass of 135790 stored in confirmedPin succeeds only if the
                // second pass is also 135790; then the PIN is saved before navigating.
                if (confirmedPin.equals(enteredPin.toString())) {
                    AppController.getInstance().savePin(confirmedPin);
                    ToastUtils.shortToast(isForResetPin ? "Pin reset successfully" : "Pin set successfully");
                    final Intent intent = getIntent();
                    final Bundle bundle = intent != null ? intent.getExtras() : null;
                    navigateAfterAuth(bundle);
                } else {
                    enterPinText.setText(getResources().getString(R.string.reenter_pin));
                    showDelayedMessage(getResources().getString(R.string.enter_pin_string));
                    playErrorAnimation();
                    // Clearing the first entry means the user must start again from the first
                    // pass, not just retype the confirmation.
                    confirmedPin = "";
                }
            }
        } else {
            // In verify mode the entry is checked through AppController.verifyPin; a mismatch
            // shows the incorrect message, restores the prompt after three seconds and resets
            // through the error animation.
            final String pinEntered = enteredPin.toString();
            final boolean isPinMatched = AppController.getInstance().verifyPin(pinEntered);
            if (isPinMatched) {
                // getExtras may be null here, and navigateAfterAuth treats a null bundle as having
                // no extras.
                navigateAfterAuth(getIntent().getExtras());
            } else {

                enterPinText.setText(getResources().getString(R.string.incorrect_pin));
                showDelayedMessage(getResources().getString(R.string.enter_your_pin_string));
                playErrorAnimation();
            }
        }
    }

}
