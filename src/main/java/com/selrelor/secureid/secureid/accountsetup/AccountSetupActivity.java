/*
 * Runs the account setup flow in a ViewPager2 whose pages come from AccountSetupPagerAdapter,
 * while AccountSetupController decides the steps. The controller gets mStoryBoardNavigator and
 * calls it back to change the adapter's view type and data, move the pager, toggle the loading
 * indicator, fetch a location, or open the home screen. onCreate builds the controller before the
 * adapter. The controller's forgot-PIN and resetup flags are copied into the adapter only after
 * handleIntent has run, so anything the intent's handling sets reaches the pages. Results from the
 * PIN, authentication, sign-in, location and permission screens come back here and are routed to
 * the controller by request code.
 */
package com.selrelor.secureid.secureid.accountsetup;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.viewpager2.widget.ViewPager2;

import com.daab.secureid.R;
import com.github.windsekirun.rxsociallogin.RxSocialLogin;
import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.AlertDialogs;
import com.selrelor.andorid.util.PermissionUtils;
import com.selrelor.passwordmanager.binding.LoadingIndicator;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.passwordmanager.util.ViewUtils;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.DeviceSetupInfo;
import com.selrelor.secureid.secureid.AccountSetupLauncher;
import com.selrelor.secureid.secureid.HomeActivity;
import com.selrelor.secureid.util.LocationFetcher;
import com.selrelor.secureid.util.ToastUtils;
import com.selrelor.view.ViewVisibility;

public class AccountSetupActivity extends AppCompatActivity {

    /**
     * handleIntent only tests whether this extra is present and never reads its value; when
     * present, it opens the resetup dialog for the merchant stored under
     * KEY_SELECTED_MERCHANT_FOR_RESETUP.
     */
    public static final String KEY_SSL_ERROR_CODE = "ssl_error_code";
    /**
     * The merchant extra is read from the bundle on the SSL-error path and from the intent on the
     * resetup and brute-force paths.
     */
    public static final String KEY_SELECTED_MERCHANT_FOR_RESETUP = "slected_merchant_for_resetup";
    /**
     * startActivityToReActivate sets this action, and handleIntent answers it by starting the
     * forgot-PIN flow for the selected merchant.
     */
    public static final String ACTION_RESETUP = "action_resetup";
    /**
     * onActivityResult matches these request codes. Any code it does not match falls through to
     * RxSocialLogin, so a new code must be added to the if-chain above that final else.
     */
    public static final int RC_SIGN_IN = 4;
    public static final int REQUEST_CODE_FOR_PHONE_STATE_PERMISSION = 10;
    public static final int SET_PIN_ACTIVITY_REQUEST_CODE = 3;
    public static final int RC_AUTHENTICATION_FOR_ACCOUNT_SETUP = 11;
    private static final String TAG = AccountSetupActivity.class.getSimpleName();

    //==================================================== Views======================================================================
    ViewPager2 viewPager;
    private LoadingIndicator progressDialog;

    //================================================General================================================================================
    private LinearLayout skipLayout;
    private RelativeLayout appNameLayout;
    private ImageView debugIcon;
    private TextView versionText;
    /**
     * Counts taps for the debug-mode toggle and is reset only when debug mode is switched on. If
     * debug mode is already running, the count keeps rising and nothing else happens.
     */
    private int tapCount = 0;

    //===================================================== Non Details =====================================================
    AccountSetupController presenter;
    AccountSetupPagerAdapter pagerAdapter;
    private LocationFetcher locationHelper;
    /**
     * Holds the listener from the latest fetchLocation call. Each call replaces it, so only the
     * most recent requester gets the location.
     */
    private AccountSetupController.LocationFetchListener locationCallback;

    /**
     * Mirrors whether the loading indicator is showing. While it is true, the navigator's
     * onBackPressed swallows every back press.
     */
    private boolean loading = false;
    /**
     * handleIntent can run again after permission request 100, so this flag is cleared after the
     * first alert to keep the pay2u alert to once per activity instance.
     */
    private boolean pay2uAlertPending = true;

    /**
     * Forwards the fetched location, together with this activity, to the current controller
     * listener. The result is dropped if fetchLocation never stored a listener.
     */
    private LocationFetcher.LocationResultCallback locationListener = new LocationFetcher.LocationResultCallback() {
        @Override
        public void onResult(Location devicelocation) {
            if (locationCallback != null) {
                locationCallback.onLocationFetched(devicelocation, AccountSetupActivity.this);
            }
        }
    };
    //=================================================== Listeners ===================================================

    private View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Skip hands control to the controller's guest setup. The link is visible only on
            // first launch.
            presenter.startGuestAccountSetup(AccountSetupActivity.this);
        }
    };

    private View.OnClickListener debugClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tapCount++;
            // On the fifth tap, and on each tap after it, debug mode is switched on if it is off,
            // the debug icon is shown, and the count is reset.
            if (tapCount >= 5) {
                if (!AppController.getInstance().isDebugModeRunning()) {
                    ToastUtils.shortToast("Enabled Debug mode");
                    AppController.getInstance().setDebugModeValue(true);
                    ViewVisibility.show(debugIcon);
                    tapCount = 0;
                    // The restart through CommonUtils.triggerRebirth is posted 500 ms later
                    // instead of running inline, so this click handler returns first.
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.triggerRebirth(getApplicationContext());
                        }
                    }, 500);
                }
            }
        }
    };

    private Observer<Boolean> resultObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean aBoolean) {
            Logger.d(TAG, "onChanged - aBoolean : " + aBoolean);
            // The skip link is shown only when the controller's finishedLiveData emits true on a
            // first launch. Any other combination hides it. onCreate registers this observer only
            // on first launch.
            if (aBoolean && AccountSetupLauncher.getInstance().isAppLaunchedForFirstTime()){
                ViewVisibility.show(skipLayout);
            }else{
                ViewVisibility.hide(skipLayout);
            }
        }
    };

    //================================================= Story Board Navigator ===============================================

    public StoryBoardNavigator mStoryBoardNavigator = new StoryBoardNavigator(){

        @Override
        public void showInviteCodeEnquiryScreen() {
            // Only the view type is set before the pager moves. Unlike the invite-code and OTP
            // screens, no adapter notify call is made here.
            pagerAdapter.viewType = AccountSetupPagerAdapter.ViewType.VIEW_TYPE_HAVE_INVITE_CODE_OR_NOT;
            viewPager.setCurrentItem(AccountSetupPagerAdapter.ViewType.VIEW_TYPE_HAVE_INVITE_CODE_OR_NOT.getPageNoForLayout());
        }

        @Override
        public void showSocialAccountSetupScreen() {
            // The adapter prepares the social page before the pager moves to it.
            pagerAdapter.prepareSocialAccountPage();
            viewPager.setCurrentItem(AccountSetupPagerAdapter.ViewType.VIEW_TYPE_SOCIAL_ACCOUNT.getPageNoForLayout());
        }

        @Override
        public void showInviteCodeSetupScreen(String existingInviteCodeForInstance) {
            pagerAdapter.inviteCode = existingInviteCodeForInstance;
            // The code and type are set before notifying because the rebound page reads them. With
            // 3 items, page 2 is rebound. Otherwise page 2 is reported as inserted.
            pagerAdapter.viewType = AccountSetupPagerAdapter.ViewType.VIEW_TYPE_INVITE_CODE;
            // Refresh the last page if it exists, otherwise insert it
            if (pagerAdapter.getItemCount() == 3) {
                pagerAdapter.notifyItemChanged(2);
            } else {
                pagerAdapter.notifyItemRangeInserted(2, 1);
            }
            viewPager.setCurrentItem(AccountSetupPagerAdapter.ViewType.VIEW_TYPE_INVITE_CODE.getPageNoForLayout());
        }

        @Override
        public void showMailIdAccountSetupScreen(String previousEmailId, String previousCountryCodeId, String previousMobileNumberId) {
            pagerAdapter.setMailIdDetails(previousEmailId, previousCountryCodeId, previousMobileNumberId);
            viewPager.setCurrentItem(AccountSetupPagerAdapter.ViewType.VIEW_TYPE_MAILID.getPageNoForLayout());
        }

        @Override
        public void showOtpAuthenticationScreen(DeviceSetupInfo deviceSetupInfo) {
            // This method and showInviteCodeSetupScreen both drive adapter position 2, so that one
            // slot switches between the invite-code and OTP layouts through viewType. With 2 items
            // a page is inserted, making 3; with 3 items page 2 is rebound.
            pagerAdapter.deviceSetupInfo = deviceSetupInfo;
            pagerAdapter.viewType = AccountSetupPagerAdapter.ViewType.VIEW_TYPE_OTP;
            // Refresh the last page if it exists, otherwise insert it
            if (pagerAdapter.getItemCount() == 3) {
                pagerAdapter.notifyItemChanged(2);
            } else {
                pagerAdapter.notifyItemRangeInserted(2, 1);
            }
            viewPager.setCurrentItem(AccountSetupPagerAdapter.ViewType.VIEW_TYPE_OTP.getPageNoForLayout());
        }

        @Override
        public void showOrHideLoadingIndicator(boolean b) {
            // The flag is set before the dialog changes, because onBackPressed reads it to decide
            // whether back is blocked.
            loading = b;
            if (b) {
                progressDialog.show();
            } else {
                progressDialog.hide();
            }
        }

        @Override
        public void fetchLocation(AccountSetupController.LocationFetchListener callback) {
            locationCallback = callback;
            if (locationHelper == null) {
                // The fetcher is created once and reused. Each request calls init again on the
                // same instance and only swaps the listener.
                locationHelper = new LocationFetcher(AccountSetupActivity.this, locationListener);
            }
            locationHelper.init(false, false, 3000);
        }

        @Override
        public boolean onBackPressed() {
            // Returning true means the back press was consumed; returning false lets the activity
            // handle it. For example, on a first launch page 0 returns false so the activity
            // closes, page 1 goes back to page 0, and later pages ask the adapter.
            if(loading){
                return true;
            }
            if (AccountSetupLauncher.getInstance().isAppLaunchedForFirstTime()){
                if (viewPager.getCurrentItem() == 0){
                    return false;
                }else if (viewPager.getCurrentItem() == 1){
                    viewPager.setCurrentItem(0);
                    return true;
                }else{
                    return pagerAdapter.navigateBack();
                }
            }else{
                // After a first launch, onCreate moves the pager to page 1, so pages 0 and 1 both
                // count as the start and hand back to the activity.
                if (viewPager.getCurrentItem() == 0
                || viewPager.getCurrentItem() == 1){
                    return false;
                }else{
                    return pagerAdapter.navigateBack();
                }
            }
        }

        @Override
        public void launchHomeActivity(Activity currentActivity) {
            // The activity passed in is the one finished, and it need not be this activity.
            HomeActivity.start(currentActivity);
            currentActivity.finish();
        }
    };


    //===================================================== Initializations ==============================================

    public static void startActivity(Activity activity, String action, Bundle bundle) {
        Logger.d(TAG, "startActivity called");
        Intent i = new Intent(activity, AccountSetupActivity.class);
        // The action is set only when it is non-empty, and extras are copied only when a bundle is
        // given.
        if (!TextUtils.isEmpty(action)) {
            i.setAction(action);
        }
        if(bundle!=null){
            i.putExtras(bundle);
        }

        activity.startActivity(i);
    }

    public static void startActivityToReActivate(Activity context, Bundle bundle){

        Logger.d(TAG, "startActivityToReActivate");
        Intent intent = new Intent(context, AccountSetupActivity.class);
        intent.putExtras(bundle);
        intent.setAction(ACTION_RESETUP);
        // NEW_TASK with CLEAR_TASK starts this screen in a fresh task. Any exception from
        // finishAffinity is swallowed, so the start still happens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try{
            context.finishAffinity();
        }catch (Exception e){}

        context.startActivity(intent);
    }

    public static void startActivityOnTop(Activity activity){
        if (activity == null) return;
        Intent intentToInviteCode = new Intent(activity, AccountSetupActivity.class);
        // No action or extras are set. If an instance already exists, it is reused and the
        // activities above it are cleared.
        intentToInviteCode.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentToInviteCode.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intentToInviteCode);
    }

    public static void startActivityForResetupOnBruteForce(Activity currentActivity, Bundle bundle){
        Intent intent = new Intent(currentActivity, AccountSetupActivity.class);
        // handleIntent matches this action string and shows the brute-force resetup alert. Here
        // the old task is finished after the new start, not before it.
        intent.setAction("sid.intent.action.resetup_on_bruteforce");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(bundle);
        currentActivity.startActivity(intent);
        currentActivity.finishAffinity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The controller is built first because it receives the navigator, and the navigator
        // reaches into pagerAdapter and viewPager, which are assigned later in this method.
        presenter = new AccountSetupController(mStoryBoardNavigator);
        viewPager = findViewById(R.id.viewpager2);
        progressDialog = new LoadingIndicator(this);
        skipLayout = ViewUtils.findLinearLayout(this, R.id.ll_skip);
        ViewUtils.setOnClickListener(skipLayout, skipClickListener);
        presenter.initDeviceHelpers(this);
        presenter.initSocialLogin(this);
        if (AccountSetupLauncher.getInstance().isAppLaunchedForFirstTime()){
            ViewVisibility.show(skipLayout);
            // The finish observer is registered only on first launch. On later launches the skip
            // link stays hidden.
            presenter.finishedLiveData.observe(this, resultObserver);
        }else{
            ViewVisibility.hide(skipLayout);
        }
        //==================== debug mode ==============
        appNameLayout = ViewUtils.findRelativeLayout(this, R.id.rl_app_name_and_version_no);
        debugIcon = ViewUtils.findImageView(this, R.id.iv_debug_icon);
        versionText = ViewUtils.findTextView(this, R.id.tv_app_version);
        // The app-name block and the debug icon start hidden, and the debug icon appears only once
        // debug mode is enabled.
        ViewVisibility.hide(appNameLayout, debugIcon);

       //==================View Pager ===================
        pagerAdapter = new AccountSetupPagerAdapter(this, presenter);
        viewPager.setAdapter(pagerAdapter);
        // handleIntent runs after the adapter is attached, because navigator methods the
        // controller may call from it write to pagerAdapter and move viewPager.
        handleIntent(getIntent());
        pagerAdapter.forgotPinFlow = presenter.isForgotPinFlow;
        pagerAdapter.accountResetup = presenter.isAccountResetup;
        pagerAdapter.resetupAccountId = presenter.resetupAccountId;
        // On later launches the pager jumps to page 1 after 500 ms, which skips page 0.
        if (!AccountSetupLauncher.getInstance().isAppLaunchedForFirstTime()){
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(1);
                }
            },500);
        }
    }

    private void handleIntent(Intent intent) {
        final Bundle bundle = intent.getExtras();
        // Every branch needs extras. An intent that carries only an action, such as one from
        // startActivity with a null bundle, does nothing here. The branches are checked in order:
        // QR-scan merchant, SSL error, resetup action, brute-force action, then pay2u.
        if (bundle != null) {
            if (bundle.containsKey("NEW_MERCHANT_SET_UP_ON_QRSCAN")) {
                // When forced, only the mobile number goes to the invite-code screen. Otherwise
                // the email address, the stored country code and the number prefill the mail setup
                // page.
                if (bundle.getBoolean("force_invite_code_activation")) {
                    final String msisdn = bundle.getString("mobileno");
                    presenter.showInviteCodeScreen(msisdn);
                } else {
                    final String msisdn = bundle.getString("mobileno");
                    final String emailId = bundle.getString("email");
                    final String countryCode = AppController.getInstance().getCountryCode();
                    presenter.showMailIdSetupScreen(emailId, countryCode, msisdn);
                }
            } else if (bundle.containsKey(KEY_SSL_ERROR_CODE)) {
                String selectedMerchant = bundle.getString(KEY_SELECTED_MERCHANT_FOR_RESETUP);
                presenter.showResetupDialog(selectedMerchant, this);
            } else if (TextUtils.equals(intent.getAction(), ACTION_RESETUP)) {
                final String selectedMerchant = intent.getStringExtra(KEY_SELECTED_MERCHANT_FOR_RESETUP);
                presenter.startForgotPinFlow(selectedMerchant);

            }else if (TextUtils.equals(intent.getAction(), "sid.intent.action.resetup_on_bruteforce")) {
                final String selectedMerchant = intent.getStringExtra(KEY_SELECTED_MERCHANT_FOR_RESETUP);
                presenter.showBruteForceResetupAlert(selectedMerchant, this);
            } else if (TextUtils.equals(intent.getAction(), "intent_action_setup_pay2u") && pay2uAlertPending) {
                showPay2uAlert();
                pay2uAlertPending = false;
            }
        }
    }

    private void showPay2uAlert() {
        AlertDialogs.showAlert(getString(R.string.invalid_request), getString(R.string.setup_pay2u_account), this, false);
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when the navigator did not consume the press.
        if (!mStoryBoardNavigator.onBackPressed()){
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult requestCode : " + requestCode + " resultCode: " + resultCode);
        if (requestCode == SET_PIN_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    DeviceSetupInfo deviceSetupInfo = bundle.getParcelable("intent_key_account_setup_details");
                    if (deviceSetupInfo != null) {
                        // The PIN path always registers with useClientAuth false, while the
                        // authentication path takes the value from the result bundle.
                        presenter.checkDeviceIntegrityAndRegister(deviceSetupInfo, false, this);
                    }
                }
            } else {
                // A failed or cancelled PIN screen hides the indicator, which also sets loading to
                // false so back presses work again.
                mStoryBoardNavigator.showOrHideLoadingIndicator(false);
                Logger.e(TAG, "Registration failed due to error from set pin screen");
            }
        } else if (requestCode == RC_AUTHENTICATION_FOR_ACCOUNT_SETUP){
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    DeviceSetupInfo deviceSetupInfo = bundle.getParcelable("intent_key_account_setup_details");
                    boolean useClientAuth = bundle.getBoolean("use_client_auth");
                    if (deviceSetupInfo != null) {
                        presenter.checkDeviceIntegrityAndRegister(deviceSetupInfo, useClientAuth, this);
                    }
                }
            } else {
                mStoryBoardNavigator.showOrHideLoadingIndicator(false);
            }
        } else if (requestCode == RC_SIGN_IN) {
            presenter.handleLoginActivityResult(1, data, null, AccountSetupActivity.this);
        }else if (requestCode == LocationFetcher.REQUEST_CODE_ENABLE_LOCATION){
            // If location was not enabled and an invite request is pending, that request is sent
            // with empty fields. The location fetch and registration are attempted either way.
            boolean deviceVerified = resultCode == Activity.RESULT_OK;
            if (presenter.shouldCallInviteRequest && !deviceVerified) {
                presenter.requestInviteCode(presenter.inviteRemarks, "", "", true);
            }
            presenter.fetchLocationAndRegister();
        }else if (requestCode == PermissionUtils.REQUEST_CODE_PERMISSION_SETTINGS){
            // On return from permission settings, the pending invite request is retried if there
            // is one. Otherwise registration is retried with the merchant details and client-auth
            // flag the controller stored.
            if (presenter.shouldCallInviteRequest){
                presenter.requestInviteCode(presenter.inviteRemarks, "", "", true);
            } else {
                presenter.checkDeviceIntegrityAndRegister(presenter.merchantDetails, presenter.useClientAuth, this);
            }
        }
        else {
            // Every request code not matched above, including unknown ones, is handed to
            // RxSocialLogin.
            Logger.d(TAG, "social_test calling onActivity result for rxSocial login activity");
            RxSocialLogin.activityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.d(TAG, "onRequestPermissionsResult - requestCode: " + requestCode);
        // PermissionUtils sees every permission result before this activity branches on the
        // request code.
        PermissionUtils.onRequestPermissionsResult(this, permissions);
        if (requestCode == REQUEST_CODE_FOR_PHONE_STATE_PERMISSION) {
            if (!PermissionUtils.checkIfPermissionsGranted(this, permissions)) {
                presenter.showPermissionDeniedAlert("Phone permission is necessary for the setup.", this);
            } else {
                Logger.d(TAG, "Phone PERMISSION GRANTED");
                // Granting phone permission retries registration with the details the controller
                // stored before it asked.
                presenter.checkDeviceIntegrityAndRegister(presenter.merchantDetails, presenter.useClientAuth, this);
            }
        } else if (requestCode == 100) {
            // Code 100 is answered with location messages. The intent is handled again first,
            // which repeats its effects, but the pay2u alert is guarded by pay2uAlertPending.
            handleIntent(getIntent());
            if (!PermissionUtils.checkIfPermissionsGranted(this, permissions)) {
                if (presenter.shouldCallInviteRequest) {
                    presenter.requestInviteCode(presenter.inviteRemarks, "", "", true);
                }else {
                    presenter.showPermissionDeniedAlert("Location permission is necessary for the setup.", AccountSetupActivity.this);
                }
            } else {
                final boolean isPermissionNotGranted = !PermissionUtils.checkIfPermissionsGranted(this, permissions);
                // The country code is fetched only when none is stored yet, and the location fetch
                // with registration follows in either case.
                if (TextUtils.isEmpty(AppController.getInstance().getCountryCode())) {
                    presenter.fetchCountryCode(this, isPermissionNotGranted, presenter.countryCodeCallback);
                }
                presenter.fetchLocationAndRegister();
            }
        }
    }

    public void authenticateUserToSetupAnotherAccount(DeviceSetupInfo deviceSetupInfo, boolean useClientAuth) {
        AccountSetupController.launchAddAccountAuth(deviceSetupInfo, useClientAuth, this);
    }


    /**
     * The controller drives the screen through these callbacks, and mStoryBoardNavigator is the
     * only implementation here.
     */
    public interface StoryBoardNavigator {

        void showInviteCodeEnquiryScreen();

        void showSocialAccountSetupScreen();

        void showInviteCodeSetupScreen(String existingInviteCodeForInstance);

        void showMailIdAccountSetupScreen(String previousEmailId, String previousCountryCodeId, String previousMobileNumberId);

        void showOtpAuthenticationScreen(DeviceSetupInfo deviceSetupInfo);

        void showOrHideLoadingIndicator(boolean b);

        void fetchLocation(AccountSetupController.LocationFetchListener callback);

        /**
         * Returns true when the press was consumed and false when the activity should run its
         * default back handling.
         */
        boolean onBackPressed();

        void launchHomeActivity(Activity currentActivity);
    }

}
