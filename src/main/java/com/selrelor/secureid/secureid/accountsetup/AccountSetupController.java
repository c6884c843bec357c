/*
 * Runs the account setup screens. It starts Google, Facebook or guest sign-in, registers the
 * device with an organisation through the MDM call, and requests invite codes, reporting progress
 * through the StoryBoardNavigator view it was built with. A social login is checked against the
 * stored email list when the forgot-PIN flow is on, then passed to AccountSetupManager together
 * with loginCallback, which routes to handleAccountSetupResult. initDeviceHelpers must run before
 * login results are handled, because it creates signInHelper and loginCallback. Device
 * registration and invite requests share mutable fields so that a location fetch started by either
 * one can resume the right call.
 */
package com.selrelor.secureid.secureid.accountsetup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.daab.secureid.R;
import com.facebook.FacebookSdk;
import com.github.windsekirun.rxsociallogin.RxSocialLogin;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.selrelor.andorid.util.AlertDialogs;
import com.selrelor.andorid.util.AnalyticsHelper;
import com.selrelor.andorid.util.PermissionUtils;
import com.selrelor.logging.Logger;
import com.selrelor.secureid.app.AccountInfo;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.ApprovalFlowManager;
import com.selrelor.secureid.app.DeviceSetupInfo;
import com.selrelor.secureid.app.EnterPinActivity;
import com.selrelor.secureid.device_integrity.IntegrityChecker;
import com.selrelor.secureid.secureid.AccountSetupLauncher;
import com.selrelor.secureid.secureid.GoogleSignInHelper;
import com.selrelor.secureid.secureid.ApiCallbacks;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.secureid.secureid.QrScannerActivity;
import com.selrelor.secureid.secureid.ResetupMerchantManager;
import com.selrelor.secureid.secureid.api.AccountSetupApi;
import com.selrelor.secureid.secureid.api.InviteCodePresenter;
import com.selrelor.secureid.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSetupController {
        /**
         * Package-visible so the callback classes in this package log under the same tag.
         */
        final static String logTag = "b";
        /**
         * Extra key under which a DeviceSetupInfo parcelable travels, both to EnterPinActivity and
         * in the add-account authentication bundle.
         */
        public static final String INTENT_KEY_ACCOUNT_SETUP_DETAILS = "intent_key_account_setup_details";
        GoogleSignInHelper signInHelper;
        /**
         * When set, a social login must use an already registered email, and a successful setup
         * goes to the PIN screen even if a PIN exists.
         */
        boolean isForgotPinFlow;
        AccountSetupActivity.StoryBoardNavigator view;
        boolean useClientAuth;
        /**
         * Holds the details from the last checkDeviceIntegrityAndRegister run so the permission
         * retry and the location path can reuse them.
         */
        DeviceSetupInfo merchantDetails;
        AccountSetupManager.DetailsFetchedListener loginCallback;
        /**
         * Identifies the stored account that requestInviteCode looks up; an empty value finds no
         * account there.
         */
        String resetupAccountId = "";
        boolean isAccountResetup;
        AppController.ValueCallback countryCodeCallback;
        public static final int SSL_ERROR_CLIENT_CERTIFICATE_EXPIRED = 1;
        public static final int SSL_ERROR_UNKNOWN = 2;
        /**
         * Static, so its value is shared by every controller instance and read through
         * isSecondaryDeviceActivation.
         */
        public static boolean mIsForSecondaryDeviceActivation = false;


        private final int googleRequestCode = 1;
        private final int facebookRequestCode = 2;

        /**
         * SecureVerifyCallback reports true once the OTP is accepted and the next screen has been
         * started, and false when the OTP call fails.
         */
        public interface OtpVerificationListener {
                void getResponceOfOtpVerification(boolean result);
        }

        /**
         * The location can be null; the listener in fetchLocationAndRegister then uses empty
         * coordinates.
         */
        public interface LocationFetchListener {
                void onLocationFetched(Location location, Activity activity);
        }

        /**
         * Posted true on failed setup paths such as a failed social setup, a missing Google
         * account or an unreadable Facebook token, and posted by VerifyInviteResultCallback as the
         * inverse of its result.
         */
        MutableLiveData<Boolean> finishedLiveData = new MutableLiveData<>();
        /**
         * Together with inviteRemarks, tells the location listener to resume requestInviteCode
         * instead of MDM registration.
         */
        boolean shouldCallInviteRequest = false;
        String inviteRemarks;
        /**
         * Set only when registration is waiting for a location, and cleared before the
         * registration call so one fetch triggers at most one call.
         */
        private boolean mdmRegistrationPending = false;

        AccountSetupController(AccountSetupActivity.StoryBoardNavigator view) {
                this.view = view;
                // Starts with an empty DeviceSetupInfo so merchantDetails is not null before any
                // integrity check has stored real details.
                merchantDetails = new DeviceSetupInfo();
        }

        /**
         * Must run before handleLoginActivityResult or any social sign-in, since both fields stay
         * null until then.
         */
        final void initDeviceHelpers(Activity activity) {
                signInHelper  = new GoogleSignInHelper(activity);

                loginCallback = (isSuccess, accountSetupDetails, isInvite) -> {
                     handleAccountSetupResult(activity , isSuccess , accountSetupDetails ,isInvite);
                };
        }

        /**
         * The outcome of a social account setup arrives here through loginCallback.
         */
        private void handleAccountSetupResult(Activity activity , boolean isSuccess ,
                                              DeviceSetupInfo accountSetupDetails ,
                                              boolean isInvite){
                if (isSuccess) {
                        // An existing PIN outside the forgot-PIN flow goes straight to add-account
                        // authentication. A missing PIN, or the forgot-PIN flow, opens the PIN
                        // screen instead.
                        if (!TextUtils.isEmpty(AppController.getInstance().getSetPin())
                                && !isForgotPinFlow) {
                                launchAddAccountAuth(accountSetupDetails , false ,  activity);
                        }  else {
                                final Intent intent = new Intent();
                                intent.setClass(activity, EnterPinActivity.class);
                                intent.setAction("INTENT_ACTION_FROM_USER_SETUP");
                                Bundle extras = new Bundle();
                                extras.putParcelable(AccountSetupController.INTENT_KEY_ACCOUNT_SETUP_DETAILS,
                                        accountSetupDetails);
                                intent.putExtra("isForForgotPin", isForgotPinFlow);

                                intent.putExtras(extras);
                                // Request code 3 marks the PIN screen started from user setup;
                                // SecureVerifyCallback uses the same code.
                                activity.startActivityForResult(intent, 3);
                        }
                }  else{
                        // On failure the waiting screen is told setup finished, and the loader is
                        // hidden.
                        finishedLiveData.postValue(true);
                        view.showOrHideLoadingIndicator(false);
                }
        }

        final void initSocialLogin(FragmentActivity activity){
                Logger.d(logTag,"facebook_test : initialiseRxSocialLoginAndSetConsumer");

                RxSocialLogin.initialize(activity);
                FacebookSdk.sdkInitialize(activity);
                // The Facebook application id is read from a string resource after the SDK is
                // initialised.
                FacebookSdk.setApplicationId(activity.getString(R.string.facebook_api_key));

                // Subscribes with onNext, onError, onComplete and onSubscribe handlers; only
                // onNext acts, and the other three just log.
                RxSocialLogin.result().subscribe(result -> onSocialLoginNext(activity , result),
                        new Consumer<Throwable>() {
                                @Override
                                public final void accept(final Throwable err) throws Exception { Logger.d(logTag,"socail onError: " + err.toString());
                                }},
                        new Action() { @Override public final void run() throws Exception {
                                Logger.d(logTag,"socail run");
                        }},
                        new Consumer<Disposable>() {
                                @Override
                                public final void accept(final Disposable disposable) throws Exception { Logger.d(logTag,"socail accept disposable: " + disposable.toString());
                                }}) ;
        }

        private void onSocialLoginNext(FragmentActivity activity , com.github.windsekirun.rxsociallogin.intenal.model.LoginResultItem result) throws Exception {
                Logger.d(logTag, "facebook_test socail onNext: " + result.toString());

                final com.github.windsekirun.rxsociallogin.intenal.model.PlatformType platform = result.platform;

                // The loader is shown for any platform, but only FACEBOOK continues, as request
                // code 2 with no Intent.
                view.showOrHideLoadingIndicator(true);
                switch (platform) {
                        case FACEBOOK:
                                handleLoginActivityResult(facebookRequestCode , null , result , activity);
                                break;
                        default:
                                break;
                }

        }


        final void startGuestAccountSetup(Activity activity) {
                view.showOrHideLoadingIndicator(true);
                AccountSetupManager.getInstance().doGuestAccountSetup(activity, (success, errorMessage, setUpData) -> {
                     onGuestSetupResponse(activity ,success, errorMessage, setUpData);
                });
        }

        /**
         * Success with null setUpData marks a first launch and opens home; success with data does
         * nothing here, and failure hides the loader.
         */
        private void onGuestSetupResponse(Activity activity , boolean success, String errorMessage, HashMap setUpData) {
                Logger.d(logTag, "onApprovalRequestResponseCallback ");

                if (success) {
                        if (setUpData== null ) {
                                AccountSetupLauncher.getInstance().setIsAppLaunchedForFirstTime(true);

                                view.launchHomeActivity(activity);

                        }

                } else {
                        view.showOrHideLoadingIndicator(false);
                }
        }


        /**
         * Static so SecureVerifyCallback can call it as well. It packs the account details into a
         * Bundle for ApprovalFlowManager's add-account authentication.
         */
        static void launchAddAccountAuth(DeviceSetupInfo accountSetupDetails, boolean useClientAuth,
                                         Activity context){
                Bundle b = new Bundle();
                String mobileNumber = accountSetupDetails.mMerchantDetailsInfo.getmNationalNo();
                String countryCode = accountSetupDetails.mMerchantDetailsInfo.getmCountryCode();
                // The country code is prefixed only when both parts exist: code 44 and national
                // number 7000 give "+44 7000", an empty country code leaves "7000", and an empty
                // national number gives "" whatever the code.
                if (!TextUtils.isEmpty(mobileNumber)) {
                        if (!TextUtils.isEmpty(countryCode)) {
                                mobileNumber = "+" + countryCode + " " + mobileNumber;
                        }
                } else {
                        mobileNumber = "";
                }

                b.putString("mobileno", mobileNumber);
                b.putString("email", accountSetupDetails.mMerchantDetailsInfo.getmMailId());
                b.putParcelable(INTENT_KEY_ACCOUNT_SETUP_DETAILS, accountSetupDetails);
                b.putBoolean("use_client_auth", useClientAuth);
                b.putString("Action", "Add account");
                b.putString("type_of_inAppService", "USER_VERIFY");
                b.putString("merchant_name", "Secure ID");
                // The account label is the email when one exists, else the formatted mobile
                // number.
                b.putString("account",
                        !TextUtils.isEmpty(accountSetupDetails.mMerchantDetailsInfo.getmMailId())
                                ? accountSetupDetails.mMerchantDetailsInfo.getmMailId() : mobileNumber);

                ApprovalFlowManager.getInstance().authenticateUserToSetAnotherAccount(
                        null,  context , b);
        }

        // Request code 1 is the Google sign-in result, 2 the Facebook login result.
        final void handleLoginActivityResult(int requestCode, Intent data , com.github.windsekirun.rxsociallogin.intenal.model.LoginResultItem result , Activity activity) {
                // signInHelper must already exist, so initDeviceHelpers has to have run.
                if (requestCode == 1) {
                        GoogleSignInAccount account = signInHelper.getGoogleAccountFromIntent(data);
                        if (account != null) {
                                // The email is read after sign-out from the account object already
                                // taken from the Intent.
                                signInHelper.signOut(activity);
                                final String accountEmail = account.getEmail();
                                // In the forgot-PIN flow only a registered email may continue;
                                // otherwise the registered accounts are listed and handling stops.
                                if (isForgotPinFlow && !isEmailRegistered(accountEmail)) {
                                        showExistingAccountsAlert(activity);
                                        return;
                                }
                                onGoogleAccountFetched(account);
                        } else {
                                finishedLiveData.postValue(true);
                        }
                } else if (requestCode == facebookRequestCode) {
                        try {
                                // The access token string must itself be JSON;
                                // loginWithSocialToken then reads its "token" field.
                                JSONObject json = new JSONObject(result.getAccessToken());
                                final String accountEmail = result.getEmail();

                                if (isForgotPinFlow && !isEmailRegistered(accountEmail)) {
                                        showExistingAccountsAlert(activity);
                                        return;
                                }

                                loginWithSocialToken(json, accountEmail);
                        } catch (JSONException e) {
                                e.printStackTrace();
                                finishedLiveData.postValue(true);
                        }
                }

        }

        private void showExistingAccountsAlert(Activity activity) {
                view.showOrHideLoadingIndicator(false);
                String dlgTitle = activity.getString(R.string.text_cannot_proceed_with_setup);
                ArrayList<String> exisintngMailIdList = MerchantPrefs.getEmailIdList();
                String messageStr;
                // The plural message is used only for more than one stored email, so an empty list
                // gets the singular text.
                if (exisintngMailIdList.size() > 1) {
                        messageStr = activity.getString(R.string.text_muliple_accounts_resetup);
                }
                else {
                        messageStr = activity.getString(R.string.text_single_account_resetup);
                }
                StringBuilder accounts = new StringBuilder();
                Logger.d(logTag, "exisintngMailIdList size: " + exisintngMailIdList.size());
                // Each email is prefixed with a newline: emails a and b give "\na\nb".
                for (int i = 0; i < exisintngMailIdList.size(); i++) {
                        Logger.d(logTag, "exisintngMailIdList.get(i) : " + exisintngMailIdList.get(i));
                        accounts.append("\n" + exisintngMailIdList.get(i));
                }
                // The message resource is a format string whose placeholder receives the
                // newline-separated account list.
                String alertMessage = String.format(messageStr , accounts);
                AlertDialogs.showAlert(dlgTitle, alertMessage, activity, false);
        }

        /**
         * Matches by exact, case-sensitive equality with TextUtils.equals, so a null email matches
         * only a null entry.
         */
        private static boolean isEmailRegistered(String accountEmail) {
                for (String emailId : MerchantPrefs.getEmailIdList()) {
                        if (TextUtils.equals(emailId, accountEmail)) {
                                return true;
                        }
                }
                return false;
        }

        private void onGoogleAccountFetched(GoogleSignInAccount account)
        {
                view.showOrHideLoadingIndicator(true);

                // This callback only logs and hides the loader; loginCallback is handed over
                // alongside it.
                AccountSetupApi.ResultCallback resultCallback = (isSuccess, message, setUpData) -> {
                        Logger.d(logTag,
                                "handleOnGoogleAccountFetched - onApprovalRequestResponseCallback: isSuccess: " +
                                        isSuccess);
                        view.showOrHideLoadingIndicator(false);
                };
                // The true flag marks a Google token; loginWithSocialToken passes false for
                // Facebook.
                AccountSetupManager.getInstance().callSocialPresenter(
                        account.getIdToken(), true, account.getEmail() , loginCallback, resultCallback);
        }

        private void loginWithSocialToken(JSONObject json , final String email)
        {
                try {
                        // A missing "token" key throws JSONException, so no setup call is made.
                        final String token=  json.getString("token");

                        AccountSetupApi.ResultCallback resultCallback = (isSuccess, message, setUpData) -> {
                                view.showOrHideLoadingIndicator(false);
        }	;
                        AccountSetupManager.getInstance().callSocialPresenter(token, false, email , loginCallback, resultCallback);

                } catch (JSONException e) {
                        e.printStackTrace();
                }
        }

        final void showPermissionDeniedAlert(String msg, Activity activity) {
                AlertDialogs.showAlert("Required Permission Denied", msg, activity, false,
                        new AlertDialogs.OnAlertDismissListener(){
                        @Override
                        public final void onAlertDismissed(String title, String message, Context context) {
                        // Dismissing the alert re-runs the check with the stored details, so the
                        // permission is requested again if it is still missing.
                        checkDeviceIntegrityAndRegister(merchantDetails, useClientAuth , activity);
                }
        });
        }

        /**
         * The callback is kept in countryCodeCallback before the fetch starts.
         */
        final void fetchCountryCode(Activity activity,   boolean retryLocationFetching , AppController.ValueCallback callback) {
                countryCodeCallback = callback;
                AppController.getInstance().fetchAndSaveCountryCode( activity , retryLocationFetching  , countryCodeCallback);
        }

        final void showInviteCodeScreen(String remark) {
                view.showInviteCodeSetupScreen(remark);
        }

        final void showMailIdSetupScreen(String remark, String countryCode, String localAddress) {
                view.showMailIdAccountSetupScreen(remark, countryCode, localAddress);
        }

        /**
         * Marks the controller as re-setting up this account and shows a reactivation prompt
         * naming its merchant.
         */
        final void showResetupDialog(String accountIdentifier, Activity activity) {
                resetupAccountId = accountIdentifier;
                isAccountResetup = true;
                AccountInfo accountInfo = ResetupMerchantManager.getInstance().getMerchantToResetUp(accountIdentifier);
                final Resources res = activity.getResources();
                String alertTitle = res.getString(R.string.check_connect_error_dialogue_title_2);

                String alertMessage =
                        String.format("Your <b> %s </b> identity is no longer active on this " +
                                "device. Please reactivate the identity again.", accountInfo.getmMerchantName());
                // Html.fromHtml renders the bold name; from Android N the two-argument legacy mode
                // is used, and older versions use the one-argument form.
                AlertDialogs.showAlert(alertTitle, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(alertMessage, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(alertMessage), activity, true);

        }

        /**
         * Only sets state: isForgotPinFlow changes login and setup handling, and resetupAccountId
         * selects the account for invite requests.
         */
        final void startForgotPinFlow(String accountIdentifier) {
                isForgotPinFlow = true;
                resetupAccountId = accountIdentifier;
        }

        final void showBruteForceResetupAlert(String accountIdentifier, Activity activity) {
                isForgotPinFlow= true;
                resetupAccountId = accountIdentifier;
                AlertDialogs.showAlert(activity.getResources().getString(R.string.brute_force_account_resetup_title),
                        activity.getResources().getString(R.string.brute_force_account_resetup_message),activity,false);
        }


        /**
         * Only index 0 is requested, with request code 10, when an IMEI is needed.
         */
        private static final String[] requiredPermissions = new String[] {
                Manifest.permission.READ_PHONE_STATE,
        };

        // Checks device integrity, the phone state permission and the location need
        // before registering the device with the organisation's MDM.
        final void checkDeviceIntegrityAndRegister(DeviceSetupInfo accountSetupDetails, boolean isClientAuth, Activity activity)
        {
                // Holds the whole registration logic; integrity failure only logs an error.
                IntegrityChecker.ResultCallback resultCallback  = (isIntegrityVerified) -> {
                if (isIntegrityVerified) {
                boolean shouldUseImei = accountSetupDetails.getIsIMEIRequired();
                // On Android 10 (Q) and above the IMEI flag is forced to false, and the cleared
                // value is written back into the details.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        shouldUseImei &= false;
                accountSetupDetails.setIsIMEIRequired(String.valueOf(shouldUseImei));

                // Stored before any early return so the permission-denied retry and the location
                // listener can resume with the same values.
                merchantDetails = accountSetupDetails;
                useClientAuth = isClientAuth;
                boolean isLocationRequired = accountSetupDetails.getIsDeviceLoactionRequired();

                Logger.d(logTag,
                        "checkAndDoMdmRegistration contain imei : " + accountSetupDetails.getIsIMEIRequired());

                Logger.d(logTag,
                        "checkAndDoMdmRegistration shouldUseImei : " + accountSetupDetails.getIsIMEIRequired());
                Logger.d(logTag,
                        "checkAndDoMdmRegistration isLocationRequired: " + isLocationRequired);

                String deviceImei =	AppController.getInstance().getSavedDeviceIMEI(activity);
                // A permission request is needed only when an IMEI is required, none is saved and
                // READ_PHONE_STATE is not granted; registration then stops here.
                if (shouldUseImei && TextUtils.isEmpty(deviceImei) && !PermissionUtils
                        .checkIfPermissionsGranted(activity, requiredPermissions)) {
                        PermissionUtils.initializeRequestPermissionProcess(activity, null,
                                requiredPermissions[0] , 10);
                        return;
                }

                // When a location is required, registration continues in
                // fetchLocationAndRegister's listener instead of here.
                if (isLocationRequired) {
                        mdmRegistrationPending = true;
                        fetchLocationAndRegister();
                        return;
                }
                Logger.d(logTag,
                        "doMdmRegistrationForOrganizations - called from checkAndDoMdmRegistration");

                mdmRegistrationPending = false;
                // A non-empty invite code in the details marks the request as coming from the
                // invite code screen.
                boolean isInviteCodeScreen = !TextUtils.isEmpty(accountSetupDetails.getInviteCode());

                // Hides the loader and sends an analytics event tagged with the client-auth mode
                // and result; a failure also shows an alert whose dismissal does nothing.
                ApiCallbacks.ResultCallback mdmCallBack = (isSuccess, message, merchantDeviceId, accountId) -> {
                Logger.d(logTag, "doMdmRegistrationForOrganizations result : " + isSuccess +
                " message : " + message + " merchantDeviceId : " + merchantDeviceId +
                " accountSetupDetails : " + accountSetupDetails.toString());
                view.showOrHideLoadingIndicator(false);
                Bundle bundle = new Bundle();
                bundle.putString("api_type", isClientAuth ? "mdm_with_client_auth" : "mdm_no_client_auth");
                bundle.putString("api_result", isSuccess ? "success" : "failed");
                bundle.putString("api_res_description", message);
                AnalyticsHelper.sendGAEvent("account_setup", bundle);
                if (!isSuccess) {
                        AlertDialogs.showAlert("Device registration failed", "Error Code: MDM", activity, false,
                                (String title, String messag, Context context) -> {
                        });
                }

        };
                AccountSetupManager.getInstance().doMdmRegistrationForOrganizations(accountSetupDetails, isClientAuth, activity, isInviteCodeScreen, mdmCallBack);
                // The loader is shown after the call is issued; the callback hides it again.
                view.showOrHideLoadingIndicator(true);

        } else {
                Logger.e(logTag, "Failed in device integrity API");
        }
        };


                // The callback is invoked directly with true, so the verified branch runs at once.
                resultCallback.onResultCallBack(true);
        }


        // Fetches the device location, then continues the pending invite code request or MDM registration.
        final void fetchLocationAndRegister() {
                // The activity comes from the view along with the location, because this listener
                // has no activity of its own.
                LocationFetchListener resultCallback = (location, activity) -> {
                String latitude  = "";
                String longitude = "";
                // A null location leaves both coordinates as empty strings.
                if (location != null) {
                        latitude =  String.valueOf(location.getLatitude());
                        longitude =  String.valueOf(location.getLongitude());
                }

                Logger.d(logTag,"mShouldCallInviteRequestCode : " + shouldCallInviteRequest);

                // A pending invite request takes priority. Passing true lets requestInviteCode
                // proceed even when the coordinates are empty, so it does not fetch again.
                if (shouldCallInviteRequest) {
                        requestInviteCode(inviteRemarks , latitude , longitude ,true);
                        return;
                }

                if (mdmRegistrationPending) {

                        merchantDetails.setLatitude((latitude));
                        merchantDetails.setLongitude(longitude);
                        // Values are copied into locals so the result callback reports the details
                        // and mode used for this call.
                        final DeviceSetupInfo accountSetupDetails =  merchantDetails;
                        final boolean useClientAuthCert =  useClientAuth;
                        // Cleared before the call so a later location result does not register
                        // again.
                        mdmRegistrationPending = false;

                        boolean isInviteCodeScreen = !TextUtils.isEmpty(accountSetupDetails.getInviteCode());
                        ApiCallbacks.ResultCallback mdmcallBack =(isSuccess, message, merchantDeviceId, accountId) -> {
                        Logger.d(logTag, "doMdmRegistrationForOrganizations result : " + isSuccess +
                        " message : " + message + " merchantDeviceId : " + merchantDeviceId +
                        " accountSetupDetails : " + accountSetupDetails.toString());

                        view.showOrHideLoadingIndicator(false);
                        Bundle bundle = new Bundle();
                        bundle.putString("api_type", useClientAuthCert ? "mdm_with_client_auth" : "mdm_no_client_auth");
                        bundle.putString("api_result", isSuccess ? "success" : "failed");
                        bundle.putString("api_res_description", message);
                        AnalyticsHelper.sendGAEvent("account_setup", bundle);

                        if (!isSuccess) {
                                AlertDialogs.showAlert("Device registration failed", "Error Code: MDM", activity, false,
                                        (String title, String msg, Context context) -> {
                                });
                        }
                };
                        AccountSetupManager.getInstance().doMdmRegistrationForOrganizations(
                                accountSetupDetails, useClientAuthCert, activity, isInviteCodeScreen,
                                mdmcallBack);

                        view.showOrHideLoadingIndicator(true);
                }
        };

                // The view performs the fetch and invokes the listener with the result.
                view.fetchLocation(resultCallback);
        }
        /**
         * Called first with empty coordinates and false, for example from RemarkAddedCallback:
         * that starts a location fetch, whose listener calls back with the coordinates and true so
         * the request goes out.
         */
        final void requestInviteCode (String remark  , String latitude   , String longitude  ,boolean isCallToBeMade) {
                Logger.d(logTag, "callInviteCodeRequestPresenter - inviteCodeRemarks: " + (remark) +
                        " ,latitude: " + latitude + " ,longitude: " +
                        longitude + " ,isLocationRequested: " + isCallToBeMade);
                view.showOrHideLoadingIndicator(true);

                // The flag and remark are stored before any location fetch so the listener can
                // resume this request.
                shouldCallInviteRequest = true;
                this.inviteRemarks = remark;

                // A fetch starts only when both coordinates are empty and no fetch has yet been
                // made for this request.
                if (TextUtils.isEmpty(latitude) && TextUtils.isEmpty(longitude)
                        && !isCallToBeMade) {
                        fetchLocationAndRegister();
                        return;
                }

                shouldCallInviteRequest = false;

                String merchantId = (resetupAccountId);
                // The account comes from resetupAccountId, which is set by the re-setup and
                // forgot-PIN entry points.
                AccountInfo accountInfo = ResetupMerchantManager.getInstance().getMerchantToResetUp(merchantId);
                // a first setup has no organisation to ask yet
                if (accountInfo == null) {
                        view.showOrHideLoadingIndicator(false);
                        return;
                }
                String deviceId = accountInfo.getmMerchantDeviceId();
                String userId = accountInfo.getmUserId();
                String serverBaseUrl = accountInfo.getFinalNonSSLUrl();
                // The endpoint is the account's non-SSL base URL with the invite request path
                // appended.
                String serverUrl = serverBaseUrl + "members/invite-code/request";

                new InviteCodePresenter().requestInviteCode(merchantId, serverUrl, userId, deviceId, latitude,
                        longitude, remark,
                        (isSuccess, message) -> {
                        view.showOrHideLoadingIndicator(false);
                        Logger.d(logTag, "InviteCodeRequestPresenterNoSSL - isSuccess: " + isSuccess + " ,message: " + message);
                        if (isSuccess) {
                                ToastUtils.shortToast("Succuessfully requested admin");
                        }
                });
        }

        final void openInviteCodeEnquiry() {
                view.showInviteCodeEnquiryScreen();
        }

        final void openMailIdSetupScreen() {
                view.showMailIdAccountSetupScreen("", "", "");
        }

        public void onSetupAccountByScanningQrClicked(Activity activity) {
                QrScannerActivity
                        .startActivity(activity,
                                null,
                                true,
                                false);
        }

        /**
         * Parses with default region IN, so a number without a leading "+" is read as an Indian
         * number; returns null if parsing fails.
         */
        static String getNationalNumber2(String phoneNumber) {
                try {
                        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        return String.valueOf(phoneUtil.parse(phoneNumber.toString(), "IN").getNationalNumber());
                } catch (NumberParseException e) {
                        e.printStackTrace();
                }
                return null;
        }

        /**
         * Same parsing as getNationalNumber2 but returns the country calling code, or null on a
         * parse failure.
         */
        static String getCountryCode2(String phoneNumber) {
                try {
                        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                        return String.valueOf(phoneUtil.parse(phoneNumber, "IN").getCountryCode());
                } catch (NumberParseException e) {
                        e.printStackTrace();
                }
                return null;
        }

        /**
         * The result callback only hides the loader shown here.
         */
        final void setupAccountWithDetails(DeviceSetupInfo deviceSetupInfo, Activity activity) {
                view.showOrHideLoadingIndicator(true);
                AccountSetupApi.ResultCallback resultCallback = (isSuccess, message, setUpData) -> {
                        view.showOrHideLoadingIndicator(false);

	};
                AccountSetupManager.getInstance().callSetUpApi(deviceSetupInfo, activity, resultCallback);
        }

        static boolean isSecondaryDeviceActivation() {
                return mIsForSecondaryDeviceActivation;
        }

        /**
         * Merchant codes starting with "101" or "100" select one of two default hosts, and the
         * system property "secureid.server" overrides either; both get the same server path. Any
         * other prefix, for example "102", returns an empty string.
         */
        static String getServerUrl(String merchantCode) {
                String serverUrl = "";
                if (merchantCode.startsWith("101")) {
                        serverUrl = System.getProperty("secureid.server", "https://server-one.example:8089") + "/sid-server-1.1/";
                } else if (merchantCode.startsWith("100")) {
                        serverUrl = System.getProperty("secureid.server", "https://server-two.example") + "/sid-server-1.1/";
                }
                return serverUrl;
        }
}
