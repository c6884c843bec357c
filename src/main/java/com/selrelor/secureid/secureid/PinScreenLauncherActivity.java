/*
 * Shows an incoming approval request (login, payment or in-app unlock) described by the parsed
 * ApprovalPushData and hands the user on to PIN or fingerprint verification. onCreate either
 * forwards in-app approvals straight to PinAuthOrPayment or calls displayRequest. displayRequest
 * first makes sure the merchant account and a PIN exist, launching AccountSetupActivity or
 * EnterPinActivity and running again when they return OK, then fills in the merchant name, logo,
 * message, time and location. Approve starts the verification screen, and onActivityResult maps
 * each request code to a result before finishing. Request numbers go into AppController's list to
 * block duplicates and are removed on back or destroy, while two static fields share the unlock
 * flag and current request number with code outside this activity.
 */
package com.selrelor.secureid.secureid;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.AlertDialogs;
import com.selrelor.andorid.util.AnalyticsHelper;
import com.selrelor.andorid.util.DateTimeUtils;
import com.selrelor.andorid.util.ImageLoader;
import com.selrelor.app.AppExtraKeys;
import com.selrelor.app.MacInfo;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.passwordmanager.util.ViewUtils;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.EnterPinActivity;
import com.selrelor.secureid.app.pushnotifications.ApprovalPushData;
import com.selrelor.secureid.app.pushnotifications.SIDRequestHandlingUtil;
import com.selrelor.secureid.diagnostics.DiagnosticsReporter;
import com.selrelor.secureid.lockout.BruteForceManager;
import com.selrelor.secureid.secureid.accountsetup.AccountSetupActivity;
import com.selrelor.secureid.settings.SettingsPrefs;
import com.selrelor.view.ViewVisibility;

import java.util.HashMap;

/**
 * Adds to BaseApprovalActivity the screen-specific rendering, routing and result handling;
 * approvalPushData, isAuthenticating, fingerprintAuthActive and approvalHandler come from the base
 * class.
 */
public class PinScreenLauncherActivity extends BaseApprovalActivity {

    private final static String logTag = PinScreenLauncherActivity.class.getSimpleName();
    /**
     * Captured once, when the activity instance is created, and shown as the request time, so
     * re-running displayRequest after setup keeps the first timestamp.
     */
    private final String currentTime = DateTimeUtils.getCurrentTimeForPush();
    /**
     * Static, so other code can read it: set true only for IN_APP_REQUEST pushes in displayRequest
     * and cleared in onDestroy.
     */
    public static boolean mIsLaunchedForMacLockAction;
    private String pinInput = "";


    private TextView merchantNameView;
    private TextView requestInfoView;
    private TextView timeView;
    private TextView appVersionView;
    private TextView textInfoView;
    private LinearLayout noContainer;
    private LinearLayout approveContainer;
    private ImageView merchantLogo;

    /**
     * Kept from the push data so the deny handler and the back-press analytics event can report
     * the merchant after displayRequest returns.
     */
    private String merchantId;

    /**
     * Defaults to a login request; displayRequest switches it off for PAYMENT_REQUEST and
     * IN_APP_REQUEST types, which picks the message layout.
     */
    private boolean isAuthRequest = true;

    private boolean isInAppRequest = false;
    private String pendingInput = "";
    /**
     * Guards the account-setup launch so it happens at most once per activity instance; after
     * setup returns OK, the second displayRequest pass skips setup even if the merchant still is
     * not recorded as set up.
     */
    private boolean isAccountSetupPending = true;

    /**
     * Static holder for the request number of the push currently being authenticated; written by
     * rememberPushRequestNo and cleared in onDestroy only while it still matches this activity's
     * request.
     */
    public static String mPay2uInternalPushRequestNo = "";

    private ImageView locationIcon;
    private TextView locationView;


    /**
     * Packs the caller's values into an ApprovalPushData and starts this activity for a result.
     * The icon resource id is stored as a string in the merchant image slot, and displayRequest
     * parses it back into a local drawable id. Because isInAppApproval is set to true, onCreate
     * sends this launch straight to startRequestActivity. When a fragment is given, the result is
     * delivered to the fragment rather than to the activity.
     */
    public static void launchPinScreen(Fragment fragment, Activity activity, String orgId, String
            type, String action, MacInfo info, String title, int
                                               iconResId, String msg, HashMap<String, String> placeHolders, boolean isResetPin, boolean isAuthentication, int reqCode) {
        Intent intent = new Intent(activity, PinScreenLauncherActivity.class);
        ApprovalPushData.Builder builder = new ApprovalPushData.Builder();
        builder.setType(type).setMerchantInfo(title, orgId, String.valueOf(iconResId))
                .setHtmlShortDescription(msg).setHtmlVariables(placeHolders);
        intent.setAction(action);
        intent.putExtra(AppExtraKeys.ExtraKey.MAC_INFO.toString(), info);
        intent.putExtra("isForResetPin", isResetPin);
        intent.putExtra("isInAppApproval", true);
        intent.putExtra("approval_push_data", builder.build());
        if (null != fragment) {
            fragment.startActivityForResult(intent, reqCode);
        } else {
            activity.startActivityForResult(intent, reqCode);
        }
    }


    /**
     * Starts an already built intent for a result, routing it through the fragment when one is
     * given so the fragment's onActivityResult receives the answer.
     */
    public static void launchPinScreen(Fragment fragment, Activity activity, Intent intent, int
            requestCode) {

        if (null != fragment) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }


    /**
     * Colors the whole string with one color. The single empty state set in the ColorStateList
     * matches every view state, and a size of -1 keeps the text's current size. With
     * INCLUSIVE_EXCLUSIVE, text inserted at index 0 also takes the color.
     */
    public static Spannable getSpannableString(String smsBody, int color) {
        Spannable spannable = new SpannableString(smsBody);
        int bodyLength = smsBody.length();
        ColorStateList redColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{color});
        TextAppearanceSpan textSmallSpan = new TextAppearanceSpan(null, Typeface.NORMAL, -1,
                redColor, null);
        spannable.setSpan(textSmallSpan, 0, bodyLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Builds "name + question + amount + ?" with the name, question, amount and suffix each in its
     * own color, using span offsets computed from the piece lengths. Example: name "Sam, " (5),
     * question "do you want to approve payment of " (34) and amount "10 AED" (6) give spans 0–5,
     * 5–39 and 39–45, plus 45–47 for " ?".
     */
    public static Spannable getSpannableStringForPayment(String userName, String confirmQues,
                                                         String amount, Context context) {
        Spannable spannable = new SpannableString(userName + confirmQues + amount + " ?");
        int nameLength = userName.length();
        ColorStateList confirmationColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{
                context.getResources()
                        .getColor(R.color.enter_pin_divide)});
        TextAppearanceSpan textSmallSpanConfirmationColor = new TextAppearanceSpan(null, Typeface
                .NORMAL, -1, confirmationColor, null);
        spannable.setSpan(textSmallSpanConfirmationColor, 0, nameLength, Spanned
                .SPAN_INCLUSIVE_EXCLUSIVE);
        int endTxtSize = confirmQues.length();
        ColorStateList quesColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{context
                .getResources().getColor(R.color.divider_split)});
        TextAppearanceSpan textAmountColor = new TextAppearanceSpan(null, Typeface.NORMAL, -1,
                quesColor, null);
        spannable.setSpan(textAmountColor, nameLength, nameLength + endTxtSize, Spanned
                .SPAN_INCLUSIVE_EXCLUSIVE);
        int priceStartTxtSize = amount.length();
        ColorStateList priceColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{context
                .getResources().getColor(R.color.dark_green)});
        TextAppearanceSpan textAmount = new TextAppearanceSpan(null, Typeface.NORMAL, -1,
                priceColor, null);
        spannable.setSpan(textAmount, nameLength + endTxtSize, nameLength + endTxtSize +
                priceStartTxtSize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ColorStateList suffixColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{context
                .getResources().getColor(R.color.divider_split)});
        TextAppearanceSpan textSuffixColor = new TextAppearanceSpan(null, Typeface.NORMAL, -1,
                suffixColor, null);
        // The suffix span is hard-coded to 2 characters because the appended suffix is exactly "
        // ?"; changing that literal on the line above means changing this width too.
        spannable.setSpan(textSuffixColor, nameLength + endTxtSize + priceStartTxtSize, nameLength
                + endTxtSize + priceStartTxtSize + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }


    /**
     * Colors the prompt in one color and the appended name in another; the name span starts right
     * where the prompt ends. Example: a prompt of 28 characters followed by " Sam ?" gives spans
     * 0–28 and 28–34.
     */
    public static Spannable getSpannableStringStringForMaclock(String startMsg, String userName, Context context) {
        Spannable spannable = new SpannableString(startMsg + userName);
        int bodyLength = startMsg.length();
        ColorStateList body = new ColorStateList(new int[][]{new int[]{}}, new int[]{context
                .getResources().getColor(R.color.divider_split)});
        TextAppearanceSpan textSmallSpan = new TextAppearanceSpan(null, Typeface.NORMAL, -1,
                body, null);
        spannable.setSpan(textSmallSpan, 0, bodyLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        int nameLength = userName.length();
        ColorStateList nameColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{context
                .getResources()
                .getColor(R.color.enter_pin_divide)});
        TextAppearanceSpan textSmallSpanNameColor = new TextAppearanceSpan(null, Typeface
                .NORMAL, -1, nameColor, null);
        spannable.setSpan(textSmallSpanNameColor, bodyLength, nameLength + bodyLength, Spanned
                .SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Same two-color scheme as the payment variant without an amount: the name is colored from 0
     * to its length, and the question from there to the end of the text.
     */
    public static Spannable getSpannableStringForAuth(String userName, String confirmQues,
                                                      Context context) {
        Spannable spannable = new SpannableString(userName + confirmQues);
        int nameLength = userName.length();
        ColorStateList confirmationColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{
                context.getResources()
                        .getColor(R.color.enter_pin_divide)});
        TextAppearanceSpan textSmallSpanConfirmationColor = new TextAppearanceSpan(null, Typeface
                .NORMAL, -1, confirmationColor, null);
        spannable.setSpan(textSmallSpanConfirmationColor, 0, nameLength, Spanned
                .SPAN_INCLUSIVE_EXCLUSIVE);
        int endTxtSize = confirmQues.length();
        ColorStateList quesColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{context
                .getResources().getColor(R.color.divider_split)});
        TextAppearanceSpan textAmountColor = new TextAppearanceSpan(null, Typeface.NORMAL, -1,
                quesColor, null);
        spannable.setSpan(textAmountColor, nameLength, nameLength + endTxtSize, Spanned
                .SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }


    /**
     * Puts a fingerprint icon and a PIN icon over single placeholder characters inside the
     * speed-through info text. The offsets are not searched for; they come from the lengths of the
     * separate _1 and _2 string resources. Example: if _1 is 10 characters and _2 is 20, the
     * fingerprint covers index 11 and the PIN icon covers index 34. The full-text resource must
     * keep its placeholders at those positions, and editing one string without the others moves
     * the icons.
     */
    public static SpannableString getSpannableStringForTextInfo(Context context, boolean
            isTemporary) {
        SpannableString span = new SpannableString(context.getString(isTemporary ? R.string
                .text_info_speed_through_enabled_temporarily : R.string
                .text_info_speed_through_enabled));

        // The temporary and permanent variants use different full texts and different _1 prefixes,
        // so the same isTemporary choice has to be made for both the text and the offsets.
        span.setSpan(new ImageSpan(context, R.drawable.icons_8_fingerprint_scan),
                context.getString(isTemporary ? R.string
                        .text_info_speed_through_enabled_temporarily_1 : R.string
                        .text_info_speed_through_enabled_1).length() + 1,
                context.getString(isTemporary ? R.string
                        .text_info_speed_through_enabled_temporarily_1 : R.string
                        .text_info_speed_through_enabled_1).length() + 2, 0);

        span.setSpan(new ImageSpan(context, R.drawable.ic_action_enter_pin),
                context.getString(isTemporary ? R.string
                        .text_info_speed_through_enabled_temporarily_1 :
                        R.string.text_info_speed_through_enabled_1).length() +
                        context.getString(R.string.text_info_speed_through_enabled_2).length() + 4,
                context.getString(isTemporary ? R.string
                        .text_info_speed_through_enabled_temporarily_1 : R.string
                        .text_info_speed_through_enabled_1).length() +
                        context.getString(R.string.text_info_speed_through_enabled_2).length() + 5,
                0);

        return span;
    }


    /**
     * Like the variant above, but only the fingerprint icon is added, because PIN entry is
     * unavailable while the PIN lock is active. Its offset still comes from the _1 prefix
     * resources rather than from this method's own full-text resource.
     */
    public static SpannableString getSpannableStringForTextInfoWhenPinAuthenticationIsDisabled
            (Context context, boolean isTemporary) {
        SpannableString span = new SpannableString(context.getString(isTemporary ? R.string
                .text_info_speed_through_enabled_pin_disabled_temporarily : R.string
                .text_info_speed_through_enabled_pin_disabled));

        span.setSpan(new ImageSpan(context, R.drawable.icons_8_fingerprint_scan),
                context.getString(isTemporary ? R.string
                        .text_info_speed_through_enabled_temporarily_1 : R.string
                        .text_info_speed_through_enabled_1).length() + 1,
                context.getString(isTemporary ? R.string
                        .text_info_speed_through_enabled_temporarily_1 : R.string
                        .text_info_speed_through_enabled_1).length() + 2, 0);


        return span;
    }


    /**
     * Per-request override read from the enable_speedthrough intent extra; it is also passed as
     * the isTemporary flag when the speed-through text is chosen.
     */
    private boolean speedThroughEnabled = false;

    @Override
    protected final boolean shouldShowUndoScreen() {
        // Disable showing undo screen
        return false;
    }


    /**
     * Speed-through applies when this request's intent asked for it or when the user's global
     * setting has it enabled.
     */
    @Override
    public boolean enableSpeedThroughForThisRequest() {
        return speedThroughEnabled || SettingsPrefs.getInstance().isSpeedThroughEnabled(this);
    }


    /**
     * Shows the fingerprint hint and icon only while the base class reports fingerprint
     * authentication as active, and hides them otherwise; displayRequest calls it after the
     * message is set.
     */
    @Override
    protected final void onAuthenticationSucceeded() {
        if (fingerprintAuthActive) {
            ViewVisibility.show(
                    ViewUtils.findTextView(this, R.id.tv_verify_methods_finger_print),
                    ViewUtils.findImageView(this, R.id.img_fingerprint)
            );
        } else {
            ViewVisibility.hide(
                    ViewUtils.findTextView(this, R.id.tv_verify_methods_finger_print),
                    ViewUtils.findImageView(this, R.id.img_fingerprint)
            );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read only for the debug log; nothing else in this activity depends on it.
        boolean isFromPush = false;
        isFromPush = getIntent().getBooleanExtra("isFromPush", false);
        Logger.d(logTag, "push_test: isFromPush: " + String.valueOf(isFromPush));
    }

    /**
     * Replaces the info text only when speed-through is enabled in settings and the device is not
     * locked; otherwise the layout's default text stays. When the brute-force lockout has disabled
     * PIN authentication, the fingerprint-only variant is used.
     */
    private void updateSpeedThroughText() {
        boolean isSpeedThroughEnabled = SettingsPrefs.getInstance().isSpeedThroughEnabled(this);
        Logger.d(logTag, "isSpeedThroughEnabled: " + isSpeedThroughEnabled);
        boolean isDeviceLocked = CommonUtils.isDeviceLocked(this);
       if (isSpeedThroughEnabled && !isDeviceLocked) {
           SpannableString span = null;
           if (BruteForceManager.getInstance().isPinBasedAuthIsLocked()) {
               span = getSpannableStringForTextInfoWhenPinAuthenticationIsDisabled(this, speedThroughEnabled);
           } else {

               span = getSpannableStringForTextInfo(this, speedThroughEnabled);
           }

           textInfoView.setText(span);

       }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without parsed push data there is nothing to render, so the activity finishes before any
        // layout is inflated or any views are bound.
        if (!parseApprovalPushData()) {
            Logger.e(logTag, "finishing activity no push data in bundle");
            finish();
            return;
        }

        setContentView(R.layout.activity_pin_screen_launcher);

        merchantNameView = ViewUtils.findTextView(this, R.id.merchant_name);
        requestInfoView = ViewUtils.findTextView(this, R.id.tv_request_info);
        timeView = ViewUtils.findTextView(this, R.id.tv_time);
        noContainer = ViewUtils.findLinearLayout(this, R.id.ll_no_container);
        approveContainer = ViewUtils.findLinearLayout(this, R.id.ll_approve_container);
        merchantLogo = ViewUtils.findImageView(this, R.id.merchant_logo);
        appVersionView = ViewUtils.findTextView(this, R.id.tv_app_version);
        textInfoView = ViewUtils.findTextView(this, R.id.text_info);

        locationView=ViewUtils.findTextView(this,R.id.tv_location);
        locationIcon=ViewUtils.findImageView(this,R.id.iv_location);
        // A failure to read the app version is only printed, so the screen still opens without a
        // version label.
        try {
            ViewUtils.setText(appVersionView, CommonUtils.getAppVersion(AppController.getInstance()));
        } catch (Exception e) {
            e.printStackTrace();
        }


        boolean isUserAuthenticated = false;
        // An in-app approval goes straight to verification; if startRequestActivity does not
        // recognize the action it returns false and the request screen is shown instead.
        if (getIntent() != null) {
            if (getIntent().hasExtra("enable_speedthrough"))
                speedThroughEnabled = getIntent().getBooleanExtra("enable_speedthrough", false);


            if (getIntent().hasExtra("isInAppApproval")) {
                boolean isInappApproval = getIntent().getBooleanExtra("isInAppApproval", false);
                if (isInappApproval) {
                    isUserAuthenticated = startRequestActivity();
                }
            }
        }
        // If user was already authenticated, then dont launch any UI.
        if (!isUserAuthenticated) {
            displayRequest();
        }


    }

    /**
     * Starts PinAuthOrPayment and returns true if it was started. MULTIPLE_TASK with NEW_DOCUMENT
     * opens it as its own document task. A category derived from the request number makes intents
     * for different requests distinct, so separate requests do not merge into one task. Each
     * request code used here is handled in onActivityResult.
     */
    private boolean startRequestActivity() {

        Intent intent = new Intent(this, PinAuthOrPayment.class);
        isAuthenticating = getIntent().getBooleanExtra("push_message", false);


        intent.setAction(getIntentAction());
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent
                .FLAG_ACTIVITY_NEW_DOCUMENT);

        if (getIntentExtras() != null) {
            intent.addCategory(SIDRequestHandlingUtil.getIntentCategoryForSIDApprovalRequest
                    (approvalPushData.getRequestNo()));
            intent.putExtras(getIntentExtras());
        }
        // With no action and no mac_lock_action extra, no result is needed, so the screen is
        // started plainly and the method still returns true.
        if (intent.getAction() == null && TextUtils.isEmpty(intent.getStringExtra("mac_lock_action"))) {
            startActivity(intent);
        } else {
            String action = intent.getAction();
            // Request codes: 3 for push approvals or any authenticating launch, 4 for
            // settings-update or account-setup authentication, 8 and 9 for the two
            // password-manager flows. Any other action returns false so the caller shows the
            // request screen.
            if (TextUtils.equals(action, "push_notification_action") ||
                    isAuthenticating) {
                startActivityForResult(intent, 3);
            } else if (TextUtils.equals(action, "com.daab.secureid.notify_settings_update")
                    || TextUtils.equals(getIntentAction(), "com.daab.secureid.auth_for_account_setup")) {
                startActivityForResult(intent, 4);
            } else if (TextUtils.equals(action, "authenticate_user_for_pswd_mgr")) {
                startActivityForResult(intent, 8);
            } else if (TextUtils.equals(action, "authenticate_user_for_pswd_mgr_autofill")) {
                startActivityForResult(intent, 9);
            } else {
                return false;
            }
        }

        return true;

    }

    /**
     * Renders the request, but first runs the gating steps in a fixed order: account setup, then
     * PIN creation, then the invalid-user check. Setup and PIN screens are started for a result,
     * and onActivityResult calls this method again on RESULT_OK, so it runs once per completed
     * gate. The UI is still filled in on each pass underneath any launched screen.
     */
    private void displayRequest() {

        updateSpeedThroughText();

        if (getIntentExtras() != null) {
            Bundle dataBundle = getIntentExtras();

            boolean launchedSetupOrPin = false;

            isAuthenticating = dataBundle.getBoolean("push_message", false);
            // The request number is remembered only when the push_message extra marks this as an
            // authenticating launch; onDestroy clears it later.
            rememberPushRequestNo(approvalPushData.getRequestNo());
            // An authenticating push whose request number is already in AppController's list is
            // treated as a duplicate of one already shown.
            if (AppController.hasRequestNo(approvalPushData.getRequestNo()) && isAuthenticating) {
                Logger.d(logTag, "Request no matched " + approvalPushData.getRequestNo());
                finish();
            }

            merchantId = approvalPushData.getMerchantId();
            String pushType = approvalPushData.getType();
            if (pushType != null && pushType.equals("PAYMENT_REQUEST")) {
                isAuthRequest = false;
            }

            // In-app requests are neither payment nor login: they set the shared unlock flag and
            // send a LAUNCH_SCREEN diagnostic event that includes the paired device name and
            // identifier from MacInfo.
            if (pushType != null && pushType.equals("IN_APP_REQUEST")) {
                isInAppRequest = true;
                isAuthRequest = false;
                mIsLaunchedForMacLockAction = true;
                MacInfo info = getIntent().getParcelableExtra(AppExtraKeys.ExtraKey.MAC_INFO
                        .toString());
                HashMap<String, Object> extras = new HashMap<String, Object>();
                extras.put("event", "LAUNCH_SCREEN");
                extras.put("command", "PINSCREEN");
                extras.put("paired_device_name", info.getMacName());
                AppController.getInstance().sendLogsForElk(info.getMacIdentifier(), extras, DiagnosticsReporter.SendMode.DEBUG_MODE);


            }


            // if not setup, launch merchant registration activity
            if (!MerchantPrefs.isThisMerchantSetupOnDevice(approvalPushData.getMerchantId
                    ()) && isAccountSetupPending) {
                // Request code 1: on RESULT_OK onActivityResult re-enters displayRequest, and the
                // cleared isAccountSetupPending keeps setup from launching again.
                Logger.d(logTag, "pay2u_test isThisMerchantSetupOnDevice: false");
                Intent intent = new Intent(this, AccountSetupActivity.class);
                intent.putExtras(dataBundle);
                intent.setAction("intent_action_setup_pay2u");
                startActivityForResult(intent, 1);
                launchedSetupOrPin = true;
                isAccountSetupPending = false;
            } else if (TextUtils.isEmpty(AppController.getInstance().getSetPin())) {
                // launch enter pin activity to set pin
                Intent intent = new Intent(this, EnterPinActivity.class);
                // Request code 2: an empty stored PIN means none has been set, so one must be
                // created before approval; on RESULT_OK displayRequest runs again and then finds a
                // PIN.
                intent.putExtras(dataBundle);

                startActivityForResult(intent, 2);

                launchedSetupOrPin = true;
            } else if ("push_notification_action".equals(getIntentAction()) && !isInAppRequest && !isAuthenticating) {
                // For plain push approvals, an invalid user gets an alert whose callback finishes
                // the activity; pushes whose type is "push_type" skip this check.
                if (!approvalPushData.isValidUser() && !"push_type".equals(approvalPushData.getType())) {
                    Logger.d(logTag, "getIntentAction(): " + getIntentAction());
                    Logger.d(logTag, "bundle phone number: " + approvalPushData.getReceiverNumber());
                    String title = "";
                    if (isAuthRequest) {
                        title = getResources().getString(R.string.text_title_invalid_auth_request);
                    } else {
                        title = getResources().getString(R.string.text_title_invalid_approve_request);
                    }
                    AlertDialogs.showAlert(title, getResources().getString(R.string.text_msg_invalid_registration), this, false, (title1, msg, c) -> finishOnAlert(title1, msg, c));
                }
            }

            // The request number is registered only on the pass that actually shows the request,
            // not on a pass that hands off to setup or PIN creation, so the later re-entry is not
            // mistaken for a duplicate.
            if (!launchedSetupOrPin) {
                AppController.addRequestNoToList(approvalPushData.getRequestNo());
            }
            String title = approvalPushData.getMerchantName();
            String imgUrl = approvalPushData.getMerchantImageUrl();
            merchantNameView.setText(title);


            // Launches from launchPinScreen store a drawable resource id as the image value. Any
            // value that does not parse as an integer falls into the catch and is loaded as a
            // remote image, with company_logo as the placeholder.
            try {
                int imageResource = Integer.valueOf(approvalPushData.getMerchantImageUrl());
                ImageLoader.displayImageFromLocalResources(merchantLogo, imageResource);
                Logger.d(logTag, "imageResource: " + String.valueOf(imageResource));
            } catch (Exception e) {

                ImageLoader.displayImage(merchantLogo, imgUrl, null, R.drawable.company_logo);
            }

            String msg = "";
            String merchantName = "";
            // The user-name fragment is shaped for where it sits in the message: with user "Sam",
            // an in-app unlock reads "Do you want to unlock device Sam ?" and a login reads "Sam,
            // do you want to login?".
            if (isInAppRequest) {
                merchantName = " " + approvalPushData.getUserName() + " ?";
            } else {
                merchantName = approvalPushData.getUserName() + ", ";
            }
            getSpannableString(merchantName, getResources().getColor(R.color.black));

            // The amount label is the amount, a space and the currency code, falling back to "AED"
            // when no code is given. Example: amount "10" with no code gives "10 AED".
            String amountLabel = approvalPushData.getAmount() + " " + (TextUtils.isEmpty(approvalPushData.getCountryCurrencyCode()) ? "AED" : approvalPushData.getCountryCurrencyCode());

            Logger.d(logTag, "htmlShortDescription: " + approvalPushData.getHtmlShortDescription());
            HashMap<String, String> variables = approvalPushData.getHtmlVariables();
            // Fills the amount placeholder only when the sender did not supply one, so a
            // sender-provided value wins. A null variables map is passed to replaceVariables
            // unchanged.
            if (variables != null && !variables.containsKey("amount")) {
                variables.put("amount", amountLabel);
            }
            Logger.d(logTag, "htmlVariables: " + String.valueOf(variables));
            String html = SIDRequestHandlingUtil.replaceVariables(approvalPushData
                    .getHtmlShortDescription(), variables);
            Logger.d(logTag, "html String after replacing variables: " + String.valueOf(html));

            // Login requests use the HTML description when present and otherwise the built
            // spannable. In-app requests with no action use the unlock prompt. In-app requests
            // with the settings-update or account-setup action use the HTML description. Any other
            // in-app action leaves the message view unchanged.
            if (isAuthRequest || isInAppRequest) {
                if (!isInAppRequest) {
                    if (!TextUtils.isEmpty(html)) { //set text from html if present else set normally
                        Logger.d(logTag, "Setting text from html");
                        requestInfoView.setText(Html.fromHtml(html));
                    } else {
                        msg = "do you want to login?";
                        Logger.d(logTag, "Setting text in normal way 2");
                        requestInfoView.setText(getSpannableStringForAuth(merchantName,
                                msg, this));
                    }

                } else {
                    if (TextUtils.isEmpty(getIntentAction())) {
                        requestInfoView.setText(getSpannableStringStringForMaclock("Do you want to unlock device",merchantName,  this));
                    } else if (TextUtils.equals(getIntentAction(), "com.daab.secureid.notify_settings_update")
                            || TextUtils.equals(getIntentAction(), "com.daab.secureid.auth_for_account_setup")) {
                        requestInfoView.setText(Html.fromHtml(html));
                    }

                }


            } else {
                // Payment requests: the HTML description is used when present; otherwise a
                // four-color "name, question, amount ?" line is built.
                if (!TextUtils.isEmpty(html)) { // set text from html if present else set normally
                    Logger.d(logTag, "Setting text from html");
                    requestInfoView.setText(Html.fromHtml(html));
                } else {
                    Logger.d(logTag, "Setting text in normal way 1");
                    requestInfoView.setText(getSpannableStringForPayment(merchantName, "do you want to approve payment of ", amountLabel, this));
                }
            }

            onAuthenticationSucceeded();

            // Wired after the content is filled, so approve and deny work only once the request
            // has been rendered.
            noContainer.setOnClickListener(denyClickListener);
            approveContainer.setOnClickListener(approveClickListener);
            timeView.setText(currentTime);
            showLocation();
        }

    }

    /**
     * Used as the invalid-user alert callback; the alert's arguments are ignored and the screen
     * just closes.
     */
    private void finishOnAlert(String title1, String msg, Context c) {

        finish();
    }

    /**
     * Writes only while authenticating, except that onDestroy calls it with an empty string to
     * reset the shared value.
     */
    private void rememberPushRequestNo(String requestNo) {
        if (isAuthenticating) {
            mPay2uInternalPushRequestNo = requestNo;
        }
    }

    /**
     * City and country are shown together as "city, country"; if either one is missing, both the
     * text and the icon are hidden.
     */
    private void showLocation() {
        String city=approvalPushData.getUserCity();
        String country=approvalPushData.getUserCountry();
        if(TextUtils.isEmpty(city) || TextUtils.isEmpty(country)){
            ViewVisibility.hide(locationView,locationIcon);
        }else{
            ViewUtils.setText(locationView,city+", "+country);
        }
    }


    private View.OnClickListener denyClickListener = (v) -> onDenyClicked(v);

    /**
     * Reports the rejection for this merchant, then hands off to the base class's rejection
     * handling.
     */
    private void onDenyClicked(View v) {
        sendRejectEvent(merchantId);
        handleUserRejected(false);
    }


    private View.OnClickListener approveClickListener = (v) -> onApproveClicked(v);

    /**
     * Approve reuses the same routing as an in-app launch; its true/false result is not used here.
     */
    private void onApproveClicked(View v) {
        startRequestActivity();
    }


    /**
     * Sets an activity result without passing on URI read or write grant flags. An intent with
     * neither flag is returned as is. On API 26 and above, both grant bits are masked off before
     * the intent is returned.
     */
    public void safeSetResult(int resultCode, Intent intent) {
        // no intent means no uri permission flags to clear
        if (intent == null) {
            setResult(resultCode, null);
            return;
        }
        int flags = intent.getFlags();
        boolean canSetFlags = (flags & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0
                && (flags & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0;
        if (canSetFlags) {
            setResult(resultCode, intent);
        } else { // if intent contains uri permission flags then reset flags

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setFlags(flags & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                setResult(resultCode, intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(logTag, "onActivityResult - requestCode: " + requestCode + "resultCode: " + resultCode);
        // Codes 1 and 2 come back from account setup and PIN creation: on success the request is
        // rendered again, and otherwise the screen closes because approval cannot continue.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                displayRequest();
            } else {
                finish();
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                displayRequest();
            } else {
                finish();
            }
        } else if (requestCode == 6) {
            if (resultCode == RESULT_OK) {
                Intent returnIntent = new Intent();
                if (data != null && data.getExtras() != null) {
                    returnIntent.putExtras(data.getExtras());
                }
                safeSetResult(RESULT_OK, returnIntent);
            }

            finish();
            return;

        } else if (requestCode == 3 || requestCode == 7) {
            if (resultCode == RESULT_OK) {
                if (isAuthenticating) {
                    safeSetResult(resultCode, data);
                }
                finish();
            }
        } else if (requestCode == 4) {
            this.safeSetResult(resultCode == RESULT_OK ? RESULT_OK : RESULT_CANCELED, getIntent());
            Logger.d(logTag, "onActivityResult setting result");

            finish();
        } else if(requestCode == 8) {
            this.safeSetResult(resultCode == RESULT_OK ? RESULT_OK : RESULT_CANCELED, getIntent());
            Logger.d(logTag, "onActivityResult setting result");
            finish();
        } else if(requestCode == 9) {
            if (resultCode == RESULT_OK) {
                this.safeSetResult(resultCode, data);
            } else {
                this.safeSetResult(resultCode, null);
            }
            Logger.d(logTag, "onActivityResult setting result");
            finish();
        } else {
            // Any unlisted request code is passed to the base class's approval handler.
            approvalHandler.onActivityResult(this, requestCode, resultCode, data);
        }
    }


    @Override
    public void onBackPressed() {
        Logger.d(logTag, "onBackPressed(), for request no: " +
                approvalPushData.getRequestNo() + " is removed");
        Logger.d(logTag, "request_test remove called from Pin Screen launcher activity onBack pressed");
        // The request number is dropped from the active list before the base class closes the
        // screen, so the same request can be shown again later.
        AppController.removeRequestNoToList(approvalPushData.getRequestNo());


        super.onBackPressed();

        // Sends a back-press analytics event with the merchant id and the user id stored for that
        // merchant.
        Bundle map = new Bundle();
        map.putString("user_action", "action_backpress");
        map.putString("merchant_id", merchantId);
        map.putString("user_id", MerchantPrefs.getUserIdForOrg(merchantId));
        AnalyticsHelper.sendGAEvent("approval", map);
    }

    @Override
    public void onDestroy() {
        // Static flags are reset here because they outlive the activity; without this, other code
        // would still see an unlock or authentication in progress.
        isAuthenticating = false;
        mIsLaunchedForMacLockAction = false;
        super.onDestroy();
        Logger.d(logTag, "request_test remove called from Pin Screen launcher activity onDestroy");
        // The shared request number is cleared only while it still holds this activity's request,
        // so a newer instance's value is not wiped. The null checks cover the case where onCreate
        // finished before push data was parsed.
        if (approvalPushData != null && TextUtils.equals(mPay2uInternalPushRequestNo, approvalPushData.getRequestNo())) {
            rememberPushRequestNo("");
        }
        if (approvalPushData != null) {
            AppController.removeRequestNoToList(approvalPushData.getRequestNo());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
