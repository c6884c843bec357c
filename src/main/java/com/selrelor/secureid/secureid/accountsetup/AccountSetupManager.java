/*
 * Registers the device with an organization through a chain of asynchronous callbacks, all run by
 * one shared instance. A setup starts from callSetUpApi (directly or through doGuestAccountSetup),
 * verifyInviteCodeWithServer or callSocialPresenter. For guest setups, a successful OTP
 * authentication leads to doMdmRegistrationForOrganizations, which derives a salted hash and
 * either goes straight to registerFcmAndExchangeKeys or first runs ServerCertificateTask and then
 * BksGenerationTask to build a client key, CSR and keystore. registerFcmAndExchangeKeys saves the
 * organization, fetches the server public key and derives the ECDH shared secret, then either
 * opens the home screen or reports to a stored callback. The fields apiSetupType, forceReRegister,
 * setupCallback and inviteCallback carry state between these steps, so a flow started before an
 * older one ends changes how the older one finishes.
 */
package com.selrelor.secureid.secureid.accountsetup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.daab.secureid.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.ActivityUtils;
import com.selrelor.andorid.util.AppStorageUtils;
import com.selrelor.common_constants.AppConstants;
import com.selrelor.common_constants.SensitiveKeys;
import com.selrelor.crypto.EncryptionKeyManager;
import com.selrelor.crypto.EncryptionKeyManager.ECKeyGenListener;
import com.selrelor.crypto.SecurePreferences;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.DeviceSetupInfo;
import com.selrelor.secureid.app.EnterPinActivity;
import com.selrelor.secureid.lockout.BruteForceManager;
import com.selrelor.secureid.push.PendingRequestManager;
import com.selrelor.secureid.secureid.AccountSetupLauncher;
import com.selrelor.secureid.secureid.ApiCallbacks;
import com.selrelor.secureid.secureid.HomeActivity;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.secureid.secureid.api.AccountSetupApi;
import com.selrelor.secureid.secureid.api.ClientCertificateApi;
import com.selrelor.secureid.secureid.api.FacebookRegisterApi;
import com.selrelor.secureid.secureid.api.GoogleRegisterPresenter;
import com.selrelor.secureid.secureid.api.InviteCodeApi;
import com.selrelor.secureid.secureid.api.OtpAuthRequester;
import com.selrelor.secureid.secureid.api.ServerPublicKeyPresenter;
import com.selrelor.secureid.secureid.api.SocialLoginBase;
import com.selrelor.secureid.util.ToastUtils;
import com.selrelor.security.CertificateManager;
import com.selrelor.sync.registration.RegistrationManager;
import com.selrelor.sync.util.TextCipher;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Purpose: This class is used to set up accounts and register organizations on the device.
 */
public class AccountSetupManager {

    /**
     * MerchantFetchCallback logs under this same tag.
     */
    static final String TAG = "d";
    public static final int OTP_AUTH_ACTIVITY_REQUEST_CODE = 1;
    /**
     * Setup type of the latest flow started by callSetUpApi or callSocialPresenter.
     * registerFcmAndExchangeKeys reads it later to decide whether the finished setup counts as
     * a login, so a newer setup call changes how an older one ends.
     */
    int apiSetupType;
    // Singleton instance
    private static AccountSetupManager instance = null;
    /**
     * Set from the isReRegister argument of verifyInviteCodeWithServer and
     * doMdmRegistrationForOrganizations. When true, registerFcmAndExchangeKeys treats a finished
     * key exchange as a login whatever the setup type. BksGenerationTask also passes its current
     * value back into doMdmRegistrationForOrganizations.
     */
    private boolean forceReRegister = false;
    /**
     * Lets steps that finish asynchronously report to the caller that started the setup, for
     * example failure cleanup and key generation. Each new setup call replaces it, and
     * verifyInviteCodeWithServer clears it.
     */
    private AccountSetupApi.ResultCallback setupCallback;
    /**
     * Stored by verifyInviteCodeWithServer and used only while setupCallback is null, to report
     * the final success from registerFcmAndExchangeKeys or a failure from
     * clearStoredContentOnFailure. No method here resets it, so it stays set after the invite flow
     * ends.
     */
    private InviteCodeApi.VerifyInviteListener inviteCallback;

    private AccountSetupManager() {
        // no instance
    }

    /**
     * Creates the object on the first call and returns the same one afterwards. The callback and
     * flag fields are therefore shared by every caller and carry over from one setup flow to the
     * next.
     */
    public static AccountSetupManager getInstance() {

        if (instance == null) {
            instance = new AccountSetupManager();
        }

        return instance;
    }

    /**
     * Fetches the server public key of the organization and generates the ECDH encryption key with it
     *
     * @param setupInfo      - Account setup details
     * @param keyGenListener - Key generation callback
     */
    public static void callGetServerPublicKeyApi(final DeviceSetupInfo setupInfo, final ECKeyGenListener keyGenListener) {

        ServerPublicKeyPresenter publicKeyPresenter = new ServerPublicKeyPresenter();

        // The merchant device id read here is the one that doMdmRegistrationForOrganizations
        // stores on the setup info after a successful registration.
        String merchantId = setupInfo.mMerchantDetailsInfo.getmMerchantId();
        String userId = setupInfo.mMerchantDetailsInfo.getmUserId();
        String deviceId = setupInfo.mMerchantDetailsInfo.getmMerchantDeviceId();
        String finalBaseUrl = MerchantPrefs.getFinalUrlFOrOrg(merchantId);

        // The path is appended to the stored org url with no separator added. Example: a stored
        // url "B/" gives "B/shared-key/mobile/server/public-key", so the stored value has to end
        // with the separator itself.
        String url = finalBaseUrl + "shared-key/mobile/server/public-key";

        publicKeyPresenter.getServerPublicKey(merchantId, userId, deviceId, url, new ServerPublicKeyPresenter.ServerPublicKeyCallback() {
            @Override
            public void onResultCallback(String statusString, boolean isSuccess, String merchantId, String message, String serverPublicKey, String expiryTime) {
                Logger.d(TAG, "callGetServerPublicKeyApi isSuccess: " + isSuccess + " merchantId: " + merchantId + " responseMessage: " + message);
                if (isSuccess) {

                    // The expiry time is saved under the merchant before key generation starts, so
                    // it stays stored even if key generation then fails.
                    MerchantPrefs.updateMerchantValueForKey(merchantId, "expiry_time", expiryTime);
                    // The shared key is built from the server public key. Its outcome, including
                    // the mobile public key and the shared secret, goes straight to
                    // keyGenListener.
                    EncryptionKeyManager.generateECDHEncryptionKey(AppController.getInstance().getApplicationContext(), serverPublicKey, keyGenListener);
                } else {
                    // On server failure the listener gets the status string and empty key values,
                    // so callers must check the flag rather than the keys.
                    keyGenListener.keyGenCallBack(statusString, false, "", "");
                }
            }
        });
    }

    /**
     * Types 1 and 4 are guest setups. Types 2 and 3 are the ones registerFcmAndExchangeKeys
     * treats as logins.
     */
    private static boolean isGuestUserType(int apiSetupType) {
        boolean isUserGuestType = false;

        // Setup types 1 and 4 are guest setups
        if ((1 == apiSetupType) || (4 == apiSetupType)) {
            isUserGuestType = true;
        }

        Logger.d(TAG, "isUserGuestType: " + isUserGuestType);
        return isUserGuestType;
    }

    /**
     * Call before showing the home screen on successful guest user account setup
     *
     * @param context  - Context of the app
     * @param callback - Result callback
     */
    public void doGuestAccountSetup(final Activity context, final AccountSetupApi.ResultCallback callback) {

        // All contact fields are blanked. callSetUpApi later overwrites the national number and
        // country code with the phone parse result; for an empty number the parse throws, so both
        // stay empty strings.
        DeviceSetupInfo setupInfo = new DeviceSetupInfo();

        setupInfo.mMerchantDetailsInfo.setMobileNumberWithCountryCode("");
        setupInfo.mMerchantDetailsInfo.setmMailId("");
        setupInfo.mMerchantDetailsInfo.setmNationalNo("");
        setupInfo.mMerchantDetailsInfo.setmCountryCode("");
        // Type 1 is a guest type, so callSetUpApi skips the OTP screen and runs OTP authentication
        // itself with an empty OTP.
        setupInfo.setApiSetupType(1);
        setupInfo.mMerchantDetailsInfo.setUserType("guest_user");
        callSetUpApi(setupInfo, context, callback);
    }

    /**
     * Calls the setup api. UserId, ActivationToken and IdActivation are taken from the response.
     * For guest setup types the otp authentication is called directly, otherwise the
     * otp authentication screen is shown.
     */
    public void callSetUpApi(final DeviceSetupInfo setupInfo, final Activity context, final AccountSetupApi.ResultCallback callback) {

        // Both fields are overwritten on every call, so only the latest setup is tracked. Later
        // steps read these fields rather than copies of their own.
        setupCallback = callback;
        apiSetupType = setupInfo.getApiSetupType();
        String nationalNum = "", countryCode = "";

        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // A number without a leading plus sign is read with India as the default region, so a
            // bare local number gets country code 91, while a "+" number keeps its own code. A
            // parse error is only printed, which leaves both values as empty strings.
            Phonenumber.PhoneNumber numberPhoneWithION = phoneUtil.parse(setupInfo.mMerchantDetailsInfo.getMobileNoWithCountryCode(), "IN");
            nationalNum = String.valueOf(numberPhoneWithION.getNationalNumber());
            countryCode = String.valueOf(numberPhoneWithION.getCountryCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String deviceName = Build.MODEL;
        // These setters replace whatever the caller put in setupInfo, including with empty strings
        // after a failed parse.
        setupInfo.mMerchantDetailsInfo.setmNationalNo(nationalNum);
        setupInfo.mMerchantDetailsInfo.setmCountryCode(countryCode);
        setupInfo.setDevceiName(deviceName);

        // The second argument is false here, whereas doMdmRegistrationForOrganizations passes the
        // setup info's getIsIMEIRequired value to the same method.
        String deviceId = AppController.getInstance().getDeviceUniqueIdentifier(AppController.getInstance(), false);
        String eMailId = setupInfo.mMerchantDetailsInfo.getmMailId();

        AccountSetupApi accountSetupApi = new AccountSetupApi();
        accountSetupApi.getSetUpResponse(nationalNum, eMailId, countryCode, deviceName, deviceId, apiSetupType, new AccountSetupApi.ResultCallback() {
            @Override
            public void onResultCallback(boolean isSuccess, String responseMessage, HashMap<String, String> contentMap) {

                if (isSuccess) {

                    // A success with no map leaves the user id, activation token and activation id
                    // unchanged, and the flow still continues.
                    if ((null != contentMap)) {
                        String userId = contentMap.get("user_id");
                        String activationToken = contentMap.get("activation_token");
                        String idActivation = contentMap.get("id_activation");

                        setupInfo.mMerchantDetailsInfo.setmUserId(userId);
                        setupInfo.mMerchantDetailsInfo.setActivationToken(activationToken);
                        setupInfo.mMerchantDetailsInfo.setIdActivation(idActivation);
                    }

                    // The shared field is read again inside the callback, so a setup call started
                    // in the meantime can change which branch runs here.
                    if (isGuestUserType(apiSetupType)) {

                        // Guest users enter no otp, so the otp authentication is called with an empty otp
                        callOtpAuthenticateApi(setupInfo, "", context, (isSuccess1, responceMessage, accountSetupDetails) ->
                                notifyCallback(callback, contentMap, isSuccess1, responceMessage, accountSetupDetails));

                    } else {

                        // The OTP screen is shown only when the caller is AccountSetupActivity.
                        // From any other activity nothing is shown, but the result callback below
                        // still runs.
                        if (context instanceof AccountSetupActivity) {

                            String enterMobileNo = setupInfo.mMerchantDetailsInfo.getmNationalNo();

                            if(null != contentMap) {

                                String mobileNoFromServer = contentMap.get("mobileno");
                                // The number the user typed wins; the server's "mobileno" is used
                                // only when the typed one is empty. Example: typed "" and server
                                // "123" stores "123", while typed "555" keeps "555".
                                mobileNoFromServer = TextUtils.isEmpty(enterMobileNo)? mobileNoFromServer: enterMobileNo;
                                setupInfo.mMerchantDetailsInfo.setmNationalNo(mobileNoFromServer);
                            }

                            ((AccountSetupActivity) context).mStoryBoardNavigator.showOtpAuthenticationScreen(setupInfo);
                        }
                    }

                } else {

                    // A non-empty server message is shown as it is; otherwise the generic string
                    // resource is used.
                    if (!TextUtils.isEmpty(responseMessage)) {
                        ToastUtils.shortToast(responseMessage);
                    } else {
                        Logger.d(TAG, "Something went wrong - callSetUpApi");
                        ToastUtils.shortToast(context.getResources().getString(R.string.toast_something_wrong));
                    }
                }

                // This runs for every outcome except a successful guest setup, whose callback is
                // called when the otp step finishes.
                if (!isSuccess || !isGuestUserType(apiSetupType)) {
                    callback.onResultCallback(isSuccess, responseMessage, contentMap);
                }

            }

            // Forwards the OTP outcome together with the contentMap from the setup response. The
            // details returned by OTP authentication are dropped; invokeOtpCallback has already
            // set them to null.
            private void notifyCallback(AccountSetupApi.ResultCallback callback, HashMap contentMap, boolean isSuccess1, String responceMessage, DeviceSetupInfo accountSetupDetails) {
                callback.onResultCallback(isSuccess1, responceMessage, contentMap);
            }
        });
    }

    /**
     * Verify invitation code with server and calls verifyInviteListener callback with response
     *
     * @param setupInfo    - Account setup details holding the invite code, phone number and email
     * @param url          - Url of the org to which user get invite in the format of api call
     * @param isReRegister - To indicate complete re registration
     * @param forReSetPin  - To indicate call from verify invite or re set pin
     * @param context      - Called from activity
     * @param callback     - Verify InviteListener callback
     */
    public void verifyInviteCodeWithServer(DeviceSetupInfo setupInfo, String url, boolean isReRegister, final boolean forReSetPin,
                                           Activity context, InviteCodeApi.VerifyInviteListener callback) {

        // These stored values decide how the flow ends. With setupCallback cleared,
        // registerFcmAndExchangeKeys and clearStoredContentOnFailure report to inviteCallback
        // instead.
        forceReRegister = isReRegister;
        inviteCallback = callback;
        setupCallback = null;
        // The certificate name is derived from the org url and is only passed along with the
        // verification request.
        String certificateName = AppController.getInstance().getCertNameFromBaseUrl(url);
        String inviteCode = setupInfo.getInviteCode();
        String nationalNo = setupInfo.mMerchantDetailsInfo.getmNationalNo();
        setupInfo.mMerchantDetailsInfo.getmCountryCode();
        String eMailId = setupInfo.mMerchantDetailsInfo.getmMailId();

        Logger.d(TAG, "verifyInviteCodeWithServer inviteCode - " + inviteCode + " nationalNum - "+nationalNo + " url - "+url +" certificateName - "+certificateName);

        InviteCodeApi inviteCodeApi = new InviteCodeApi();
        inviteCodeApi.verifyInviteCode(setupInfo, inviteCode, nationalNo, eMailId, url, certificateName, new InviteCodeApi.VerifyInviteListener() {
            @Override
            public void onVerifyInviteResult(boolean isSuccess, String message, HashMap<String, String> contentMap, DeviceSetupInfo setupInfo) {

                // Success needs both the flag and a non-null response map before the user is
                // marked as a normal user set up through an invite.
                if (isSuccess && contentMap != null) {
                    setupInfo.mMerchantDetailsInfo.setUserType("normal_user");
                    setupInfo.mMerchantDetailsInfo.setIsSetupThroughInviteCode(true);

                    // When a PIN is already stored and this is not a PIN reset, the user is asked
                    // to authenticate for another account, but only if the context is
                    // AccountSetupActivity. Otherwise EnterPinActivity is started for a result
                    // with request code 3, carrying the setup info and the reset flag.
                    if ((!TextUtils.isEmpty(AppController.getInstance().getSetPin())) && (!forReSetPin)) {
                        if (context instanceof AccountSetupActivity) {
                            ((AccountSetupActivity) context).authenticateUserToSetupAnotherAccount(setupInfo, false);
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, EnterPinActivity.class);
                        intent.setAction("INTENT_ACTION_FROM_USER_SETUP");
                        Bundle args = new Bundle();
                        args.putParcelable("intent_key_account_setup_details", setupInfo);
                        intent.putExtras(args);
                        intent.putExtra("isForForgotPin", forReSetPin);
                        context.startActivityForResult(intent, 3);
                    }
                } else {
                    Logger.d(TAG, "Something went wrong - verifyInviteCodeWithServer");
                    ToastUtils.shortToast(TextUtils.isEmpty(message) ? context.getResources().getString(R.string.toast_something_wrong) : message);
                }

                // Success is not reported here. The stored inviteCallback may be called at the end
                // of registerFcmAndExchangeKeys.
                if (!isSuccess) {
                    callback.onVerifyInviteResult(isSuccess, message, contentMap, setupInfo);
                }
            }
        });
    }

    /**
     * Call this function to verify the user using the otp
     *
     * @param otp      - OTP
     * @param context  - Context of the app
     * @param callback - OTP Auth Callback
     */
    public void callOtpAuthenticateApi(DeviceSetupInfo setupInfo, String otp, final Activity context, final OtpAuthRequester.OtpAuthCallback callback) {

        // The result goes to handleOtpAuthResult, which for guest setups continues to registration
        // before the caller's callback is reached.
        OtpAuthRequester otpAuthRequester = new OtpAuthRequester();
        otpAuthRequester.getOtpAuthResponse(setupInfo, otp, (isSuccess, responceMessage, accountSetupDetails) ->
                handleOtpAuthResult(setupInfo, context, callback, isSuccess, responceMessage, accountSetupDetails));
    }

    private void handleOtpAuthResult(DeviceSetupInfo setupInfo, Activity context, OtpAuthRequester.OtpAuthCallback callback, boolean isSuccess, String responceMessage, DeviceSetupInfo accountSetupDetails) {
        // The type comes from the setup info passed in, not from the shared field, so it does not
        // change if another setup call updates the field meanwhile.
        int apiSetupType = setupInfo.getApiSetupType();

        if (isGuestUserType(apiSetupType)) {
            if (isSuccess) {
                setupInfo.mMerchantDetailsInfo.setIsSetupThroughInviteCode(false);
                setupInfo.mMerchantDetailsInfo.setUserType("guest_user");
                Logger.d(TAG, "doMdmRegistrationForOrganizations - called from callOtpAuthenticateApi responce");
                // Registration runs as neither an initial setup nor a re-registration, so
                // doMdmRegistrationForOrganizations takes its hash and certificate path. On that
                // path this callback fires only for failures; success arrives through
                // setupCallback after the key exchange, because forceReRegister is false and guest
                // types do not count as logins.
                doMdmRegistrationForOrganizations(accountSetupDetails, false, context, false,
                        (isSuccess1, message, merchantDeviceId, content) ->
                                invokeOtpCallback(callback, isSuccess1, message, merchantDeviceId, content));
            } else {
                callback.onResultCallback(isSuccess, responceMessage, accountSetupDetails);
            }
        } else {
            // For non-guest types the returned details are marked as a normal user not set up
            // through an invite, then handed back without any registration.
            if (accountSetupDetails != null) {
                accountSetupDetails.mMerchantDetailsInfo.setUserType("normal_user");
                accountSetupDetails.mMerchantDetailsInfo.setIsSetupThroughInviteCode(false);
            }
            callback.onResultCallback(isSuccess, responceMessage, accountSetupDetails);
        }
    }

    /**
     * Drops the registration's device id and content and passes null details, so the OTP caller
     * learns only success or failure and the message.
     */
    private static void invokeOtpCallback(OtpAuthRequester.OtpAuthCallback callback, boolean isSuccess, String message, String merchantDeviceId, Object content) {
        callback.onResultCallback(isSuccess, message, null);
    }

    /**
     * This function is used to register the device for mdm models and organizations
     * @param mAccountSetupDetails - Retrieved account setup info object
     * @param isInitialSetup -     To register over the ssl port and finish the setup directly
     * @param context    -         Context want to register
     * @param isReRegister -       To indicate complete re registration
     * @param callback  -          Result callback
     */
    public void doMdmRegistrationForOrganizations(DeviceSetupInfo mAccountSetupDetails, boolean isInitialSetup,
                                                  Context context, boolean isReRegister, final ApiCallbacks.ResultCallback callback) {

        // A null setup info fails at once, with a single space as the device id.
        if (mAccountSetupDetails == null) {
            callback.onResultOfCallback(false, "Merchant details not received", " ", null);
            return;
        }

        // Kept in the shared field so that registerFcmAndExchangeKeys and BksGenerationTask see it
        // later in the flow.
        forceReRegister = isReRegister;

        String sslPort = mAccountSetupDetails.mMerchantDetailsInfo.getmSSLPort();
        // SSL registration needs both an initial setup and a non-empty SSL port; in every other
        // case the HTTP port is used.
        boolean isSslRegister = isInitialSetup && !TextUtils.isEmpty(sslPort);

        String url = mAccountSetupDetails.mMerchantDetailsInfo.getmMerchantBaseUrl() + ":" +
                (isSslRegister ? sslPort : mAccountSetupDetails.mMerchantDetailsInfo.getmMerchantPortHttp()) + mAccountSetupDetails.mMerchantDetailsInfo.getmAppendUrl();

        boolean finalReRegister = forceReRegister;
        boolean finalSslRegister = isSslRegister;


        // The callback has three outcomes. An initial setup finishes here, a later setup continues
        // to certificate and key steps, and a failure is reported to callback.
        AppController.getInstance().registerMdmForOrganizations(mAccountSetupDetails, isSslRegister, finalReRegister, new ApiCallbacks.ResultCallback() {
            @Override
            public void onResultOfCallback(boolean isSuccess, String message, String merchantDeviceId, Object content) {
                Logger.d(TAG, "result " + isSuccess + " message " + message + " merchantDeviceId - " + merchantDeviceId);

                if (isSuccess) {
                    if (isInitialSetup) {
                        if (finalSslRegister && !TextUtils.isEmpty(sslPort)) {
                            CertificateManager.deleteGeneratedFiles(context, "", "");
                        }

                        // The device id from the server is set before the organization is saved,
                        // so the saved data includes it.
                        mAccountSetupDetails.mMerchantDetailsInfo.setmMerchantDeviceId(merchantDeviceId);
                        MerchantPrefs.storeMultiOrganisationsData(mAccountSetupDetails);

                        Logger.d(TAG, "HomeActivity called form doMdmRegistration");
                        // The home screen opens for any Activity, but only AccountSetupActivity is
                        // finished. The return then skips the failure report at the end of the
                        // callback.
                        if(context instanceof Activity) {
                            HomeActivity.start((Activity) context);
                        }

                        if (context instanceof AccountSetupActivity) {
                            ((AccountSetupActivity) context).finish();
                        }

                        callback.onResultOfCallback(true, "", merchantDeviceId, mAccountSetupDetails);
                        return;

                    } else {

                        mAccountSetupDetails.mMerchantDetailsInfo.setmMerchantDeviceId(merchantDeviceId);

                        // The response must be a non-empty ArrayList whose first element is a
                        // non-empty HashMap. Any other shape fails before any salt or hash is
                        // made.
                        if (content == null || !(content instanceof ArrayList) || ((ArrayList) content).isEmpty()) {
                            Logger.e(TAG, "doMdmRegistrationForOrganizations - required content not received 4");
                            callback.onResultOfCallback(false, message, merchantDeviceId, content);
                            return;
                        }

                        HashMap localMap = ((ArrayList<HashMap>) content).get(0);
                        if (localMap == null || localMap.isEmpty()) {
                            Logger.e(TAG, "doMdmRegistrationForOrganizations - required content not received 3");
                            callback.onResultOfCallback(false, message, merchantDeviceId, content);
                            return;
                        }

                        String finalSalt = "";
                        String rsKey = (String) localMap.get("r_s_key");
                        String userIdentity = (String) localMap.get("u_identity");

                        // Both values are stored on the setup info before they are checked, so
                        // even an empty value is kept there when this path fails.
                        mAccountSetupDetails.setRsKey(rsKey);
                        mAccountSetupDetails.setUserIdentityForHashGeneration(userIdentity);

                        if (TextUtils.isEmpty(rsKey) || TextUtils.isEmpty(userIdentity)) {
                            Logger.e(TAG, "doMdmRegistrationForOrganizations - required content not received 1");
                            callback.onResultOfCallback(false, message, merchantDeviceId, content);
                            return;
                        }

                        // Example: r_s_key "abc" becomes "abc" followed by the static salt from
                        // SensitiveKeys. generateHash then puts this whole salt in front of the
                        // user identity.
                        finalSalt = rsKey + SensitiveKeys.getInstance().getStaticSaltKey();
                        mAccountSetupDetails.setFinalSaltKey(finalSalt);

                        // Generating hash value using user_identity and final_salt
                        String hash = "";

                        try {
                            // A hashing exception is caught below and reported to callback as a
                            // failure.
                            hash = generateHash(userIdentity, finalSalt, null);
                            mAccountSetupDetails.setHash(hash);

                            DeviceSetupInfo accountSetupDetails = mAccountSetupDetails;

                            if (accountSetupDetails == null) {
                                Logger.e(TAG, "doMdmRegistrationForOrganizations - required user info not found");
                                callback.onResultOfCallback(false, message, merchantDeviceId, content);
                                return;
                            }

                            String sslPort1 = accountSetupDetails.mMerchantDetailsInfo.getmSSLPort();
                            String merchantId = accountSetupDetails.mMerchantDetailsInfo.getmMerchantId();
                            SecurePreferences.getInstance(context).getString("fcm_id", "");
                            String deviceId = AppController.getInstance().getDeviceUniqueIdentifier(context, accountSetupDetails.getIsIMEIRequired());
                            // Example: merchant id "m1" gives alias "certificate_alias_m1" and
                            // chain file "ca_chain_m1.bks". Only their TextCipher-encrypted forms
                            // are stored, and those encrypted names are what later cleanup
                            // deletes.
                            String certificateAlias = String.format("certificate_alias_%s", merchantId);
                            String certName = String.format("ca_chain_%s.bks", merchantId);
                            String encryptedCaChain = TextCipher.encryptText(certName);
                            String encryptedAlias = TextCipher.encryptText(certificateAlias);
                            accountSetupDetails.mMerchantDetailsInfo.setClient_Certification_file_name(encryptedAlias);
                            accountSetupDetails.mMerchantDetailsInfo.setmCAChainCertificationFileName(encryptedCaChain);
                            accountSetupDetails.mMerchantDetailsInfo.setDeviceUniqueIdentifier(deviceId);

                            // Without an SSL port no client certificate is created and the flow
                            // goes straight to FCM and key exchange. With one, the two certificate
                            // tasks run first.
                            if (TextUtils.isEmpty(sslPort1)) {
                                registerFcmAndExchangeKeys(accountSetupDetails, context);
                            } else {
                                // The key id joins the device id and a random int, which may be
                                // negative. Example: device "d1" and -7 give "d1_-7". The task
                                // takes its three parameters in the order key id, encrypted alias,
                                // hash.
                                int salt = (new Random()).nextInt();
                                String keyId = deviceId + "_" + salt;
                                // shouldRegisterMdm is false, so after the certificate steps the
                                // flow goes to registerFcmAndExchangeKeys rather than back
                                // here.
                                new ServerCertificateTask(context, false, accountSetupDetails).execute(new String[]{keyId, encryptedAlias, hash});
                            }
                            // Returning here keeps the failure report at the end from running. The
                            // outcome of the later steps reaches setupCallback or inviteCallback,
                            // not callback.
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e(TAG, "doMdmRegistrationForOrganizations - required content not received 2");
                            callback.onResultOfCallback(false, message, merchantDeviceId, content);
                            return;
                        }

                    }

                } else {
                    // A failed SSL registration removes the certificate files and key store
                    // entries named in the setup info. clearStoredContentOnFailure also reports
                    // failure to the stored callback, and the next line reports it again to
                    // callback.
                    if (finalSslRegister && !TextUtils.isEmpty(sslPort)) {
                        clearStoredContentOnFailure(mAccountSetupDetails.mMerchantDetailsInfo.getClient_Certification_file_name(),
                                mAccountSetupDetails.mMerchantDetailsInfo.getmCAChainCertificationFileName(), context);
                    }
                }

                callback.onResultOfCallback(false, message, merchantDeviceId, content);
            }
        });


    }

    /**
     * Generates a hex encoded hash of the final salt key followed by the user identity
     * @param userIdentity  - User identity received from the server
     * @param finalSaltKey  - Salt put in front of the user identity
     * @param messageDigest - it can be null, then it set with default value.
     * @return hex encoded hash
     * @throws NoSuchAlgorithmException
     * @throws UnsupportedEncodingException
     */
    public String generateHash(String userIdentity, String finalSaltKey, String messageDigest) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // messageDigest is an algorithm name for MessageDigest.getInstance. Null selects SHA-512,
        // and an unknown name throws NoSuchAlgorithmException.
        if (null == messageDigest) {
            messageDigest = "SHA-512";
        }

        String message = finalSaltKey + userIdentity;

        MessageDigest md = MessageDigest.getInstance(messageDigest);
        md.reset();
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        md.update(message.getBytes());
        byte[] digest = md.digest();

        String hash = "";

        // Each byte is widened to int with its sign, masked into 0 to 255 and offset by 0x100 so
        // that it prints as three hex digits; the leading digit is then dropped. Example: byte
        // 0x0a gives 266, "10a", then "0a"; byte -1 gives 511, "1ff", then "ff". A 64-byte SHA-512
        // digest yields 128 characters.
        for (int value : digest) {
            hash += Integer.toString((value & 0xff) + 0x100, 16).substring(1);
        }

        return hash;
    }


    /**
     * This function is called if something went wrong during setup
     * @param certificationFileName - Certificate file name
     * @param caCerticateFileName -   Ca certificate file name
     * @param context      -          context
     */
    public void clearStoredContentOnFailure(String certificationFileName, String caCerticateFileName, Context context) {

        // Shows a toast and reports failure to setupCallback, or else to inviteCallback, before
        // deleting the files and key store entries for both names.
        Logger.d(TAG, "something went wrong - clearStoredContentOnFailure");
        ToastUtils.shortToast("something went wrong");

        // setupCallback takes precedence. With neither callback set, only the toast and the
        // cleanup run.
        if (null != setupCallback) {
            setupCallback.onResultCallback(false, "", null);
        } else if (null != inviteCallback) {
            inviteCallback.onVerifyInviteResult(false, "", null, null);
        }

        CertificateManager.deleteGeneratedFiles(context, certificationFileName, caCerticateFileName);
        // Both names are also removed as aliases from the Android key store.
        AppController.getInstance().removeEntriesFromAndroidKeyStore(certificationFileName);
        AppController.getInstance().removeEntriesFromAndroidKeyStore(caCerticateFileName);

    }

    /**
     * Re registers fcm for the organization and then fetches the server public key
     *
     * @param context - UI context
     */
    private void registerFcmAndExchangeKeys(DeviceSetupInfo setupInfo, Context context) {

        Intent resultIntent = null;
        // FCM registration runs first. Only after it succeeds is the organization saved and the
        // key exchange started, and a failure at either stage runs clearStoredContentOnFailure.
        AppController.getInstance().reRegisterFcmForOrganization(setupInfo, true, new RegistrationManager.RegistrationListener() {
            @Override
            public void onRegistered(boolean isSuccess, String message, Object content) {
                if (isSuccess) {

                    String registeredmerchantId2 = setupInfo.mMerchantDetailsInfo.getmMerchantId();

                    // An organization already set up on the device has its key store entries under
                    // the merchant id removed before its data is saved again.
                    if (MerchantPrefs.isThisMerchantSetupOnDevice(registeredmerchantId2)) {
                        AppController.getInstance().removeEntriesFromAndroidKeyStore(registeredmerchantId2);
                    }

                    // Saved before the key exchange, so a key failure has to remove the merchant
                    // id from the list again, as the else branch below does.
                    MerchantPrefs.storeMultiOrganisationsData(setupInfo);

                    if (context instanceof Activity && resultIntent != null && resultIntent.getExtras() != null) {
                        ((Activity) context).setResult(Activity.RESULT_OK, resultIntent);
                        ((Activity) context).finish();
                        return;
                    }

                    // The public key request reads the merchant id, user id and merchant device id
                    // stored in the setup info by the earlier steps.
                    callGetServerPublicKeyApi(setupInfo, new ECKeyGenListener() {

                        @Override
                        public void keyGenCallBack(String message, boolean isSuccess, String mobilePublicKey, String sSharedSecruitKey) {

                            Logger.d(TAG, "keyGenCallBack - isSuccess: " + isSuccess );
                            if (isSuccess) {
                                // Both keys are stored per merchant id, next to the expiry time
                                // saved by callGetServerPublicKeyApi.
                                MerchantPrefs.updateMerchantValueForKey(setupInfo.mMerchantDetailsInfo.getmMerchantId(), "mobilePublicKey", mobilePublicKey);
                                MerchantPrefs.updateMerchantValueForKey(setupInfo.mMerchantDetailsInfo.getmMerchantId(), "shared_Secret_key", sSharedSecruitKey);
                                // To reset bruteforce data
                                BruteForceManager.getInstance().resetData();

                                // Types 2 and 3 count as logins, and so does any flow with
                                // forceReRegister set, whatever its type. Example: a setup
                                // reaching here after callSocialPresenter set type 3 ends by
                                // navigation, and setupCallback is not called.
                                boolean isFromLogin = (apiSetupType == 3)
                                        || (apiSetupType == 2)
                                        || (forceReRegister);
                                if (isFromLogin) {

                                    Logger.d(TAG, "HomeActivity called form reRegisterFcmForOrganization");

                                    // App is launched for the first time
                                    AccountSetupLauncher.getInstance().setIsAppLaunchedForFirstTime(true);

                                    // With a non-Activity context, a login only sets the
                                    // first-launch flag and shows the toast below.
                                    if (context instanceof Activity) {

                                        Activity activity = (Activity) context;
                                        // The action of the activity's launching intent decides
                                        // whether pending requests are processed instead of
                                        // opening the home screen.
                                        String action = activity.getIntent().getAction();

                                        Logger.d(TAG, "pay2u_test action : " + action);

                                        if (TextUtils.equals(action, "intent_action_setup_pay2u")) {

                                            String merchantId = setupInfo.mMerchantDetailsInfo.getmMerchantId();

                                            // handlePushMessages then handles each pending request
                                            // for this merchant and finishes the activity.
                                            PendingRequestManager.getInstance().checkPendingRequests(merchantId,
                                                    (requestMerchantId, pendingRequests) -> handlePushMessages(context, requestMerchantId, pendingRequests));
                                        } else {
                                            HomeActivity.start(activity);
                                            activity.finish();
                                        }
                                    }
                                } else {

                                    // Setup flows store setupCallback; invite verification clears
                                    // it, so inviteCallback is reached for invite flows.
                                    if (null != setupCallback) {
                                        setupCallback.onResultCallback(true,"", null);
                                    } else if (null != inviteCallback) {
                                        // Verify invite code callback
                                        inviteCallback.onVerifyInviteResult(true,"",null,null);
                                    }
                                }

                                String mMerchantName = setupInfo.mMerchantDetailsInfo.getmMerchantName();
                                String orgRegisterSuccess = String.format(context.getResources().getString(R.string.toast_merchant_add_success), mMerchantName);
                                // Guest setups finish without a toast; others show the
                                // organization name in a success toast. The shared field is read,
                                // so it reflects the latest setup call.
                                if (!isGuestUserType(apiSetupType)) {
                                    ToastUtils.shortToast(orgRegisterSuccess);
                                }

                            } else {
                                // On key failure the merchant saved above is removed from the list
                                // before cleanup reports the failure.
                                MerchantPrefs.removeMerchantIdFromList(setupInfo.mMerchantDetailsInfo.getmMerchantId());

                                clearStoredContentOnFailure(setupInfo.mMerchantDetailsInfo.getClient_Certification_file_name(),
                                        setupInfo.mMerchantDetailsInfo.getmCAChainCertificationFileName(), context);
                                if (context instanceof Activity && resultIntent != null && resultIntent.getExtras() != null) {
                                    ((Activity) context).setResult(Activity.RESULT_CANCELED, resultIntent);
                                    ((Activity) context).finish();
                                }
                            }
                        }
                    });

                } else {
                    clearStoredContentOnFailure(setupInfo.mMerchantDetailsInfo.getClient_Certification_file_name(),
                            setupInfo.mMerchantDetailsInfo.getmCAChainCertificationFileName(), context);

                    if (context instanceof Activity && resultIntent != null && resultIntent.getExtras() != null) {
                        ((Activity) context).setResult(Activity.RESULT_CANCELED, resultIntent);
                        ((Activity) context).finish();
                    }
                }
            }
        });
    }

    private static void handlePushMessages(Context context, String merchantId, List pendingRequests) {

        // A null or empty list skips straight to finishing the activity.
        if ((null != pendingRequests) && !pendingRequests.isEmpty()) {

            // Each map is handled as an on-demand push, with both flags false.
            for (HashMap hashMap : (List<HashMap>) pendingRequests) {
                AppController.getInstance().handlePushMessage(context, hashMap, false, false, "ON_DEMAND");
            }
        }

        // The activity is finished unless ActivityUtils reports its callback as expired.
        if ((context instanceof Activity) && !ActivityUtils.isCallbackExpired(context)) {
            ((Activity) context).finish();
        }
    }

    // Call to fetch merchant details after google/fb login
    public void callSocialPresenter(String accessToken, boolean isForGoogle, String eMailId, DetailsFetchedListener detailsFetchedListener, AccountSetupApi.ResultCallback callback) {
        // With the callback stored and type 3 set, registerFcmAndExchangeKeys treats a later
        // finished key exchange as a login. The callback itself is not called in this method.
        setupCallback = callback;
        apiSetupType = 3;
        Logger.d(TAG, " isForGoogle: " + isForGoogle+" eMailId: "+eMailId);

        // isForGoogle picks the presenter; both branches handle the result the same way.
        if (isForGoogle) {

            // Call api to login google user to fetch the merchant details
            GoogleRegisterPresenter googlePresenter = new GoogleRegisterPresenter();
            googlePresenter.loginUser(accessToken, new SocialLoginBase.LoginCallback() {
                @Override
                public void onResultCallback(boolean isSuccess, DeviceSetupInfo accountSetupDetails) {
                    Logger.d(TAG, "callgooglePresenter accountSetupDetails: "+(null != accountSetupDetails ? accountSetupDetails.toString() : "null"));
                    Logger.d(TAG, "isSuccess: " + isSuccess+" accountSetupDetails: "+(null != accountSetupDetails ? accountSetupDetails.toString() : "null"));
                    // Failure or missing details show a toast. On success the given email replaces
                    // the one in the details. Either way the listener is called with isInvite
                    // false, and the details may be null.
                    if (!isSuccess || null == accountSetupDetails) {
                        Logger.d(TAG, "Something went wrong - handleResultOfSocialPresenter");
                        ToastUtils.shortToast("Something went wrong");
                    } else {
                        accountSetupDetails.mMerchantDetailsInfo.setmMailId(eMailId);
                    }
                    detailsFetchedListener.onMerchantDetailsFetchedWithToken(isSuccess, accountSetupDetails,false);
                }
            });

        } else {

            //call api for facebook user
            FacebookRegisterApi facebookRegisterApi = new FacebookRegisterApi();
            facebookRegisterApi.loginUser(accessToken, new SocialLoginBase.LoginCallback() {
                @Override
                public void onResultCallback(boolean isSuccess, DeviceSetupInfo accountSetupDetails) {
                    Logger.d(TAG, "callFaceBookPresenter accountSetupDetails: "+(null != accountSetupDetails ? accountSetupDetails.toString() : "null"));
                    Logger.d(TAG, "isSuccess: " + isSuccess+" accountSetupDetails: "+(null != accountSetupDetails ? accountSetupDetails.toString() : "null"));

                    // Same handling as the other branch.
                    if (!isSuccess || null == accountSetupDetails) {
                        Logger.d(TAG, "Something went wrong - handleResultOfSocialPresenter");
                        ToastUtils.shortToast("Something went wrong");
                    } else {
                        accountSetupDetails.mMerchantDetailsInfo.setmMailId(eMailId);
                    }
                    detailsFetchedListener.onMerchantDetailsFetchedWithToken(isSuccess, accountSetupDetails,false);
                }
            });
        }

    }

    /**
     * Receives fetched setup details. callSocialPresenter and MerchantFetchCallback both pass
     * false for isInvite.
     */
    interface DetailsFetchedListener {
        void onMerchantDetailsFetchedWithToken(boolean isSuccess, DeviceSetupInfo detailsFetchedWithToken, boolean isInvite);
    }

    /**
     * A non-static inner task, so it can reach the manager's cleanup and, through
     * BksGenerationTask, the FCM and key exchange step. It creates the client key and CSR in the
     * background, then posts the CSR on the main thread.
     */
    final class ServerCertificateTask extends AsyncTask<String, Void, Boolean> {

        private String userId, nationalNo, mailId, otp, inviteCode, certAlias;
        DeviceSetupInfo setupInfo;
        boolean shouldRegisterMdm;
        private String keyId;
        private String hash;
        Context context;
        String caChainFileName;

        /**
         * Contact fields, OTP, invite code and CA chain name are copied from setupInfo here, so
         * changes made to setupInfo after construction are not seen. The CA chain name is the
         * encrypted one that doMdmRegistrationForOrganizations set before creating the task.
         */
        public ServerCertificateTask(Context context, boolean shouldRegisterMdm, DeviceSetupInfo setupInfo) {
            super();
            this.shouldRegisterMdm = shouldRegisterMdm;
            this.setupInfo = setupInfo;
            nationalNo = setupInfo.mMerchantDetailsInfo.getmNationalNo();
            mailId = setupInfo.mMerchantDetailsInfo.getmMailId();
            userId = setupInfo.getUserId();
            otp = setupInfo.getOTP();
            inviteCode = setupInfo.getInviteCode();
            this.context = context;
            caChainFileName = setupInfo.mMerchantDetailsInfo.getmCAChainCertificationFileName();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Expects exactly three parameters: key id, encrypted alias, hash. Any other count
            // returns false, which sends onPostExecute to the cleanup path.
            if (params != null && params.length == 3) {
                keyId = params[0];
                certAlias = params[1];
                hash = params[2];

                CertificateManager certificateManager = CertificateManager.getInstance();
                boolean val = certificateManager.generateClientKeyAndCSR(context, keyId, certAlias, hash, true, "");

                return val;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean response) {
            super.onPostExecute(response);

            if (response) {

                String activationToken = setupInfo.mMerchantDetailsInfo.getActivationToken();
                String idActivation = setupInfo.mMerchantDetailsInfo.getIdActivation();

                ClientCertificateApi clientCertificateApi = new ClientCertificateApi();

                String baseUrl = "";

                // An empty invite code, or one starting with "100", uses the configured server
                // url. Other invite codes use the secureid.server system property, falling back to
                // a built-in default. Both get the same path suffix.
                if (TextUtils.isEmpty(inviteCode) || inviteCode.startsWith("100")) {
                    baseUrl = AppConstants.SERVER_CONF.getUrl() + "/sid-server-1.1/";
                } else {
                    baseUrl = System.getProperty("secureid.server", "https://auth.example:8089") + "/sid-server-1.1/";
                }

                // The CSR is read from a fixed file name in the app's base folder.
                File file = new File(AppStorageUtils.getBaseAppFolderPath(context) + "androidclient.csr.pem");
                String uid = "";
                clientCertificateApi.postCSR(baseUrl, file, context, nationalNo, userId, otp, inviteCode,
                        certAlias, caChainFileName, activationToken, idActivation, uid, new ClientCertificateApi.CertificateCallback() {
                            @Override
                            public void onResultCallback(boolean isSuccess, String message) {
                                Logger.d(TAG, "onPostExecute - onApprovalRequestResponseCallback: isSuccess: " + isSuccess);
                                if (isSuccess) {
                                    // A posted CSR leads to keystore creation with the alias and
                                    // CA chain name, and shouldRegisterMdm is passed on unchanged.
                                    new BksGenerationTask(shouldRegisterMdm, setupInfo, context).execute(new String[]{certAlias, caChainFileName});
                                } else {
                                    clearStoredContentOnFailure(certAlias, caChainFileName, (Activity) context);
                                }
                            }
                        });

            } else {
                // If key or CSR generation fails, the generated material is removed and the
                // failure is reported through setupCallback.
                Logger.d(TAG, "Client key or CSR generation failed - onPostExecute");

                clearStoredContentOnFailure(certAlias, caChainFileName, context);
            }

        }
    }

    /**
     * Second certificate step: builds the client BKS keystore in the background, then either
     * registers again as an initial setup or continues to FCM and key exchange.
     */
    final class BksGenerationTask extends AsyncTask<String, Void, Boolean> {

        private String certAlias;
        private String caChainFileName;
        private boolean shouldRegisterMdm;
        private Context context;
        private DeviceSetupInfo setupInfo;


        public BksGenerationTask(boolean shouldRegisterMdm, DeviceSetupInfo setupInfo, Context context) {

            super();
            this.shouldRegisterMdm = shouldRegisterMdm;
            this.setupInfo = setupInfo;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Expects exactly two parameters, alias then CA chain name; any other count returns
            // false and leads to cleanup.
            if (params != null && params.length == 2) {
                certAlias = params[0];
                caChainFileName = params[1];

                CertificateManager certificateManager = CertificateManager.getInstance();
                // Uses the application context rather than the task's context, with an alias
                // suffix supplied by AppController.
                String suffix = AppController.getInstance().getSuffixForClientCertificateAlias(AppController.getInstance());
                boolean val = certificateManager.generateClientBks(AppController.getInstance(), certAlias, suffix);

                return val;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                // With shouldRegisterMdm, registration reruns as an initial setup using the
                // current forceReRegister, and its result is only logged. The flow from
                // doMdmRegistrationForOrganizations passes false, so it reaches
                // registerFcmAndExchangeKeys.
                if (shouldRegisterMdm) {
                    Logger.d(TAG, "doMdmRegistrationForOrganizations - called from onPostExecute");
                    doMdmRegistrationForOrganizations(setupInfo, true, (Activity) context, forceReRegister, (isSuccess, message, merchantDeviceId, content) -> {
                        Logger.d(TAG, "onResultOfCallback content: ".concat(String.valueOf(content)));
                    });
                } else {
                    registerFcmAndExchangeKeys(setupInfo, context);
                }
            } else {
                clearStoredContentOnFailure(certAlias, caChainFileName, context);
            }
        }
    }

}
