/*
 * Decides what happens when an approval or authentication request arrives, either from a push
 * message or from inside the app. handleAuthAndApprovalPushNotification filters out repeats,
 * unknown merchants and requests meant for another user. It then either posts a plain
 * notification, when the PIN screen is already on top, or runs an optional device integrity check
 * before handing off to routeApprovalPush. That method either starts the PIN screen directly or
 * goes through proceedBasedOnValidityOfPush, which acknowledges pushed requests with the server
 * before it records a transaction and launches the PIN screen or a full-screen Approve/Reject
 * notification. AppController's request number list is the shared state: a request is added on
 * first arrival and removed on the rejection paths.
 */
package com.selrelor.secureid.app.pushnotifications;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.daab.secureid.R;
import com.selrelor.andorid.util.DateTimeUtils;
import com.selrelor.app.AppUtils;
import com.selrelor.logging.Logger;
import com.selrelor.notification.NotificationHelper;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.secureid.app.AccountInfo;
import com.selrelor.secureid.app.ApprovalFlowManager;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.EnterPinActivity;
import com.selrelor.secureid.device_integrity.IntegrityChecker;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.secureid.secureid.PinScreenLauncherActivity;
import com.selrelor.secureid.secureid.api.AcknowledgeNotificationApi;
import com.selrelor.secureid.transactions.TransactionHistoryManager;
import com.selrelor.secureid.transactions.model.PushAckInfo;
import com.selrelor.secureid.transactions.model.TransactionStatus;
import com.selrelor.secureid.util.ToastUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Only static helpers with no fields of their own; state lives in AppController, MerchantPrefs and
 * the Bundle passed from method to method.
 */
public final class SIDRequestHandlingUtil {
    /**
     * Builds the category that ties one PIN screen task to one request, e.g. request "42" gives
     * "cat_pin42". routeApprovalPush and launchPinScreen add this string, and the repeat check
     * looks for it, so all three must use this method.
     */
    public static String getIntentCategoryForSIDApprovalRequest(String requestNo) {
        return "cat_pin" + requestNo;
    }

    /**
     * Returns true when the push's receiver matches the stored account by mobile number, national
     * number or mail id. Returns false for null push data or a merchant id with no stored details.
     * Example: a receiver number equal to the stored national number with a different email still
     * gives true. TextUtils.equals counts two nulls as equal, so a push and an account that both
     * lack a mail id also match.
     */
    public static boolean isUserValid(ApprovalPushData pushData, String merchantId) {
        if (pushData == null) {
            return false;
        }

        AccountInfo info = MerchantPrefs.getMerchantDetailsObject(merchantId);

        if (info == null) {
            return false;
        }

        boolean hasMobileNum = TextUtils.equals(pushData.getReceiverNumber(), info.getMobile_no()) || TextUtils.equals(pushData.getReceiverNumber(), info.getmNationalNo());
        boolean hasMailId = TextUtils.equals(pushData.getReceiverEmail(), info.getmMailId());
        // a match on either the mobile/national number or the mail id is enough
        Logger.d("SIDRequestHandlingUtil", "isUserValid hasMobileNum: " + hasMobileNum + " hasMailId: " + hasMailId);
        return (hasMobileNum || hasMailId);
    }

    /**
     * True only when the type equals the literal "push_type"; the caller treats this as a second,
     * independent reason to accept a push. Unlike isUserValid there is no null check, so callers
     * must pass non-null data.
     */
    public static boolean shouldShowPush(ApprovalPushData pushData) {
        Logger.d("SIDRequestHandlingUtil", "pushData_type: " + pushData.getType());
        boolean show = TextUtils.equals(pushData.getType(), "push_type");
        Logger.d("SIDRequestHandlingUtil", "shouldShowPush: " + show);
        return show;
    }

    /**
     * Runs its filters in a fixed order: repeat check, merchant lookup, receiver match. It then
     * chooses between a plain notification and routing. The caller's bundle is filled here and
     * reused downstream as the carrier of the push data. isPayment only reaches
     * showPushNotification, where it picks the notification title.
     */
    public static void handleAuthAndApprovalPushNotification(Context context, ApprovalPushData pushData, boolean isPayment, Bundle bundle) {
        // Toasts are posted to the main looper so they run on the UI thread whichever thread calls
        // this method.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Logger.d("SIDRequestHandlingUtil", "push_test requestno: " + pushData.getRequestNo());
        Logger.d("SIDRequestHandlingUtil", "push_test AppController.hasRequestNo(requestNo): " + AppController.hasRequestNo(pushData.getRequestNo()));
        Logger.d("SIDRequestHandlingUtil", "push_test  AppController.getInstance().shouldDismissPush(requestNo) : " + AppController.getInstance().shouldDismissPush(pushData.getRequestNo(), pushData.getMerchantName()));

        // Repeats are not dropped outright. On Lollipop and above the code first tries to bring
        // the matching PIN screen forward and stops only if that works. Otherwise, and always
        // below Lollipop, handling falls through to the checks below without adding the request
        // number again.
        if (AppController.hasRequestNo(pushData.getRequestNo())
                || AppController.getInstance()
                .shouldDismissPush(pushData.getRequestNo(), pushData.getMerchantName())) {
            // this is a repeat push or it's too close to last received same push
            // neglect this
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // navToTask is given the per-request category, so it can only match a PIN screen
                // started with that category by routeApprovalPush or launchPinScreen.
                boolean isPinScreenFound = AppUtils.navToTask(
                        null,
                        context,
                        getIntentCategoryForSIDApprovalRequest(pushData.getRequestNo()),
                        false);
                // A request number equal to PinScreenLauncherActivity.mPay2uInternalPushRequestNo
                // is also treated as already handled, even when no task was found.
                if (isPinScreenFound || TextUtils.equals(pushData.getRequestNo(),
                        PinScreenLauncherActivity.mPay2uInternalPushRequestNo)) {
                    Logger.d("SIDRequestHandlingUtil", "navigated to existing pin screen in recents");
                    // The toast appears only while debug mode is running; otherwise the repeat is
                    // dropped silently.
                    if (AppController.getInstance().isDebugModeRunning()) {
                        mainHandler.post(() -> showNeglectToastInRecents(context));
                    }
                    return;
                } else {
                    // no pin screen task found: continue handling the push
                    Logger.d("SIDRequestHandlingUtil", "pin screen task not found in recents");
                    if (AppController.getInstance().isDebugModeRunning()) {
                        mainHandler.post(() -> showNeglectToastNoTask(context));
                    }
                }
            }
        } else {
            Logger.d("SIDRequestHandlingUtil", "request_test add to list called from NotificationIntentHandle activity");
            // Recording the number on first sighting lets a later copy be detected as a repeat;
            // the rejection returns below remove it again.
            AppController.addRequestNoToList(pushData.getRequestNo());
        }

        AccountInfo accountInfo = MerchantPrefs.getMerchantDetailsObject(
                pushData.getMerchantId());
        if (accountInfo == null) {
            // merchant is not set up on this device
            Logger.d("SIDRequestHandlingUtil", "This merchant is not setUp on device " +
                    "removing request no from list");
            // Removing the number here keeps a later push for the same request from being treated
            // as a repeat once the merchant exists on the device.
            mainHandler.post(() -> showMerchantNotSetupToast(context));
            AppController.removeRequestNoToList(pushData.getRequestNo());
            return;
        }

        String merchantId = accountInfo.getmMerchantId();
        boolean isUserValid = isUserValid(pushData, merchantId);
        boolean showPush = shouldShowPush(pushData);
        // The push is rejected only when both checks fail. A receiver mismatch with type
        // "push_type" still proceeds, and a matching receiver proceeds with any type.
        if (!isUserValid && !showPush) {
            String messageForDebugToast = "Neglecting push notification - This push is for number "
                    + pushData.getReceiverNumber()
                    + " email "
                    + pushData.getReceiverEmail()
                    + " merchant id "
                    + pushData.getMerchantId();
            Logger.d("SIDRequestHandlingUtil", messageForDebugToast);

            mainHandler.post(() -> showDebugMessage(messageForDebugToast));
            AppController.removeRequestNoToList(pushData.getRequestNo());
            return;
        }

        // "approval_push_data" is the key that proceedBasedOnValidityOfPush, launchPinScreen and
        // showPushNotification read the push data back from.
        bundle.putParcelable("approval_push_data", pushData);
        bundle.putString("type_of_notification", pushData.getType());
        bundle.putString("message", pushData.getMessage());
        bundle.putBoolean("isInAppApproval", false);

        Intent intent = new Intent();
        // Intent.putExtras copies the bundle's current entries. Keys the bundle gains afterwards,
        // such as enable_speedthrough or the push data updated after acknowledgement, do not reach
        // this intent.
        intent.putExtras(bundle);

        // When the PIN screen is already the current activity, nothing is launched over it. A
        // plain notification that opens NotificationIntentHandlerActivity is posted instead, and
        // the method returns before the integrity check.
        boolean isPinScreenLaunched = AppController.getInstance().getCurrentActivity() instanceof EnterPinActivity;
        if (isPinScreenLaunched) {
            int notificationId = 0;

            // The request id doubles as the PendingIntent request code: "1234" gives 1234. A
            // non-numeric or null id makes Integer.parseInt throw NumberFormatException, and a
            // random int is used instead.
            try {
                notificationId = Integer.parseInt(pushData.getRequestId());
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                notificationId = CommonUtils.getRandomInt();
            }

            // AUTH_REQUEST uses the auth message with only the merchant name. Any other type fills
            // the approval string with bank, amount, currency code and merchant name in that
            // order, which must match that resource's placeholders.
            String pushMessage = "AUTH_REQUEST".equals(pushData.getType())
                    ? String.format(context.getResources().getString(R.string.title_auth_push_message), pushData.getMerchantName())
                    : String.format(context.getResources().getString(R.string.tv_title_approval_request),
                    pushData.getBankName(), pushData.getAmount(),
                    pushData.getCountryCurrencyCode(),
                    pushData.getMerchantName());


            int requestCode = CommonUtils.getRandomInt();

            intent.setClass(context, NotificationIntentHandlerActivity.class);
            // Without FLAG_UPDATE_CURRENT, a matching PendingIntent that already exists with the
            // same request code keeps its old extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);

            NotificationHelper.showNotification(
                    context,
                    NotificationHelper.NotificationStyle.SIMPLE_NOTIFICATION,
                    R.drawable.ic_sid_grey_notif_logo,
                    true, true,
                    context.getResources().getString(R.string.app_name),
                    pushMessage,
                    context.getResources().getString(R.string.notification_status_bar_message),
                    null, contentIntent,
                    0, true, requestCode, "channel_id_approval_requests",
                    "Approval Request", true
            );


            return;
        }

        // The integrity check runs only when the interval rule calls for it; otherwise routing
        // happens at once.
        boolean shouldCheckDeviceIntegrity = IntegrityChecker.getInstance().shouldCallSafetyNetAPIBasedOnInterval(context);
        Logger.d("SIDRequestHandlingUtil", "shouldCheckDeviceIntegrity : " + shouldCheckDeviceIntegrity);

        if (shouldCheckDeviceIntegrity) {//start check device Integrity based on time interval
            // The result arrives through the callback, so routing happens there. On failure the
            // request number is removed and no PIN screen is shown.
            AppController.getInstance().callSafetyNetAPI(context, pushData.getStringRepresentation(),
                    new IntegrityChecker.ResultCallback() {
                        @Override
                        public void onResultCallBack(boolean isSuccess) {
                            Logger.d("SIDRequestHandlingUtil", "shouldCheckDeviceIntegrity isSuccess : " + isSuccess);
                            if (isSuccess) {
                                routeApprovalPush(context, pushData, intent, bundle, isPayment);
                            } else {
                                AppController.removeRequestNoToList(pushData.getRequestNo());
                                PushNotificationDispatcher.showPushNotificationToastMessages("", "not launching pin screen as DeviceIntegrity failed");
                            }
                        }
                    }
            );
        } else {
            routeApprovalPush(context, pushData, intent, bundle, isPayment);
        }
    }

    /**
     * Both neglect toasts show the same string resource and differ only in which branch posts
     * them.
     */
    private static void showNeglectToastInRecents(Context context) {
        ToastUtils.showDebugToast(context.getResources().getString(R.string.text_toast_neglect_notification));
    }

    private static void showNeglectToastNoTask(Context context) {
        ToastUtils.showDebugToast(context.getResources().getString(R.string.text_toast_neglect_notification));
    }

    private static void showMerchantNotSetupToast(Context context) {
        ToastUtils.showDebugToast(context.getResources().getString(R.string.text_toast_merchant_not_setup));
    }

    private static void showDebugMessage(String message) {
        ToastUtils.showDebugToast(message);
    }

    /**
     * Three outcomes. An in-app request from an Activity starts the PIN screen at once. Other
     * requests start NotificationIntentHandlerActivity directly when launching is allowed. The
     * rest go through acknowledgement and may end as a notification.
     */
    private static void routeApprovalPush(
            Context context,
            ApprovalPushData pushData,
            Intent intent,
            Bundle bundle,
            boolean isPayment
    ) {
        // NEW_DOCUMENT together with MULTIPLE_TASK gives each request its own task in recents,
        // which, with the per-request category, lets the repeat check find it later.
        if (context instanceof Activity && !pushData.isFromPush()) {
            intent.setClass(context, PinScreenLauncherActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.setAction("push_notification_action");
            intent.addCategory(getIntentCategoryForSIDApprovalRequest(pushData.getRequestNo()));
            context.startActivity(intent);
        } else if (!shouldShowNotificationInsteadOfLaunching(context)) {
            // Reached for pushed requests or non-Activity contexts on an unlocked device below
            // Android 10; no acknowledgement call happens on this path.
            NotificationIntentHandlerActivity.startActivity(context, bundle, false);
        } else {
            // The intent is prepared as the target of a later PendingIntent. NEW_TASK is needed
            // because it may be started from a notification or the application context.
            intent.setAction("launchNoification");
            intent.setClass(context, NotificationIntentHandlerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            Logger.d("SIDRequestHandlingUtil", "proceedBasedOnValidityOfPush");
            proceedBasedOnValidityOfPush(context, bundle, intent, isPayment);
        }
    }

    /**
     * Example: Android 9 unlocked gives false; Android 9 locked gives true; Android 10 or later
     * gives true whatever the lock state.
     */
    public static boolean shouldShowNotificationInsteadOfLaunching(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || CommonUtils.isDeviceLocked(context.getApplicationContext());
    }

    /**
     * Reads the push data back from the bundle rather than taking it as a parameter. It returns
     * with only a log line when that data or the merchant's stored details are missing.
     */
    static void proceedBasedOnValidityOfPush(Context context, Bundle bundle, Intent intent, boolean isPayment) {
        AcknowledgeNotificationApi ackPushApi = new AcknowledgeNotificationApi();

        ApprovalPushData pushData = bundle.getParcelable("approval_push_data");
        if (pushData == null) {
            Logger.e("SIDRequestHandlingUtil", "proceedBasedOnValidityOfPush pushData null in bundle");
            return;
        }

        String merchantId = pushData.getMerchantId();
        AccountInfo accInfo = MerchantPrefs.getMerchantDetailsObject(merchantId);
        if (accInfo == null) {
            Logger.e("SIDRequestHandlingUtil", "proceedBasedOnValidityOfPush merchant info null id: " + merchantId);
            return;
        }
        String finalUrlForOrg = accInfo.getFinalUrlForOrg();
        String merchantCertificateName = AppController.getInstance().getMerchantCertificateName(merchantId);
        String merchantDeviceId = accInfo.getmMerchantDeviceId();

        // Pushed requests must be acknowledged by the server before anything is shown. In-app
        // requests are saved as PENDING and shown straight away.
        boolean isPush = pushData.isFromPush();
        Logger.d("SIDRequestHandlingUtil", "pushData isFromPush: " + isPush);
        Logger.d("SIDRequestHandlingUtil", "pushData requestNo: " + pushData.getRequestNo());
        // The application context is used for the notifications and launches, including those made
        // inside the acknowledgement callback.
        final Context finalContext = context.getApplicationContext();
        if (isPush) {
            // isProcessingPush and the "checking" notification bracket the acknowledgement call:
            // both are set before the call and cleared first thing in the callback.
            AppController.isProcessingPush = true;
            showCheckingForRequestsNotification(true, finalContext, intent);
            final String finalMerchantId = merchantId;
            ackPushApi.pushAckApiCall(
                    pushData.getEntityId(),
                    pushData.getEntityType(),
                    finalUrlForOrg,
                    merchantCertificateName,
                    merchantDeviceId,
                    finalMerchantId,
                    (status, success, isPushValid, msg) -> {
                        Logger.d("SIDRequestHandlingUtil",
                                "handleAuthAndApprovalPushNotification response received at: " +
                                        DateTimeUtils.getCurrentTimeStringWithMilliSeconds());
                        AppController.isProcessingPush = false;
                        showCheckingForRequestsNotification(false, finalContext, intent);
                        Logger.d("SIDRequestHandlingUtil", "Push Acknowledgment api response status "
                                + success + " isPushValid: " + isPushValid + " msg: " + msg);
                        // The acknowledgement result is attached to the push data and put back
                        // into the bundle, so the screen started from the bundle receives it; the
                        // intent is not updated.
                        pushData.setPushAckInfo(new PushAckInfo(success, status, msg, isPushValid));
                        bundle.putParcelable("approval_push_data", pushData);
                        // A valid push is saved as PENDING and follows the same launch-or-notify
                        // choice as in-app requests. An invalid one is saved as EXPIRED when the
                        // call itself succeeded and as ERROR otherwise, e.g. success=true with
                        // isPushValid=false gives EXPIRED.
                        if (isPushValid) {
                            TransactionHistoryManager.INSTANCE.saveTxn(pushData, null, null, TransactionStatus.PENDING, false);
                            if (shouldShowNotificationInsteadOfLaunching(context)) {
                                launchPinOrShowNotification(finalContext, bundle, intent, finalMerchantId, isPayment);
                            } else {
                                PushNotificationDispatcher.showPushNotificationToastMessages("", "launching pin screen " +
                                        "as AcknowledgePushNotification success");
                                NotificationIntentHandlerActivity.startActivity(finalContext, bundle, true);
                            }
                        } else {
                            PushNotificationDispatcher.showPushNotificationToastMessages("", "not launching pin screen " +
                                    "as AcknowledgePushNotification failed");
                            AppController.removeRequestNoToList(pushData.getRequestNo());
                            TransactionHistoryManager.INSTANCE.saveTxn(pushData, null, null, success ? TransactionStatus.EXPIRED : TransactionStatus.ERROR, true);
                        }
                    });
        } else {
            TransactionHistoryManager.INSTANCE.saveTxn(pushData, null, null, TransactionStatus.PENDING, false);
            if (shouldShowNotificationInsteadOfLaunching(context)) {

                launchPinOrShowNotification(finalContext, bundle, intent, merchantId, isPayment);
            } else {
                launchPinScreen(bundle, finalContext, false);
            }
        }
    }

    private static void launchPinOrShowNotification(Context context, Bundle bundle, Intent intent, String merchantId, boolean isPayment) {
        // Counts as foreground only when the current activity is a FragmentActivity that is at
        // least RESUMED. A paused activity or any other activity type counts as background and
        // leads to a notification.
        boolean inForeground = AppController.getInstance().getCurrentActivity() instanceof FragmentActivity &&
                ((FragmentActivity) AppController.getInstance().getCurrentActivity()).getLifecycle()
                        .getCurrentState().isAtLeast(Lifecycle.State.RESUMED);

        if (inForeground) {
            PushNotificationDispatcher.showPushNotificationToastMessages("", "launching pin screen " +
                    "as AcknowledgePushNotification success");
            NotificationIntentHandlerActivity.startActivity(context, bundle, true);
        } else {
            PushNotificationDispatcher.showPushNotificationToastMessages("", "showing notification" +
                    " as AcknowledgePushNotification success and app is not in foreground");
            showPushNotification(bundle, intent, merchantId, context, isPayment);
        }
    }

    private static void showPushNotification(Bundle bundle, Intent intent, String merchantId, Context context, boolean isPayment) {
        ApprovalPushData pushData;

        // Prefers the parcelled push data; otherwise it rebuilds one from the bundle's individual
        // entries through the Builder.
        if (bundle.containsKey("approval_push_data")) {
            pushData = bundle.getParcelable("approval_push_data");
        } else {
            pushData = new ApprovalPushData.Builder(bundle).build();
        }

        // The id comes from the request number's hash, so a repeat of the same request replaces
        // its notification. Approve and reject use the id plus 1 and plus 2 because PendingIntents
        // ignore extras when matching: a hash of 5000 gives 5000, 5001 and 5002. Otherwise
        // FLAG_UPDATE_CURRENT would merge the three.
        int notificationId = pushData.getRequestNo().hashCode();
        intent.putExtra("id_notification", notificationId);
        intent.putExtra("notification_timestamp", System.currentTimeMillis());

        String merchantName = pushData.getMerchantName();

        AccountInfo info = MerchantPrefs.getMerchantDetailsObject(merchantId);

        // Falls back to the stored merchant name when the push carries none.
        if (TextUtils.isEmpty(merchantName) && info != null) {
            merchantName = info.getmMerchantName();
        }

        String title;
        if (isPayment) {
            title = context.getResources().getString(R.string.payment_push_notification_message, merchantName);
        } else {
            title = context.getResources().getString(R.string.login_push_notification_message, merchantName);
        }

        CharSequence text = pushData.getDisplayMessageFromTemplate();
        // The expanded text is the title and the template message joined by one space.
        String textExpanded = title + " " + text;

        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Copies of the base intent keep the action extras separate, so the content tap carries no
        // notification_action.
        Intent rejectIntent = new Intent(intent);
        rejectIntent.putExtra("notification_action", "notification_action_reject");
        PendingIntent rejectPendingIntent = PendingIntent.getActivity(context, notificationId + 2, rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent approvalIntent = new Intent(intent);
        approvalIntent.putExtra("notification_action", "notification_action_approve");
        PendingIntent approvePendingIntent = PendingIntent.getActivity(context, notificationId + 1, approvalIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Action approveAction = new NotificationCompat.Action.Builder(R.drawable.contact_icon, toColoredHtml("Approve",
                context.getResources().getColor(R.color.password_green)), approvePendingIntent).build();

        NotificationCompat.Action rejectAction = new NotificationCompat.Action.Builder(R.drawable.red_dot, toColoredHtml("Reject",
                context.getResources().getColor(R.color.password_red)), rejectPendingIntent).build();

        Logger.d("SIDRequestHandlingUtil", "calling showTimeSensitiveFullScreenNotification");
        NotificationHelper.showTimeSensitiveFullScreenNotification(title, text, textExpanded,
                AppController.getInstance(), notificationId, 60000L,
                "channel_id_approval_requests",
                "Approval Request",
                R.drawable.ic_sid_grey_notif_logo,
                true,
                contentIntent,
                rejectAction,
                approveAction);
    }

    /**
     * The fixed id 1001 lets the hide branch remove exactly the notification the show branch
     * posted. A fresh random request code is used on each call.
     */
    private static void showCheckingForRequestsNotification(boolean show, Context context, Intent intent) {
        int randomCode = CommonUtils.getRandomInt();
        PendingIntent contentIntent = PendingIntent.getActivity(context, randomCode, intent, PendingIntent.FLAG_IMMUTABLE);

        if (show) {
            NotificationHelper.showNotification(
                    context,
                    NotificationHelper.NotificationStyle.SIMPLE_NOTIFICATION,
                    R.drawable.ic_sid_grey_notif_logo,
                    false, true,
                    context.getResources().getString(R.string.app_name),
                    "Checking for authentication requests",
                    "Checking for authentication requests",
                    null, contentIntent,
                    0, false, 1001,
                    "channel_id_checking_for_approval_requests",
                    "Checking for Approval Requests", false
            );
        } else {
            NotificationHelper.hideNotification(1001,
                    context);
        }
    }

    private static CharSequence toColoredHtml(String str, int color) {
        // Wraps the label in a font tag with the colour int written out by string concatenation;
        // used for the Approve and Reject labels.
        return HtmlCompat.fromHtml("<font color=\"" + color + "\">" + str + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Builds a fresh intent instead of reusing the caller's. enable_speedthrough is written into
     * the bundle before putExtras so the copy includes it. Returns without launching when the
     * bundle holds no push data.
     */
    static void launchPinScreen(Bundle bundle, Context context, boolean speedThroughAllowed) {
        Logger.d("SIDRequestHandlingUtil", "launchPinScreen");
        Intent intent = new Intent();
        ApprovalPushData pushData = bundle.getParcelable("approval_push_data");
        if (pushData == null) {
            Logger.e("SIDRequestHandlingUtil", "launchPinScreen pushData null in bundle");
            return;
        }
        intent.setClass(context, PinScreenLauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.setAction("push_notification_action");
        intent.addCategory(getIntentCategoryForSIDApprovalRequest(pushData.getRequestNo()));

        bundle.putBoolean("enable_speedthrough", speedThroughAllowed);

        intent.putExtras(bundle);
        ApprovalFlowManager.getInstance().launchPinScreenToCallApisAfterAuthentication(context, intent);
    }

    /**
     * Fills ${key} placeholders from the map. It returns "" for a null map, empty html, or any
     * placeholder left over, for instance from a key missing in the map or a value that itself
     * contains "${".
     */
    public static String replaceVariables(String htmlString, HashMap<String, String> appDataMap) {
        String replacedString = "";

        if (appDataMap == null || TextUtils.isEmpty(htmlString)) {
            return replacedString;
        }

        replacedString = htmlString;
        Iterator<Map.Entry<String, String>> iterator = appDataMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> variable = iterator.next();
            // Each pass replaces every occurrence of one key. htmlString is then set to the result
            // so the next pass builds on it rather than on the original text.
            replacedString = htmlString.replace("${" + variable.getKey() + "}", variable.getValue());
            Logger.d("SIDRequestHandlingUtil", "variable.getKey(): " + variable.getKey()
                    + ", variable.getValue(): " + variable.getValue());

            Logger.d("SIDRequestHandlingUtil", "html string replacing: " + replacedString);
            htmlString = replacedString;
        }

        // Example: "Pay ${amt} to ${name}" with only amt=10 ends as "Pay 10 to ${name}", which
        // still holds "${", so "" is returned. With an empty map, html without placeholders comes
        // back unchanged.
        if (replacedString.contains("${")) {
            // this means some variables are left in html string
            // it can be safely considered as corrupted html
            replacedString = "";
        }
        return replacedString;
    }
}
