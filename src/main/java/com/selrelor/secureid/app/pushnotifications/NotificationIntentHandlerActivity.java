/*
 * Takes the taps and action buttons from approval notifications and routes each one. It hides the
 * shown notification, then rejects the request on the server, opens the PIN screen, or hands the
 * push payload to SIDRequestHandlingUtil for validity checks. Callers start it through
 * startActivity, which packs the extras into an explicit intent and may tag it with the
 * launchNoification action. Every resume runs handleIntent on the current intent and then
 * finishes, so the activity leaves no screen of its own. Reject results come back through
 * onApprovalResponse.
 */
package com.selrelor.secureid.app.pushnotifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.notification.NotificationHelper;
import com.selrelor.secureid.secureid.ApprovalData;
import com.selrelor.secureid.secureid.ApprovalRequestHandler;
import com.selrelor.secureid.settings.SettingsPrefs;
import com.selrelor.secureid.util.ToastUtils;

import org.json.JSONObject;

/**
 * An Activity that handles the notification's intent to authorize and perform a request on the backend.
 */
public final class NotificationIntentHandlerActivity extends Activity {

    public static final String CHANNEL_ID_CHECKING_FOR_APPROVAL_REQ = "channel_id_checking_for_approval_requests";
    public static final String CHANNEL_ID_APPROVAL_REQ = "channel_id_approval_requests";

    public static final String CHANNEL_NAME_CHECKING_FOR_APPROVAL_REQ = "Checking for Approval Requests";
    public static final String CHANNEL_NAME_APPROVAL_REQ = "Approval Request";
    private static final String LOG_TAG = NotificationIntentHandlerActivity.class.getSimpleName();

    /**
     * Builds an explicit intent that carries all of extras. When shouldDirectlyLaunchPinScreen is
     * true, the action becomes launchNoification, which sends handleIntent straight to the PIN
     * screen unless a recognised notification_action is handled first.
     */
    public static void startActivity(Context context, Bundle extras, boolean shouldDirectlyLaunchPinScreen) {

        Logger.d(LOG_TAG, "startActivity Context: " + context + "shouldDirectlyLaunchPinScreen: " + shouldDirectlyLaunchPinScreen);
        Intent intent = new Intent();
        intent.putExtras(extras);
        if (shouldDirectlyLaunchPinScreen) {
            intent.setAction("launchNoification");
        }
        intent.setClass(context, NotificationIntentHandlerActivity.class);
        // Starting an activity from a non-Activity context, such as a service or receiver,
        // requires FLAG_ACTIVITY_NEW_TASK. Adding MULTIPLE_TASK makes each such launch start a new
        // task instead of reusing an existing one.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handling is left to onResume, so the intent is only processed once the activity is in
        // the foreground.
        setIntent(getIntent());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that handleIntent and later getIntent calls see the new
        // extras instead of the ones from the first launch.
        setIntent(intent);
        handleIntent();
    }//onNewIntent()

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onResume() {
        super.onResume();
        handleIntent();
        // Finishing right after handling keeps the activity transient: it only dispatches and
        // shows nothing itself.
        finish();
    }

    /**
     * Does nothing when there is no intent or no extras. The order matters. The notification is
     * hidden first, then an explicit reject or approve action wins and returns early. Next comes
     * the launchNoification action, and only after that the parcelled approval_push_data, whose
     * type decides the payment flag.
     */
    private void handleIntent() {
        Logger.entryLog();
        Intent intent = getIntent();
        if(intent !=null && intent.getExtras()!=null) {
            Bundle bundle = intent.getExtras();

            ApprovalPushData approvalPushData = bundle.getParcelable("approval_push_data");

            // Dismiss the notification
            if (bundle.containsKey("id_notification")) {
                NotificationHelper.hideNotification(bundle.getInt("id_notification"), this);
            }

            if (bundle.containsKey("notification_action")) {
                String action = bundle.getString("notification_action");

                boolean isHandled = false;
                if (TextUtils.equals(action, "notification_action_reject")) {
                    // Reject needs no PIN entry: status REJECTED goes straight to the server, and
                    // the outcome arrives later through onApprovalResponse.
                    new ApprovalRequestHandler(this).sendApprovalResponseToServer("REJECTED", false, "", bundle, this, false, NotificationIntentHandlerActivity::onApprovalResponse);
                    isHandled = true;
                } else if (TextUtils.equals(action, "notification_action_approve")) {
                    // Approve must go through the PIN screen, and the speed-through setting is
                    // forwarded to it.
                    SIDRequestHandlingUtil.launchPinScreen(bundle, this, SettingsPrefs.getInstance().isSpeedThroughEnabled(this));
                    isHandled = true;
                }

                // An unrecognised notification_action value is not treated as handled, so it falls
                // through to the action and payload checks below.
                if (isHandled) {
                    return;
                }
            }

            if (TextUtils.equals(intent.getAction(), "launchNoification")) {
                Logger.d(LOG_TAG, "Intent action: " + intent.getAction());
                SIDRequestHandlingUtil.launchPinScreen(bundle, this, false);
            } else if (approvalPushData != null) {
                String typeOfNotification = approvalPushData.getType();
                if (!TextUtils.isEmpty(typeOfNotification)) {
                    Logger.d(LOG_TAG, "proceedBasedOnValidityOfPush");
                    // The last argument is true only for PAYMENT_REQUEST. Any other non-empty type
                    // is passed on as a non-payment request.
                    SIDRequestHandlingUtil.proceedBasedOnValidityOfPush(getApplicationContext(), bundle, intent, TextUtils.equals(typeOfNotification, "PAYMENT_REQUEST"));
                } else {
                    Logger.d(LOG_TAG, "Type of notification is empty");
                    PushNotificationDispatcher.showPushNotificationToastMessages("", "Not launching pin screen as received type of notification is empty");
                }
            }
        }

    }

    /**
     * Callback for the reject call. On failure it shows the server message, or "Something went
     * wrong" when that message is empty or null. A successful response shows nothing.
     */
    private static void onApprovalResponse(final ApprovalData approvalData, String status, boolean isSuccess, JSONObject data, String responseMessage, final Activity activity) {
        Logger.d(LOG_TAG, "onResponseOfCallApi requestType:  status: "+status +" isSuccess: "+isSuccess +" responseMessage: "+responseMessage +" data: "+data);

        if (!isSuccess) {
            String msgToDisplay = TextUtils.isEmpty(responseMessage) ? "Something went wrong" : responseMessage;
            ToastUtils.longToast(msgToDisplay);
        }
    }
}
