/*
 * Coordinates approval flows that pass through the PIN screen. It builds intents that carry an
 * ApprovalPushData for several callers: mac-lock actions, the password manager, account setup and
 * autofill. It launches the PIN screen unless a brute-force lockout is flagged or, where the
 * caller allows it, an auth session is still alive. After authentication or rejection, it sends
 * the decision to the server through an ApprovalRequestHandler, and the reply returns through
 * approvalResponseListener into onRequestApprovalResponse. One lazily created instance holds the
 * shared state: the push data and push-message flag from the last handled intent, the handler, and
 * a two-minute session flag. handleUserRejected or onPostAuthentication must therefore run before
 * any reply is processed.
 */
package com.selrelor.secureid.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.app.AppExtraKeys;
import com.selrelor.app.AppUtils;
import com.selrelor.app.MacInfo;
import com.selrelor.andorid.util.NetworkUtils;
import com.selrelor.passwordmanager.autofill.AutofillAuthHelper;
import com.selrelor.passwordmanager.binding.LoadingIndicator;
import com.selrelor.passwordmanager.model.CredentialDataRepo;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.secureid.app.pushnotifications.ApprovalPushData;
import com.selrelor.secureid.app.pushnotifications.SIDRequestHandlingUtil;
import com.selrelor.secureid.lockout.BruteForceManager;
import com.selrelor.secureid.maclock.MacLockManager;
import com.selrelor.secureid.passwordmanagerintegration.PasswordManagerAppHelper;
import com.selrelor.secureid.secureid.ApprovalData;
import com.selrelor.secureid.secureid.AuthenticationResultScreen;
import com.selrelor.secureid.secureid.ApprovalRequestHandler;
import com.selrelor.secureid.secureid.HomeActivity;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.secureid.secureid.PinAuthOrPayment;
import com.selrelor.secureid.secureid.PinScreenLauncherActivity;
import com.selrelor.secureid.transactions.TransactionHistoryManager;
import com.selrelor.secureid.transactions.model.TxnRequestInfo;
import com.selrelor.secureid.util.ToastUtils;
import com.selrelor.sync.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalFlowManager {
    private static ApprovalFlowManager sInstance;
    /**
     * Set from the approval_push_data extra by loadApprovalPushData and null until that first
     * runs; onRequestApprovalResponse copies merchant, request, amount and acknowledgement fields
     * from it.
     */
    private ApprovalPushData pushData = null;
    static final String TAG = "b";
    /**
     * Passed to every sendApprovalResponseToServer call in this class, so all server replies end
     * up in onRequestApprovalResponse with the calling activity.
     */
    private ApprovalRequestHandler.ApprovalResponseListener approvalResponseListener = (requestType, status, isSuccess, data, responseMessage, context) ->
            onRequestApprovalResponse(requestType, status, isSuccess, data, responseMessage, context);
    /**
     * Becomes true when onPostAuthentication handles an intent with extras and false again after
     * the two-minute timeout; the check-and-launch methods return true without a PIN while it is
     * set.
     */
    boolean authSessionAlive = false;
    /**
     * Created on first use in onPostAuthentication and set back to null by its own timeout
     * runnable.
     */
    Handler timeoutHandler;
    private ApprovalRequestHandler approvalCallback;
    /**
     * Read from the push_message extra; when true only the current activity is finished, otherwise
     * finishAffinity closes the whole task stack.
     */
    private boolean isPushMessage;

    /**
     * Routes the server reply on two axes: the isSuccess flag and whether the status is REJECTED.
     * A rejection closes the screen in both cases, and a successful non-rejection opens the result
     * screen. A failed non-rejection shows a toast and closes only if the server asks for it.
     */
    private void onRequestApprovalResponse(ApprovalData requestType, String status, boolean isSuccess, JSONObject data, String responseMessage, Activity context) {
        Logger.d(TAG, "onRequestApprovalResponse: requestType: " + requestType.getRequestType() + " status: " + status +
                " isSuccess: " + isSuccess + " data: " + (data == null ? "null" : data.toString()) + " responseMessage: " + responseMessage);
        boolean paymentRequest = requestType.isPaymentRequest();
        if (isSuccess) {
            Bundle response = new Bundle();

            // Fields parsed from the response JSON come first; the lines below copy the rest from
            // the stored request data, so pushData must already be loaded here.
            ApprovalPushData.Builder builder = getPushDataBuilderFromResponse(isSuccess, data);
            // The status is found either at the top level or nested under content; see
            // parseSecureRequestStatus.
            response.putBoolean("secure_request_status", parseSecureRequestStatus(isSuccess, data));
            builder.setMerchantInfo(pushData.getMerchantId(), pushData.getMerchantName(), pushData.getMerchantImageUrl());
            builder.setRequestNo(pushData.getRequestNo());
            builder.shouldBeIncludedWithSetResult(pushData.shouldBeIncludedWithSetResult());
            // Amount and currency code are carried over only for payment requests; other request
            // types leave them unset.
            if (paymentRequest) {
                builder.setAmount(pushData.getAmount());
                builder.setCountryCurrencyCode(pushData.getCountryCurrencyCode());
            }

            builder.setTxnRequestInfo(pushData.getTxnRequestInfo());
            if (TextUtils.equals(status, "REJECTED")) {
                if (isPushMessage) {
                    // A push-originated rejection returns RESULT_OK with the parsed result bundle
                    // to the launching activity before finishing.
                    context.setResult(Activity.RESULT_OK, new Intent().putExtras(AuthenticationResultScreen.parseBundle(response)));
                    context.finish();
                } else {
                    context.finishAffinity();
                }
            } else {
                // This local shadows the field, so the acknowledgement info on the next line is
                // explicitly read from this.pushData.
                ApprovalPushData pushData = builder.build();
                pushData.setPushAckInfo(this.pushData.getPushAckInfo());
                AuthenticationResultScreen.startActivity(context, true, pushData, paymentRequest, response, 6);
            }
        } else {
            Logger.d(TAG, "api response fail");
            if (TextUtils.equals(status, "REJECTED")) {
                if (isPushMessage) {
                    context.finish();
                } else {
                    context.finishAffinity();
                }
            } else {
                // Non-rejection failures always toast, using the server message when present and a
                // generic text otherwise.
                ToastUtils.longToast(TextUtils.isEmpty(responseMessage) ? "Something went wrong" : responseMessage);
                try {
                    // The screen is closed only if content.dismiss_pin_screen is true; a missing
                    // content object throws JSONException, which is logged and leaves the screen
                    // open.
                    if(data!=null) {
                        JSONObject res = data.getJSONObject("content");
                        if (res.has("dismiss_pin_screen") && (boolean) res.get("dismiss_pin_screen")) {
                            if (isPushMessage) {
                                context.finish();
                            } else {
                                context.finishAffinity();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lazy singleton created without locking, so first access is expected from a single thread.
     */
    public static ApprovalFlowManager getInstance() {
        if (sInstance == null) {
            sInstance = new ApprovalFlowManager();
        }
        return sInstance;
    }

    private ApprovalFlowManager() {
    }

    /**
     * Returns the boolean secure_request_status, searching through nested content objects until
     * the key is found. For example, {"content":{"secure_request_status":true}} with isSuccess
     * true gives true. The same JSON with isSuccess false gives false, because a failed request
     * never reports a positive status. Null data, a missing key or an unreadable value all give
     * false.
     */
    private static boolean parseSecureRequestStatus(boolean isSuccess, JSONObject data) {
        if (null != data) {
            if (data.has("secure_request_status")) {
                if (isSuccess) {
                    try {
                        return data.getBoolean("secure_request_status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
            // Recursion descends one content level per call and stops when a level has the key or
            // no content.
            if (data.has("content")) {
                    try {
                        return parseSecureRequestStatus(isSuccess, data.getJSONObject("content"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        }
        return false;
    }

    /**
     * Builds the builder from a server reply, unwrapping one content level when it is present. All
     * values are read before any builder setter is called. Any missing key or wrong type is
     * therefore caught by the broad catch and returns an empty builder rather than a partly filled
     * one. Null data also returns an empty builder.
     */
    public static ApprovalPushData.Builder getPushDataBuilderFromResponse(boolean isSuccess, JSONObject data) {
        Logger.d(TAG, "getPushDataBuilderFromResponse data: " + (data != null ? data.toString() : "null"));
        ApprovalPushData.Builder builder = new ApprovalPushData.Builder();
        if (data == null) return builder;
        try {
            if (data.has("content")) {
                data = data.getJSONObject("content");
            }
            String requestNo = (String) data.get("secure_request_no");
            boolean isSecureStatus = false;
            if (isSuccess) {
                // On success the status key must exist and be a boolean, or this read throws and
                // the builder stays empty.
                isSecureStatus = (boolean) data.get("secure_request_status");
            }
            String enityType = (String) data.get("entity_type");
            JSONObject jsonObject = data.getJSONObject("template_data");

            String shortDescription = jsonObject.getString("short_description");
            String title = jsonObject.getString("title");
            // Variables arrive as a JSON string inside template_data and are converted into a
            // string map.
            HashMap<String, String> variables = JsonUtils.JSONStringToHashMapWithValueAsString(jsonObject.getString("variables"));

            builder.setRequestId(requestNo)
                    .setEntityType(enityType)
                    .setHtmlShortDescription(shortDescription)
                    .setTitle(title)
                    .setHtmlVariables(variables);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }

    /**
     * Returns true only when an auth session is already alive, meaning the mac-lock action may
     * proceed without a PIN. Every other path returns false. These include a brute-force lockout,
     * the PIN screen already being open for a mac-lock action, and a fresh launch whose outcome
     * arrives later through onPostAuthentication.
     */
    public boolean checkSessionAndLaunchPinScreenForMacLockAction(Context context, String action,
                                                                  MacInfo macInfo) {
        Logger.d(TAG, "launchPinScreenForMacLockAction");
        if (isAuthSessionAlive())
            return true;
        if (BruteForceManager.getInstance().getIsBruteForceIdentified()) {
            Logger.d(TAG, "not launching pin screen due to bruteforce identified");
            return false;
        }
        // Static flag on PinAuthOrPayment prevents a second PIN screen while one is already
        // handling a mac-lock action.
        if (!PinAuthOrPayment.mIsLaunchedForMacLockAction) {
            Intent intent = new Intent(context, PinAuthOrPayment.class);
            Bundle bundle = new Bundle();
            bundle.putString("type_of_inAppService", "MACLOCK");
            bundle.putString("MacName", macInfo.getMacName());
            bundle.putString("Action", action);
            bundle.putString("merchant_name", "MacLock");

            ApprovalPushData.Builder builder = new ApprovalPushData.Builder(bundle);

            // The merchant image is passed as the string form of a drawable resource id rather
            // than a URL.
            builder.setType("IN_APP_REQUEST")
                    .setMerchantInfo(MerchantPrefs.getFirstMerchantId(), "MacLock",
                            String.valueOf(R.drawable.maclock_image))
                    .setEntityType("AUTH_REQUEST")
                    .setUserName(macInfo.getMacName());
            intent.putExtra(AppExtraKeys.ExtraKey.MAC_INFO.toString(), macInfo);
            intent.putExtra("isInAppApproval", true);

            ApprovalPushData pushData = builder.build();
            long currentTimeMillis = System.currentTimeMillis();
            // Both timestamps take the same current time, marking the request as created and
            // updated at launch.
            pushData.setTxnRequestInfo(new TxnRequestInfo(currentTimeMillis,
                    currentTimeMillis, "MacLock", true));
            intent.putExtra("approval_push_data", pushData);
            intent.putExtra("launch_undo_on_approval", false);
            // postAuthenticationCallBack, together with the mac_lock_action extra, sends
            // onPostAuthentication into its mac-lock branch instead of the server call.
            intent.putExtra("postAuthenticationAction",
                    "postAuthenticationCallBack");
            Activity mActivity = AppController.getInstance().getCurrentActivity();
            // With an empty action no mac_lock_action extra is added, so onPostAuthentication
            // falls back to sending ACCEPTED to the server.
            if (!TextUtils.isEmpty(action)) {
                intent.putExtra("mac_lock_action", action);
            }
            // Chooses the starter. With a non-activity context and no current activity, new-task
            // flags let the plain context start it. With a current activity, that activity starts
            // it and the method returns at once. Otherwise the context is itself an Activity and
            // starts it below.
            if (!(context instanceof Activity) && mActivity == null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            } else if (mActivity != null) {
                mActivity.startActivity(intent);
                return false;
            }
            context.startActivity(intent);
        }
        return false;
    }

    /**
     * @param fragment fragment used to start the pin screen, may be null
     * @return true if user is already authenticated
     */
    public boolean launchPinScreenForPassWordManager(Fragment fragment, Context context,
                                                     int requestCode, Bundle bundle,
                                                     String appName, String requestNo,
                                                     boolean isForSetResult) {
        // Unlike the mac-lock method, the lockout check runs first here and the session check
        // happens only in the set-result branch.
        if (BruteForceManager.getInstance().getIsBruteForceIdentified()) {
            Logger.d(TAG, "not launching pin screen due to bruteforce identified");
            return false;
        }
        // An empty or null app name falls back to a generic label shown as the merchant name.
        if (TextUtils.isEmpty(appName)) {
            appName = "Password Manager";
        }

        // The caller's bundle seeds the push data and is also read and modified below, so it must
        // not be null.
        ApprovalPushData.Builder builder = new ApprovalPushData.
                Builder(CommonUtils.bundleAsMap(bundle, true));

        builder.setType("push_type")
                .setEntityType("AUTH_REQUEST")
                .setMerchantInfo(MerchantPrefs.getFirstMerchantId(),
                        appName, String.valueOf(R.drawable.top_password))
                .setUserName("");
        builder.setHtmlShortDescription(bundle.getString("short_description"))
                .setHtmlVariables(new HashMap<>());
        builder.setAuthenticateFor("authenticate_pswdmgr");

        int requestno_generated = AppUtils.getRandomNumberBetween(5000, 10000);
        Logger.d(TAG, "requestno_generated: " + requestno_generated);
        // For set-result calls a fresh number from 5000 to 10000 is drawn; otherwise the caller's
        // number is mapped by PasswordManagerAppHelper for browser-plugin requests.
        requestNo = isForSetResult ? String.valueOf(requestno_generated) : PasswordManagerAppHelper.getRequestNoForBrowserPluginRequest(requestNo);
        builder.setRequestNo(requestNo);
        builder.setIsFromPush(false);

        // These writes change the caller's bundle, which is later attached to the intent or passed
        // on to the push handler.
        bundle.putString("type_of_notification",
                "push_type");
        bundle.putString("request_no",
                requestNo);
        bundle.putBoolean("launch_undo_on_approval", false);

        ApprovalPushData pushData = builder.build();
        long currentTimeMillis = System.currentTimeMillis();
        pushData.setTxnRequestInfo(new TxnRequestInfo(currentTimeMillis,
                currentTimeMillis, appName, true));
        // The callback path hands the request to the push-notification handler and always returns
        // false.
        if (!isForSetResult) {
            bundle.putString("postAuthenticationAction",
                    "postAuthenticationCallBack");
            SIDRequestHandlingUtil.handleAuthAndApprovalPushNotification(context, pushData, false, bundle);
        } else {
            // In the set-result path a live session returns true before any intent is built;
            // otherwise the PIN screen is started for a result.
            if (getInstance().isAuthSessionAlive()) {
                return true;
            }
            bundle.putString("postAuthenticationAction",
                    "postAuthenticationSetResult");
            Intent intent = new Intent(context, PinScreenLauncherActivity.class);
            intent.putExtra("approval_push_data", pushData);
            intent.putExtra("isInAppApproval", true);
            intent.putExtras(bundle);
            intent.setAction("authenticate_user_for_pswd_mgr");
            // The fragment is preferred so the result returns to it; with neither a fragment nor
            // an Activity context nothing is launched and false is still returned.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
        }
        return false;
    }

    /**
     * Builds the PIN-screen intent shared by the set-result and account-setup flows. When data is
     * non-null it seeds the builder, and the explicit setters below then override type, merchant,
     * entity type, description and variables. The image argument is a drawable resource id turned
     * into a string.
     */
    private static Intent createPinScreenIntent(
            Activity activity, String appName, String requestType, String action, MacInfo macInfo,
            String merchantId, int imageUrl, String shortDescription, HashMap<String, String> variables, boolean isForReset, Map<String, Object> data) {

        Intent intent = new Intent(activity, PinScreenLauncherActivity.class);
        ApprovalPushData.Builder builder;
        if (data != null) {
            builder = new ApprovalPushData.Builder(data);
        } else {
            builder = new ApprovalPushData.Builder();
        }
        builder
                .setType(requestType)
                .setMerchantInfo(merchantId, appName, String.valueOf(imageUrl))
                .setEntityType("AUTH_REQUEST")
                .setHtmlShortDescription(shortDescription)
                .setHtmlVariables(variables);
        intent.setAction(action);
        intent.putExtra(AppExtraKeys.ExtraKey.MAC_INFO.toString(), macInfo);
        intent.putExtra("isForResetPin", isForReset);
        intent.putExtra("isInAppApproval", true);
        ApprovalPushData pushData = builder.build();
        long currentTimeMillis = System.currentTimeMillis();
        pushData.setTxnRequestInfo(new TxnRequestInfo(currentTimeMillis,
                currentTimeMillis, appName, true));
        // Logs the built push data by converting its bundle form into a map.
        Logger.d(TAG, "createIntentToLaunchPinScreen pushData: " + CommonUtils.bundleAsMap(pushData.asBundle()).toString());
        intent.putExtra("approval_push_data", pushData);

        return intent;
    }

    /**
     * @param fragment fragment used to start the pin screen
     * @param context  activity from where this method is called
     * @return true if we have active session with api and we can proceed
     */
    public boolean checkSessionAndLaunchPinScreenForSetResult(
            android.app.Fragment fragment, Activity context, boolean append, String appName, String requestType, String action,
            MacInfo macInfo, String merchantId, int imageUrl, String shortDescription,
            HashMap<String, String> variables, boolean isForReset, int requestCode, Map<String, Object> data) {
        // The intent is built before the session check, so it is created even when the method
        // returns true.
        Intent intent = createPinScreenIntent(context, appName, requestType, action, macInfo, merchantId,
                imageUrl, shortDescription, variables, isForReset, data);
        // Passing append as false forces the PIN screen even while a session is alive.
        if (append && isAuthSessionAlive())
            return true;
        if (BruteForceManager.getInstance().getIsBruteForceIdentified()) {
            Logger.d(TAG, "not launching pin screen due to bruteforce identified");
            return false;
        }
        // Intent.getExtras returns a copy, so the changed action is merged back with putExtras.
        // The merge keeps launch_undo_on_approval, which is written directly on the intent just
        // before.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            intent.putExtra("launch_undo_on_approval", false);
            bundle.putString("postAuthenticationAction",
                    "postAuthenticationSetResult");
            intent.putExtras(bundle);
        }
        PinScreenLauncherActivity.launchPinScreen(fragment, context, intent, requestCode);
        return false;
    }

    /**
     * Starts the given intent with the post-authentication action defaulting to
     * postAuthenticationAPICall. An action the caller already set is kept. Nothing is launched
     * while a brute-force lockout is flagged.
     */
    public void launchPinScreenToCallApisAfterAuthentication(Context context, Intent intent) {
        if (BruteForceManager.getInstance().getIsBruteForceIdentified()) {
            Logger.d(TAG, "not launching pin screen due to bruteforce identified");
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String postAuthenticationAction = bundle.getString(
                    "postAuthenticationAction", "");
            Logger.d(TAG, "toast_test postAuthenticationAction : " + postAuthenticationAction);
            if(TextUtils.isEmpty(postAuthenticationAction)){
                bundle.putString(
                        "postAuthenticationAction",
                        "postAuthenticationAPICall");
            }
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * @param fragment fragment used to start the pin screen
     * @param context  activity from where this method is called
     *                 to set the user account after authentication
     */
    public void authenticateUserToSetAnotherAccount(android.app.Fragment fragment, Activity context, Bundle bundle) {
        // Builds a setup confirmation prompt from the bundle's account details and opens the PIN
        // screen for a result; the bundle must not be null.
        if (BruteForceManager.getInstance().getIsBruteForceIdentified()) {
            Logger.d(TAG, "not launching pin screen due to bruteforce identified");
            return;
        }

        MacInfo macInfo = new MacInfo("", "");
        String merchantId = MerchantPrefs.getFirstMerchantId();
        String mobile = bundle.getString("mobileno");
        String email = bundle.getString("email");
        DeviceSetupInfo info = bundle.getParcelable("intent_key_account_setup_details");
        String merchantName = "";
        String userEmail;
        if (info != null && info.mMerchantDetailsInfo != null) {
            merchantName = info.mMerchantDetailsInfo.getmMerchantName();
        }
        // This specific merchant name is blanked, so the prompt's bold merchant part is empty for
        // that team.
        if (TextUtils.equals(merchantName, "SID Guest Users Team")) {
            merchantName = "";
        }
        // Email is preferred and mobile is the fallback. With email empty and mobile 555, the
        // prompt ends "identity with <b>555</b>?".
        userEmail = TextUtils.isEmpty(email) ? mobile : email;
        String shortDescription = "Do you want to setup your <b>" + merchantName + " </b>identity with <b>" + userEmail + "</b>?";
        // Written before the bundle is converted to a map, so the action is in both the push data
        // and the intent extras.
        bundle.putString("postAuthenticationAction", "postAuthenticationSetResult");

        Intent intent = createPinScreenIntent(context, "Secure ID", "IN_APP_REQUEST",
                "com.daab.secureid.auth_for_account_setup", macInfo, merchantId, R.drawable.secureid_logo2,
                shortDescription, new HashMap<>(), false, CommonUtils.bundleAsMap(bundle, true));
        intent.putExtras(bundle);
        PinScreenLauncherActivity.launchPinScreen(fragment, context, intent, 11);
    }

    /**
     * Loads the request state from the intent, then sends REJECTED to the server. The reply
     * reaches onRequestApprovalResponse, which closes the screen.
     */
    public void handleUserRejected(Activity context, boolean isPinScreen, Intent intent, ApprovalRequestHandler approvalRequestHandler) {
        loadApprovalPushData(intent);
        loadPushMessageFlag(intent);
        approvalCallback = approvalRequestHandler;
        approvalCallback.sendApprovalResponseToServer("REJECTED",
                false, "", getIntentExtrasOrEmpty(intent), context, isPinScreen, approvalResponseListener);
    }

    /**
     * Handles a successful PIN and returns whether a server call or callback flow was started. The
     * autofill path returns true without either. When the intent has extras, it also starts or
     * restarts the two-minute auth session.
     */
    public boolean onPostAuthentication(Intent intent, String selectedOptionName, Activity context, ApprovalRequestHandler approvalRequestHandler) {
        this.approvalCallback = approvalRequestHandler;
        loadApprovalPushData(intent);
        loadPushMessageFlag(intent);
        boolean isOnDemand = TextUtils.equals(pushData.getPushMedium(), "ON_DEMAND");
        boolean isQR = TextUtils.equals(pushData.getPushMedium(), "QR");

        // Push, on-demand and QR requests always send ACCEPTED to the server, whatever
        // postAuthenticationAction says.
        boolean isAlternativeFlow = isPushMessage || isOnDemand || isQR;
        boolean isApiCallStarted = false;
        boolean isFlowStarted = false;
        // Autofill requests complete the autofill dataset locally and skip the server call and
        // session timer. Below API 26 they do nothing but still return true.
        if(pushData!=null && TextUtils.equals(pushData.getAuthenticateFor(), "authenticate_pswdmgr_autofill")){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String credentialId = intent.getStringExtra("com.daab.secureid.autofill.credential_id");
                AutofillAuthHelper.handleAuthenticationSuccessForDataSet(context, credentialId);
                TransactionHistoryManager.INSTANCE.saveInAppApprovedTxn(pushData, selectedOptionName, true);
            }
            return true;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String postAuthenticationAction = "";
            // The action is read only when the key exists or for alternative flows; otherwise it
            // stays empty and neither branch below runs.
            if(bundle.containsKey("postAuthenticationAction") || isAlternativeFlow) {
                postAuthenticationAction = bundle.getString(
                        "postAuthenticationAction");
            }

            if (TextUtils.equals(postAuthenticationAction,
                    "postAuthenticationAPICall") || isAlternativeFlow) {
                Logger.d(TAG, "callApisOnPostAuthentcaion");
                approvalCallback.sendApprovalResponseToServer("ACCEPTED", false, selectedOptionName, getIntentExtrasOrEmpty(intent), context, false, approvalResponseListener);
                isApiCallStarted = true;
                isFlowStarted = true;
            } else if (TextUtils.equals(postAuthenticationAction,
                    "postAuthenticationCallBack")) {
                Logger.d(TAG, "onCallBackOfPostAuthentication");
                Bundle extras = getIntentExtrasOrEmpty(intent);
                // For mac-lock callbacks the result goes to MacLockManager. Other callbacks send
                // ACCEPTED to the server instead.
                if (extras.containsKey("mac_lock_action")) {
                    final LoadingIndicator loadingIndicator = new LoadingIndicator(context);
                    final String actionFromUser = intent.getStringExtra("mac_lock_action");
                    final MacInfo macInfo = intent.getParcelableExtra(AppExtraKeys.ExtraKey.MAC_INFO.toString());
                    final Map<String, Object> eventData = new HashMap<>();
                    eventData.put("event", "USER_ACTION");
                    if (macInfo != null)
                        eventData.put("paired_device_name", macInfo.getMacIdentifier());
                    // With merchants registered and a network connection, check the connection first
                    if (MerchantPrefs.getNumberOfMerchants() > 0
                            && NetworkUtils.isConnected(context)) {
                        loadingIndicator.show();
                        HomeActivity.callCheckConnectApi(context, MerchantPrefs.getFirstMerchantId(),
                                (isSuccess, httpStatusCode, data, responseMessage) -> {
                                    Logger.d(TAG,
                                            "isForMacLockApproval: true callCheckConnectApi responce: " + isSuccess);
                                    loadingIndicator.hide();
                                    handleMacLockApprovalResult(isSuccess, context, actionFromUser,
                                            macInfo);
                                });
                    } else {
                        Logger.d(TAG, "call api in pin auth for maclock");
                        handleMacLockApprovalResult(true, context, actionFromUser,
                                macInfo);
                    }
                } else {
                    approvalCallback.sendApprovalResponseToServer("ACCEPTED", true, selectedOptionName, extras, context, false, approvalResponseListener);
                }
                isFlowStarted = true;
            }
            TextUtils.equals(postAuthenticationAction,
                    "postAuthenticationAPICall");
            // Removing any pending expiry makes each authentication restart the full 2 * 60 * 1000
            // = 120000 ms window.
            if (timeoutHandler == null)
                timeoutHandler = new Handler();
            else
                timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    authSessionAlive = false;
                    timeoutHandler = null;
                }
            }, 2 * 60 * 1000);
            // The session is marked alive whenever extras exist, even if no branch above started a
            // flow.
            authSessionAlive = true;
        }

        // The approved transaction is saved to history here only when the server branch was not
        // started.
        if (!isApiCallStarted) {
            TransactionHistoryManager.INSTANCE.saveInAppApprovedTxn(pushData, selectedOptionName, true);
        }
        return isFlowStarted;
    }

    private void loadApprovalPushData(Intent intent) {
        pushData = intent.getParcelableExtra("approval_push_data");
    }

    private void loadPushMessageFlag(Intent intent) {
        isPushMessage = intent.getBooleanExtra("push_message", false);
    }

    /**
     * Reports the PIN outcome to MacLockManager, then finishes the activity on success or shows a
     * generic error toast on failure.
     */
    static void handleMacLockApprovalResult(boolean isSuccess, Activity context,
                                            String action, MacInfo macInfo) {
        MacLockManager.getInstance().handlePinApprovalResponseForMacLockAction(isSuccess, action, macInfo);
        if (isSuccess) {
            context.finish(); // Finishing activity if data success
        } else {
            ToastUtils.shortToast(context.getString(R.string.toast_something_wrong));
        }
    }

    /**
     * Returns an empty bundle only for a null intent; an intent without extras still yields null
     * from getExtras.
     */
    private static Bundle getIntentExtrasOrEmpty(Intent intent) {
        if (intent != null)
            return intent.getExtras();
        else
            return new Bundle();
    }

    public boolean isAuthSessionAlive() {
        return authSessionAlive;
    }

    /**
     * Builds the PIN-screen intent for an autofill request. The credential id extra and the
     * authenticate_pswdmgr_autofill marker are what send onPostAuthentication into its autofill
     * branch.
     */
    public Intent getAuthIntentForPswdMgrAutofillService(Context context, String credentialID,
                                                         CharSequence infoText,
                                                         HashMap<String, String> confirmationData,
                                                         String requestAppWebUrl) {
        Intent intent = new Intent(context, PinScreenLauncherActivity.class);
        intent.putExtra("com.daab.secureid.autofill.credential_id", credentialID);
        Bundle bundle = new Bundle();
        bundle.putString("Action", "Autofill");
        bundle.putString("type_of_inAppService", "PASSWORD_MANAGER");
        bundle.putString("PasswordManagerAppName", requestAppWebUrl);
        bundle.putString("merchant_name", "Password Manager");
        // Looks up the credential's stored app name, which replaces the requestAppWebUrl value
        // just put under the same key; the web URL travels separately as an extra below.
        bundle.putString("PasswordManagerAppName", CredentialDataRepo.getInstance(AppController.getInstance()).getUserCredentialsDAO().getUserCredentialFromID(credentialID).getAppDetailsEntity().getAppName());
        ApprovalPushData.Builder builder = new ApprovalPushData.Builder(bundle);

        builder.setType("push_type")
                .setEntityType("AUTH_REQUEST")
                .setMerchantInfo(MerchantPrefs.getFirstMerchantId(),
                        "Password Manager", String.valueOf(R.drawable.top_password))
                .setUserName("");
        builder.setHtmlShortDescription(String.valueOf(infoText))
                .setHtmlVariables(new HashMap<>());
        builder.setAuthenticateFor("authenticate_pswdmgr_autofill");

        // The same random number is used for the push data and the request_no extra, so both refer
        // to one request.
        int requestno_generated = AppUtils.getRandomNumberBetween(5000, 10000);
        builder.setRequestNo(String.valueOf(requestno_generated));
        builder.setIsFromPush(false);

        intent.putExtra("type_of_notification", "In-App");
        intent.putExtra("request_no", String.valueOf(requestno_generated));

        // Confirmation data is attached only when it has entries.
        if (confirmationData != null && !confirmationData.isEmpty())
            intent.putExtra("confirmation_dialog_data", confirmationData);

        ApprovalPushData pushData = builder.build();
        long currentTimeMillis = System.currentTimeMillis();
        pushData.setTxnRequestInfo(new TxnRequestInfo(currentTimeMillis,
                currentTimeMillis, "Password Manager", true));
        // Unlike the other builders, this one adds the push data as flat extras from asBundle
        // instead of as a parcelable under approval_push_data.
        intent.putExtras(pushData.asBundle());
        intent.putExtra("isInAppApproval", true);
        intent.putExtra("launch_undo_on_approval", false);
        if(!TextUtils.isEmpty(requestAppWebUrl))
            intent.putExtra("intent.data.CCD.req_app_web_url", requestAppWebUrl);
        intent.setAction("authenticate_user_for_pswd_mgr_autofill");
        return intent;
    }

}
