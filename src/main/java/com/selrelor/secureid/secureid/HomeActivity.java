/*
 * Runs the app's home screen. It ties together the connection-status header, the merchant logo
 * display, a speed-dial menu of actions, and a bottom sheet that lists paired MacLock devices.
 * onCreate only sets the layout and the status header. The first onResume defers the remaining
 * setup by 500 ms into lateOnResume. That step registers receivers for the MacLock broadcasts,
 * builds the views and handles the launching intent. Every resume, including the one run from
 * lateOnResume, then goes through handleOnResume. handleOnResume starts a walk through the stored
 * merchants: check-connect runs for one merchant at a time, and any pending requests are fetched.
 * Several flags shared across these methods (lateOnResumeDone, isHomeActivityNewlyCreated,
 * startedCheckConnectInBackground, qrScanPending and the receiver flags) keep each step from
 * running at the wrong time or twice.
 */
package com.selrelor.secureid.secureid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.daab.secureid.R;
import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.selrelor.andorid.util.ActivityUtils;
import com.selrelor.andorid.util.AlertDialogs;
import com.selrelor.andorid.util.DateTimeUtils;
import com.selrelor.andorid.util.ImageLoader;
import com.selrelor.andorid.util.NetworkUtils;
import com.selrelor.andorid.util.PermissionUtils;
import com.selrelor.app.AppExtraKeys;
import com.selrelor.app.DeviceManager;
import com.selrelor.app.MacInfo;
import com.selrelor.logging.Logger;
import com.selrelor.notification.NotificationHelper;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.secureid.esign.ESignWebActivity;
import com.selrelor.secureid.transactions.ui.TransactionHistoryActivity;
import com.selrelor.passwordmanager.binding.LoadingIndicator;
import com.selrelor.passwordmanager.notes.SecureNotesList;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.passwordmanager.util.ViewUtils;
import com.selrelor.secureid.PermissionRationaleDialog;
import com.selrelor.secureid.app.AppConfigDetailsActivity;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.lockout.BruteForceManager;
import com.selrelor.secureid.maclock.MacLockManager;
import com.selrelor.secureid.maclock.maclist.MacInfoStorage;
import com.selrelor.secureid.maclock.maclist.MacItemView;
import com.selrelor.secureid.maclock.maclist.MacListAdapter;
import com.selrelor.secureid.push.PendingRequestManager;
import com.selrelor.secureid.search.GlobalSearchActivity;
import com.selrelor.secureid.secureid.api.CheckConnectionApi;
import com.selrelor.secureid.secureid.api.MacVersionApi;
import com.selrelor.secureid.secureid.api.TrialValidatePresenter;
import com.selrelor.secureid.secureid.api.UserIdPresenter;
import com.selrelor.secureid.settings.SettingsActivity;
import com.selrelor.secureid.settings.SettingsPrefs;
import com.selrelor.secureid.appupdate.AppUpdateHelper;
import com.selrelor.secureid.util.AppVersionChecker;
import com.selrelor.secureid.util.LocationFetcher;
import com.selrelor.secureid.util.LockableBottomSheetBehavior;
import com.selrelor.secureid.util.ToastUtils;
import com.selrelor.view.AppPreferences;
import com.selrelor.view.ViewVisibility;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.selrelor.common_constants.AppConstants;

public class HomeActivity extends AppCompatActivity {
    /**
     * Suffix added to logTag for the timing logs written through the launch sequence (constructor,
     * onCreate, onStart, onResume, lateOnResume). Filtering on it shows how long each stage took.
     */
    public static final String APP_LAUNCH_DELAY = ": app_launch_delay";
    static final String logTag = HomeActivity.class.getSimpleName();

    /**
     * Set in onCreate and cleared by the first handleOnResume, which then skips loadMerchantLogos.
     * Later resumes reload the logos because the flag is already false.
     */
    public boolean isHomeActivityNewlyCreated = true;
    CoordinatorLayout rootLayout;
    private TextView appVersionText;
    LocationFetcher locationHelper;
    View darkOverlay;
    /**
     * Passed to the LocationFetcher created in lateOnResume. Its body is empty, so location
     * results have no effect on this screen.
     */
    LocationFetcher.LocationResultCallback locationListener = new LocationFetcher.LocationResultCallback() {
        @Override
        public void onResult(Location location) {

        }
    };
    private ImageView passwordMgrImage;

    /**
     * macView shows the first stored mac. guestMacView shows a placeholder when no mac is stored.
     * Both bind to latestMacLayout and are created lazily by refreshLatestMacView.
     */
    private MacItemView macView, guestMacView;

    private TextView connectionStatusText;
    /**
     * The colored layer inside the status dot's LayerDrawable background. It is set green for
     * success, red for error and lime when the PIN-lock warning is shown.
     */
    private GradientDrawable statusDot;

    private RelativeLayout latestMacLayout;

    private LinearLayout accountsContainer;

    /**
     * Looked up once in lateOnResume and stopped right away.
     */
    ShimmerFrameLayout latestMacShimmer, noAccountsShimmer;
    Shimmer shimmer;

    /**
     * Filled by the Glide callbacks in loadMerchantLogos and preloadMerchantLogos, and cleared
     * before each reload. animateLogoIn cycles through it by index modulo its size, so items added
     * during a running animation join the rotation.
     */
    ArrayList<Drawable> merchantLogoDrawables = new ArrayList<>();
    private TextView appNameText;
    private ImageView appIcon;

    ViewGroup footerOptions;
    private ImageView addMacIcon;

    private RecyclerView macListRecycler;
    private RelativeLayout macListSheet;
    TextView mainFabLabel;

    private BottomSheetBehavior bottomSheetBehavior;

    private TextView cancelMacListText;

    private LoadingIndicator loadingIndicator;

    private ImageView helpImage;
    private ImageView debugBugImage;
    /**
     * Counts calls to enableDebugMode. Only the fifth call turns debug mode on.
     * handleOnDebugModeDisabled resets the count to zero.
     */
    private int debugTapCount = 0;

    /**
     * Guards the merchant walk in handleConnectApiResponse. It is set true when the walk advances
     * past a merchant. It is set false when the walk reaches the last merchant or stops for
     * pending requests.
     */
    private boolean startedCheckConnectInBackground = false;

    /**
     * These two flags make each receiver register once in lateOnResume, and let onDestroy
     * unregister only what was registered. Unregistering a receiver that was never registered
     * would throw.
     */
    private boolean receiversRegistered = false;
    private boolean debugReceiverRegistered = false;
    /**
     * Set by the add-mac actions after they hide the sheet. showOrHideMacListOverLay consumes it
     * on a later call and opens the QR scanner.
     */
    private boolean qrScanPending = false;
    /**
     * Shared listener for the footer mac view, the guest placeholder view and every item built by
     * MacListAdapter.
     */
    MacItemView.MacItemListener macLockEventListener = new MacItemView.MacItemListener() {
        @Override
        public void onLockIconClicked(boolean isLocked, MacInfo macInfo, boolean isPairing) {
            Logger.d(logTag, "onLockIconClicked isLocked: " + isLocked + " macInfo: " + macInfo);
            // Pairing clicks open the QR scanner with the same arguments used by the pending
            // add-mac path, whatever the mac's lock state.
            if(isPairing){
                QrScannerActivity.startActivity(HomeActivity.this, null, true, false);
            }else{
                if(macInfo == null) {
                    return;
                }

                // Sends "command_unlock" when the mac is currently locked and "command_lock"
                // otherwise, so each click toggles the state.
                MacLockManager.getInstance().getMacLockMainServiceApi().sendCommand(HomeActivity.this, isLocked ? "command_unlock" : "command_lock", true, macInfo);
            }
        }

        @Override
        public void onLockIconLongClicked() {
            // Builds the adapter, or notifies the existing one, before the sheet is shown
            // collapsed.
            updateMacList();
            showOrHideMacList(true);
        }

        @Override
        public void onUnlinkMacClicked(final MacInfo macInfo) {
            Logger.d(logTag, "onUnlinkMacClicked macInfo: " + macInfo);
            if(macInfo == null) {
                return;
            }

            // Provider availability is checked before the dialog opens and again when the user
            // confirms, because it can change while the dialog is on screen.
            if(!MacLockManager.getInstance().getMacLockMainServiceApi().isProviderAvailable("")){
                Logger.e(logTag, "Device not connected to internet");
                ToastUtils.shortToast(R.string.connection_error_message_maclock_2);
                return;
            }

            // The message ends with the mac name wrapped in bold, colored span markup built by
            // buildUnpairMessage.
            String alertMessage = buildUnpairMessage(HomeActivity.this, macInfo);
            String title = getResources().getString(R.string.unpair_mac);
            AlertDialogs.showAlert(title, alertMessage, HomeActivity.this, false, "Cancel", getResources().getString(R.string.Unpair), getResources().getColor(R.color.cancel_text_color), getResources().getColor(R.color.ellipse_3_copy_color), new AlertDialogs.AlertDismissCallback() {
                @Override
                public void alertDismissListener(boolean okClick) {
                    if(okClick){
                        if(!MacLockManager.getInstance().getMacLockMainServiceApi().isProviderAvailable("")){
                            Logger.e(logTag, "Device not connected to internet");
                            ToastUtils.longToast(R.string.connection_error_message_maclock_2);
                            return;
                        }
                        MacLockManager.getInstance().getMacLockMainServiceApi().unlinkDevice(HomeActivity.this, macInfo);
                    }
                }
            });
        }
    };
    private SpeedDialView speedDial = null;
    /**
     * Long-press on the app name. It opens the config screen with request code 2 only while debug
     * mode is running, and onActivityResult handles the result. Returning false leaves the long
     * click unconsumed.
     */
    private View.OnLongClickListener debugLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (AppController.getInstance().isDebugModeRunning()) {
                AppConfigDetailsActivity.startActivityForResult(HomeActivity.this, 2);
            }
            return false;
        }
    };
    /**
     * Only clears the debug flag here. Hiding the bug icon and resetting the tap count are left to
     * handleOnDebugModeDisabled, which runs on the DEBUG_MODE_DISABLED broadcast.
     */
    private View.OnLongClickListener disableDebugLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            ToastUtils.shortToast("Disabled Debug mode");
            disableDebugMode();
            return false;
        }
    };
    private View.OnClickListener addMacClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The sheet is hidden before the flag is set, so the hide call's own overlay step does
            // not start the scanner. The scanner opens on a later overlay call, such as the sheet
            // callback once the sheet is hidden or sliding.
            showOrHideMacList(false);
            qrScanPending = true;
        }
    };


    private AppVersionChecker.VersionCheckListener updateListener = new AppVersionChecker.VersionCheckListener() {
        @Override
        public void noUpdateAvailable() {
            Logger.d(logTag, "noUpdateAvailable");
        }

        @Override
        public void nonMandatoryUpdateAvailable() {

            AlertDialogs.showAlert(getResources().getString(R.string.title_update_available),
                    getResources().getString(R.string.app_update_message),
                    HomeActivity.this,
                    false,
                    R.string.button_text_later,
                    R.string.button_text_update,
                    new AlertDialogs.AlertDismissCallback() {
                        @Override
                        public void alertDismissListener(boolean okClick) {
                            if (okClick) {
                                AppController.getInstance().openAppStore(HomeActivity.this);
                            }
                        }
                    });
        }

        // Unlike the optional update, declining the mandatory one finishes this activity.
        @Override
        public void mandatoryUpdateAvailable() {
            AlertDialogs.showAlert(getResources().getString(R.string.title_force_update),
                    getResources().getString(R.string.app_mandatory_update_message),
                    HomeActivity.this,
                    false,
                    R.string.button_text_later,
                    R.string.button_text_update,
                    new AlertDialogs.AlertDismissCallback() {
                        @Override
                        public void alertDismissListener(boolean okClick) {
                            if (okClick) {
                                AppController.getInstance().openAppStore(HomeActivity.this);
                            } else {
                                finish();
                            }
                        }
                    });
        }
    };
    private boolean launchedToFixNotificationIssue = false;
    /**
     * For each non-empty action, the loading indicator is first updated from the adapter's lock
     * states, then the action is dispatched. The mac identifier is read up front because only the
     * connection-state and lock-state branches use it.
     */
    private BroadcastReceiver macEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(TextUtils.isEmpty(action)){
                return;
            }

            updateLoadingIndicatorForLockState();

            String macId = intent.getStringExtra(AppExtraKeys.ExtraKey.MAC_IDENTIFIER.toString());
            if(TextUtils.equals(action, "com.daab.secureid.CMD_PROVIDER_AVAILABILITY_CHANGED")) {
                boolean isConnected = intent.getBooleanExtra(AppExtraKeys.ExtraKey.IS_PROVIDER_AVAILABLE.toString(), false);
                handleProviderStateChanged(isConnected);
            } else if(TextUtils.equals(action, "com.daab.secureid.CMD_ON_COMMAND_SENT")){
                String command = intent.getStringExtra(AppExtraKeys.ExtraKey.COMMAND.toString());
                String provider = intent.getStringExtra(AppExtraKeys.ExtraKey.PROVIDER.toString());
                boolean isCommandSent = intent.getBooleanExtra(AppExtraKeys.ExtraKey.IS_COMMAND_SENT.toString(), false);
                // -1 is used when the sender put no error code in the intent.
                int errorCode = intent.getIntExtra(AppExtraKeys.ExtraKey.ERROR_CODE.toString(), -1);
                MacInfo macInfo = intent.getParcelableExtra(AppExtraKeys.ExtraKey.MAC_INFO.toString());
                handleCommandSentFromProvider(provider, command, isCommandSent, errorCode, macInfo);
            } else if(TextUtils.equals(action, "com.daab.secureid.CMD_ON_COMMAND_RECEIVED")){
                String command = intent.getStringExtra(AppExtraKeys.ExtraKey.COMMAND.toString());
                String provider = intent.getStringExtra(AppExtraKeys.ExtraKey.PROVIDER.toString());
                MacInfo macInfo = intent.getParcelableExtra(AppExtraKeys.ExtraKey.MAC_INFO.toString());
                handleCommandReceivedFromProvider(provider, command, macInfo);
            } else if(TextUtils.equals(action, "com.daab.secureid.CMD_DEVICE_CONNECTION_STATE_CHANGED")){
                handleConnectionStateChanged(macId);
            } else if(TextUtils.equals(action, "com.daab.secureid.CMD_SERVICE_STATE_CHANGED")){
                // service state changes need no view update here
            } else if(TextUtils.equals(action, "com.daab.secureid.CMD_DEVICE_LOCK_STATE_CHANGED")){
                handleLockStateChanged(macId);
            }
        }
    };

    /**
     * Reacts only to DEBUG_MODE_DISABLED, resetting the bug icon and tap counter.
     */
    private BroadcastReceiver debugModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(TextUtils.isEmpty(action)){
                return;
            }

            if(TextUtils.equals(action, "com.daab.secureid.DEBUG_MODE_DISABLED")){
                handleOnDebugModeDisabled();
            }
        }
    };

    public HomeActivity(){
        // Logs the construction time as the first point of the launch-delay trace.
        Logger.d(logTag + APP_LAUNCH_DELAY, " Constructor: " + DateTimeUtils.getCurrentTimeStringWithMilliSeconds());
    }

    /**
     * CLEAR_TOP with SINGLE_TOP removes any activities above an existing HomeActivity and hands
     * the intent to it through onNewIntent, instead of creating a second instance.
     */
    public static void start(Activity activity) {
        Intent starter = new Intent(activity, HomeActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(starter);
    }

    /**
     * Rounds dp times the display density. For example, 56 dp at density 2.75 gives 154 px.
     */
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Static so that other activities can show the battery-whitelist rationale. Steps specific to
     * HomeActivity are guarded by instanceof checks. isForMacLock is a boxed Boolean, and null is
     * handled as false.
     */
    public static void showDialogAskingUserToWhitelistApp(final Activity homeActivity, final boolean launchedToFixNotificationIssue, final Boolean isForMacLock) {

        PermissionRationaleDialog.getDialog(homeActivity, isForMacLock, new PermissionRationaleDialog.RationaleCallback() {
            @Override
            public void onAccepted() {
                Logger.d(logTag, "onAccepted");

                // Clearing the intent makes getIntent return null, so later handleIntent calls in
                // this activity take no launch-intent branch. The launchedToFixNotificationIssue
                // field was already captured in onCreate.
                if (homeActivity instanceof HomeActivity && launchedToFixNotificationIssue) {
                    // Clearing the received intent if we were launched to fix notification issue
                    homeActivity.setIntent(null);
                }

                if(isForMacLock != null && isForMacLock){
                    MacLockManager.getInstance().resetServiceRecreationCount(homeActivity);
                }

                AppController.getInstance().showBatteryOptimisationSettings(homeActivity);
            }

            @Override
            public void onRejected() {
                Logger.d(logTag, "onRejected");
                // Rejected and dismissed share one path. The flag only changes which toast wording
                // is shown.
                handleOnIgnore(true);
            }

            @Override
            public void onDismissed() {
                Logger.d(logTag, "onDismissed");
                handleOnIgnore(false);
            }

            // For MacLock it only resets the service recreation count. Otherwise, and only for
            // HomeActivity, it shows the missed-notification toast, which also marks the help icon
            // to be highlighted.
            private void handleOnIgnore(boolean rejected) {
                Logger.d(logTag, "handleOnIgnore");
                if(isForMacLock != null && isForMacLock){
                    MacLockManager.getInstance().resetServiceRecreationCount(homeActivity);
                }else if (homeActivity instanceof HomeActivity) {
                    showMissedNotificationToast(homeActivity, launchedToFixNotificationIssue, rejected);
                }
            }
        }).show();
    }

    /**
     * Collects the stored values for one merchant and sends the check-connect request. The result
     * comes back through connectionCallback. When no device identifier was saved at registration,
     * the saved IMEI is sent instead.
     */
    public static void callCheckConnectApi(final Context context, final String merchantId, final CheckConnectionApi.ConnectionCallback connectionCallback) {

        String merchantURL = MerchantPrefs.getFinalUrlFOrOrg(merchantId);
        String token = MerchantPrefs.getDeviceIdForOrg(merchantId);
        String time = AppController.getInstance().getMerchantCertificateName(merchantId);
        String idUser = MerchantPrefs.getUserIdForOrg(merchantId);
        String deviceUniqueIdentifier = MerchantPrefs.getDeviceUniqueIdentifierSentToMDMReg(merchantId);
        if (TextUtils.isEmpty(deviceUniqueIdentifier)) {
            deviceUniqueIdentifier = AppController.getInstance().getSavedDeviceIMEI(context);
        }
        // The stored base URL is concatenated directly with the path, so it has to end with a
        // separator.
        String CHECK_CONNECT_URL = merchantURL + "mdm/checkConnnection";
        CheckConnectionApi connectionApi = new CheckConnectionApi();
        connectionApi.connectApiResponse(connectionCallback, CHECK_CONNECT_URL, token, idUser, time, merchantId, deviceUniqueIdentifier);
    }

    /**
     * Builds a plain-text share intent from the stored "share_url", or from a built-in default
     * when that preference is empty. It asks for confirmation first and opens the chooser only
     * when the user presses Share.
     */
    public static void shareMacApp(Activity context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "SecureID - MacLock Companion app");
        String toShare = AppPreferences.getSharedPreference("share_url", context);
        if(TextUtils.isEmpty(toShare)){
            toShare = "https://downloads.example/maclock/companion.dmg";
        }
        Logger.d(logTag, "toShare: " + toShare);
        sendIntent.putExtra(Intent.EXTRA_TEXT, toShare);
        sendIntent.setType("text/plain");
        AlertDialogs.showAlert(context.getString(R.string.share_title), context.getString(R.string.share_content), context, false, context.getString(R.string.cancel), context.getString(R.string.share), context.getResources().getColor(R.color.cancel_text_color), 0, new AlertDialogs.AlertDismissCallback() {
            @Override
            public void alertDismissListener(boolean okClick) {
                if (okClick) {
                    context.startActivity(Intent.createChooser(sendIntent, "Share with"));
                }
            }
        });
    }

    /**
     * True only when location permission is missing and MacLock is in use. This method gates both
     * the location-permission notification and the battery-whitelist notification.
     */
    public boolean shouldShowNotificationForLocationPermission() {
        return !LocationFetcher.grantedPermissionForLocation(this) && MacLockManager.getInstance().isUsingMacLock();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils.onRequestPermissionsResult(this, permissions);

        // Code 100 matches the location request made in handleIntent. On a grant, the first stored
        // mac is told to connect and notification 1002 is removed.
        if (requestCode == 100) {
            if (LocationFetcher.grantedPermissionForLocation(this)) {
                Logger.d(logTag, "Location PERMISSION GRANTED");
                if(MacInfoStorage.isMacInfoExisting(this)) {
                    MacLockManager.getInstance().getMacLockMainServiceApi().sendCommand(this, "command_connect", false, MacInfoStorage.getFirstMacInfo(this));
                }

                NotificationHelper.hideNotification(1002, this);
            }
        }
    }

    @Override
    public void onStart() {
        Logger.d(logTag + APP_LAUNCH_DELAY, " onStart: " + DateTimeUtils.getCurrentTimeStringWithMilliSeconds());
        super.onStart();
        Logger.d(logTag + APP_LAUNCH_DELAY, " after super.onStart: " + DateTimeUtils.getCurrentTimeStringWithMilliSeconds());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(logTag + APP_LAUNCH_DELAY, " onCreate: " + DateTimeUtils.getCurrentTimeStringWithMilliSeconds());
        super.onCreate(savedInstanceState);
        Logger.d(logTag + APP_LAUNCH_DELAY, " after super.onCreate: " + DateTimeUtils.getCurrentTimeStringWithMilliSeconds());

        // When AppController takes over the launch, the activity finishes before any layout is
        // set, so nothing below may be reached.
        if(AppController.getInstance().launchApp(this)) {
            finish();
            return;
        }

        setContentView(R.layout.home_page_layout);
        /* making the header height 60% of the screen height */
        int currentScreenHeight = (int) (CommonUtils.getScreenHeightInDp(this) * 0.6);
        RelativeLayout connectionStatusContent = ViewUtils.findRelativeLayout(this, R.id.rl_connection_status_content_header);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) connectionStatusContent.getLayoutParams();
        params.height = CommonUtils.dpToPx(currentScreenHeight, this);
        connectionStatusContent.setLayoutParams(params);

        Logger.d(logTag + APP_LAUNCH_DELAY, " after setContentView: " + DateTimeUtils.getCurrentTimeStringWithMilliSeconds());

        isHomeActivityNewlyCreated = true;

        // Captured from the launching intent now, because the intent can be cleared later by the
        // whitelist dialog while onDestroy still needs the value.
        launchedToFixNotificationIssue = isLaunchedToFixNotificationIssue();

        Logger.d(logTag + APP_LAUNCH_DELAY, " end of onCreate: " + DateTimeUtils.getCurrentTimeStringWithMilliSeconds());

        appNameText = ViewUtils.findTextView(this, R.id.tv_app_name);
        ViewUtils.setOnLongClickListener(appNameText, debugLongClickListener);
        appIcon = ViewUtils.findImageView(this, R.id.app_icon);
        connectionStatusText = ViewUtils.findTextView(this, R.id.tv_connection_status);

        View statusDotView = findViewById(R.id.v_connection_status_dot);
        // The dot view's background has to be a LayerDrawable whose layer with this id is a
        // GradientDrawable. Any other drawable makes these casts throw.
        statusDot = (GradientDrawable) ((LayerDrawable) statusDotView.getBackground()).findDrawableByLayerId(R.id.connection_status_item);

        // The PIN-lock warning takes precedence. The default success text is shown only when no
        // warning was applied.
        if (!refreshPinLockWarning()) {
            showConnectionSuccessState();
        }
    }

    /**
     * Runs on every resume once lateOnResume has run, and at the end of lateOnResume itself, so
     * helpImage and the other views are already bound. A detected brute-force state ends it early.
     * A resume caused by push processing only clears that flag and skips the network work.
     */
    private void handleOnResume() {
        Logger.d(logTag + APP_LAUNCH_DELAY, "handleOnResume: " + DateTimeUtils.getCurrentTimeStringWithMilliSeconds());
        if (BruteForceManager.getInstance().handleIfBruteForceIdentified(this)) {
            return;
        }

        refreshLatestMacView();
        refreshPinLockWarning();
        if (!isHomeActivityNewlyCreated) {
            loadMerchantLogos();
        } else {
            isHomeActivityNewlyCreated = false;
        }

        if (AppController.isProcessingPush) {
            AppController.isProcessingPush = false;
        } else {
            // Stored as the string "true" by showMissedNotificationToast. When it is set and
            // whitelisting can still be requested, the help icon is shown tinted red.
            String isItFirstLaunch = AppController.getInstance().getEncryptSharedPrefsObj().getString("is_launched_from_notification", "false");

            if (TextUtils.equals(isItFirstLaunch, "true")) {
                if (AppController.getInstance().canAskUserToAddAppToWhiteList()) {
                    helpImage.setVisibility(View.VISIBLE);
                    tintInfoImageRed();
                }
            }

            Logger.d(logTag, "validate device called");

            if (!NetworkUtils.isConnected(this)) {
                ToastUtils.shortToast(getResources().getString(R.string.text_offline));
            }

            // The walk starts at the first merchant, and handleConnectApiResponse continues it. A
            // missing user id is fetched first, and that fetch continues into check-connect.
            ArrayList<String> merchantIds = MerchantPrefs.getMerchantIdList();
            if (merchantIds != null && !merchantIds.isEmpty()) {
                String userId = MerchantPrefs.getUserIdForOrg(merchantIds.get(0));

                if (TextUtils.isEmpty(userId)) {
                    fetchUserId(merchantIds.get(0), true, true);
                } else {

                    // A guest-only setup hides the accounts section and validates the trial for
                    // the first merchant instead of running check-connect. The merchant walk does
                    // not start in this case.
                    if (MerchantPrefs.checkOnlyGuestUserSetup()) {
                        updateAccountsVisibility(false);
                        TrialValidatePresenter presenter = new TrialValidatePresenter();
                        String merchantId = MerchantPrefs.getFirstMerchantId();
                        String url = MerchantPrefs.getFinalUrlFOrOrg(merchantId) + "members/trial/validate";
                        String idUser = MerchantPrefs.getUserIdForOrg(merchantId);

                        presenter.trialValidateResponce(MerchantPrefs.getFirstMerchantId(), url, idUser, new HomeActivity$9(HomeActivity.this));
                    } else {
                        updateAccountsVisibility(true);
                        callCheckConnectApi(merchantIds.get(0), true);
                    }
                }
            }
        }

        Logger.d(logTag + APP_LAUNCH_DELAY, " end of handleOnResume: " + DateTimeUtils.getCurrentTimeStringWithMilliSeconds());
    }

    /**
     * The delayed runnable already runs on the main looper. runOnUiThread therefore executes
     * lateOnResume immediately rather than posting it again.
     */
    private void lateOnResumeOnUiThread() {
        this.runOnUiThread(() -> this.lateOnResume());
    }

    /**
     * Set only at the very end of lateOnResume. An early return because the activity is destroyed
     * or finishing leaves it false, so the next onResume schedules the deferred setup again.
     */
    private boolean lateOnResumeDone = false;
    private void lateOnResume() {
        Logger.d(logTag + APP_LAUNCH_DELAY, " lateOnResume: " + DateTimeUtils.getCurrentTimeStringWithMilliSeconds());

        // The 500 ms delay can outlast the activity, so the setup is skipped when it is already
        // destroyed or finishing.
        if (this.isDestroyed() || this.isFinishing()) {
            Logger.d(logTag + APP_LAUNCH_DELAY, " lateOnResume NOT initializing");
            return;
        }

        rootLayout = this.findViewById(R.id.home_page_root);
        locationHelper = new LocationFetcher(this, locationListener);
        appVersionText = ViewUtils.findTextView(this, R.id.tv_app_version);

        debugBugImage = ViewUtils.findImageView(this, R.id.debug_bug_img);
        ViewUtils.setOnLongClickListener(debugBugImage, disableDebugLongClickListener);

        helpImage = ViewUtils.findImageView(this, R.id.img_help);

        if (AppController.getInstance().isDebugModeRunning()) {
            ViewVisibility.show(debugBugImage);
        }

        ViewGroup contentLoadingRoot = (ViewGroup) ViewUtils.findView(this, R.id.homePageContentLoadingRoot);
        // The indicator is attached to the content-loading root when the layout has one. Otherwise
        // it is created on the activity itself. Both cases use the same background color.
        if (contentLoadingRoot == null) {
            loadingIndicator = new LoadingIndicator(this);
            loadingIndicator.setBacKGroundColour(getResources().getColor(R.color.light_dark_black));
        } else {
            loadingIndicator = new LoadingIndicator(contentLoadingRoot, true);
            loadingIndicator.setBacKGroundColour(getResources().getColor(R.color.light_dark_black));
        }

        MacLockManager.getInstance().checkAndInitMacLockService();

        if (!receiversRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.daab.secureid.CMD_ON_COMMAND_RECEIVED");
            intentFilter.addAction("com.daab.secureid.CMD_ON_COMMAND_SENT");
            intentFilter.addAction("com.daab.secureid.CMD_DEVICE_CONNECTION_STATE_CHANGED");
            intentFilter.addAction("com.daab.secureid.CMD_PROVIDER_AVAILABILITY_CHANGED");
            intentFilter.addAction("com.daab.secureid.CMD_SERVICE_STATE_CHANGED");
            intentFilter.addAction("com.daab.secureid.CMD_DEVICE_LOCK_STATE_CHANGED");

            // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts from this app.
            registerReceiver(macEventReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            receiversRegistered = true;
        }

        if (!debugReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.daab.secureid.DEBUG_MODE_DISABLED");
            registerReceiver(debugModeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            debugReceiverRegistered = true;
        }

        ViewVisibility.hide(appVersionText);
        NotificationHelper.hideNotification(1001, this);

        // Fills in the missing per-merchant setup flags before the views are built.
        syncMerchantSetupFlags();

        isOnlyGuestUserSetUp();

        SettingsPrefs.getInstance().shouldShowSettings();

        // Has to run before updateMacInfoVisibility and handleOnResume, because it binds
        // latestMacLayout, the bottom-sheet behavior and the overlay that those methods use. It
        // also needs rootLayout, which was set above.
        setupMainViews();

        updateMacInfoVisibility();

        // Handles the intent that launched the activity only once setup is done. Later intents
        // arrive through onNewIntent.
        handleIntent(getIntent());

        handleOnResume();

        // shimmer
        if (latestMacShimmer == null){
            shimmer = new Shimmer.AlphaHighlightBuilder()
                    .setShape(0)
                    .setTilt(20)
                    .setDropoff(0.1f)
                    .setIntensity(0.1f)
                    .build();
            latestMacShimmer = (ShimmerFrameLayout) ViewUtils.findView(this, R.id.shLatestMac);
            noAccountsShimmer = (ShimmerFrameLayout) ViewUtils.findView(this, R.id.totp_no_accounts_container);
        }

        if(latestMacShimmer != null) {
            latestMacShimmer.stopShimmer();
            latestMacShimmer.setShimmer(null);
        }

        if(noAccountsShimmer != null) {
            noAccountsShimmer.stopShimmer();
            noAccountsShimmer.setShimmer(null);
        }

        Logger.d(logTag, "checkForUpdates");
        AppUpdateHelper.setAppUpdateCallback(appUpdateListener);
        // Request code 22 ties this check to the update branch in onActivityResult and to the
        // snackbars raised by appUpdateListener.
        AppUpdateHelper.checkForAppUpdate(HomeActivity.this, 22, false, appUpdateListener);

        lateOnResumeDone = true;
        Logger.d(logTag + APP_LAUNCH_DELAY, " end of lateOnResume: " + DateTimeUtils.getCurrentTimeStringWithMilliSeconds());
    }

    /**
     * Shared with AppUpdateHelper through a static setter and cleared in onDestroy. Denied or
     * failed updates show a snackbar offering the download again, with this callback passed back
     * in. Completed downloads show a snackbar to finish the install, with true for a fresh
     * download and false for one already present.
     */
    private AppUpdateHelper.AppUpdateCallback appUpdateListener = new AppUpdateHelper.AppUpdateCallback() {
        @Override
        public void updateDeniedByUser() {
            AppUpdateHelper.showSnackbarToDownloadUpdate(HomeActivity.this.rootLayout, HomeActivity.this, 22, this);
        }

        @Override
        public void errorProceedingWithUpdate() {
            AppUpdateHelper.showSnackbarToDownloadUpdate(HomeActivity.this.rootLayout, HomeActivity.this, 22, this);
        }

        @Override
        public void updateDownloaded() {
            AppUpdateHelper.popupSnackbarForCompleteUpdate(HomeActivity.this.rootLayout, true);
        }

        @Override
        public void downloadedUpdateExisting() {
            AppUpdateHelper.popupSnackbarForCompleteUpdate(HomeActivity.this.rootLayout, false);
        }

        @Override
        public void checkUpdateCallback(boolean isAppUpdateAvailable) {

        }
    };

    /**
     * Fades the help icon from fully visible to invisible over 800 ms. With a repeat count of 4 it
     * plays five times. The listener keeps the view invisible while it runs and visible once it
     * ends.
     */
    public void startInfoImageAnimation() {

        Logger.d(logTag, "startInfoImageAnimation");

        Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible

        animation.setDuration(800);
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(4);
        animation.setRepeatMode(10);

        tintInfoImageRed();

        helpImage.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                helpImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                helpImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Uses the same red tint in handleOnResume and before the blink animation, so the icon stays
     * red afterwards.
     */
    private void tintInfoImageRed() {

        helpImage.setColorFilter(getResources().getColor(R.color.red));
    }

    @Override
    public void onBackPressed() {
        // Back closes the open mac sheet first, then the open speed dial, and only then leaves the
        // activity.
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            showOrHideMacList(false);
            return;
        }

        if (speedDial != null && speedDial.isOpen()) {
            speedDial.close();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Clears the static update callback so AppUpdateHelper no longer refers to this activity
        // after it is destroyed.
        AppUpdateHelper.setAppUpdateCallback(null);
        // When the activity was launched only to fix the notification issue, its task is closed
        // along with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && launchedToFixNotificationIssue) {
            CommonUtils.closeTask(getApplicationContext(), null);
        }
        if (receiversRegistered) {
            unregisterReceiver(macEventReceiver);
            receiversRegistered = false;
        }

        if (debugReceiverRegistered) {
            unregisterReceiver(debugModeReceiver);
            debugReceiverRegistered = false;
        }

        super.onDestroy();
    }

    /**
     * Dispatches on the intent action. The battery-whitelist action may show the rationale dialog.
     * The location action may request permission with code 100. Any other intent with extras or
     * data goes to the first-launch check, then the password manager, and finally dynamic-link
     * resolution. The notification checks at the end run for every call, even with a null intent.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            Logger.d(logTag, "intent exras: " + intent.getExtras());
            String action = intent.getAction();
            Logger.d(logTag, "handleIntent :" + action);
            if (TextUtils.equals(action, "intent_action_showBatteryOptimisationSettings")) {
                Logger.d(logTag, "handleIntent - launching: on click of notification shown by battery optimization");

                if (AppController.getInstance().canAskUserToAddAppToWhiteList()) {
                    showDialogAskingUserToWhitelistApp(HomeActivity.this, isLaunchedToFixNotificationIssue(), intent.getBooleanExtra("intent_extra_is_for_maclock", false));
                }
            } else if (TextUtils.equals(action, "intent_action_ask_location_perm")) {
                Logger.d(logTag, "handleIntent - launching: on click of notification by location permission");
                if (!LocationFetcher.grantedPermissionForLocation(this)) {
                    PermissionUtils.initializeRequestPermissionProcess(this, null, LocationFetcher.permissions[0], 100);
                }
            } else if (intent.getExtras() != null || intent.getData() != null) {
                Logger.d(logTag, "handleIntent - launching");
                Bundle extras = intent.getExtras();
                Uri uri = intent.getData();

                Logger.d(logTag, "handleIntent - extras: " + extras);
                if (extras != null || uri != null) {

                    // The first-launch key ends the chain, so neither the password manager nor
                    // dynamic-link handling sees this intent.
                    if (extras != null && extras.containsKey("KEY_APP_LAUNCH_FOR_FIRST_TIME")) {
                        boolean isFirstTime = extras.getBoolean("KEY_APP_LAUNCH_FOR_FIRST_TIME", false);

                    } else if (PasswordManagerCore.getInstance().launchPasswordManager(this, intent, true)) {
                        //hand over to password manager
                    } else {

                        // Extras or a link not claimed by the first-launch key or by the password
                        // manager are checked for a Firebase dynamic link.
                        FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                            @Override
                            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                                // Get deep link from result (may be null if no link is found)
                                Uri deepLink = null;
                                // Resolution can succeed with no data, or with data but no link.
                                // In both cases nothing more is done.
                                if (pendingDynamicLinkData != null) {
                                    deepLink = pendingDynamicLinkData.getLink();
                                    if (deepLink == null) {
                                        return;
                                    }
                                    Logger.d(logTag, "handleFirebaseDynamicLink: " + deepLink + " AUTHORITY: " + deepLink.getAuthority() + " PATH: " + deepLink.getPath());

                                    // The battery-whitelist notification is shown only when no
                                    // location notification is due, and it returns before the link
                                    // is handed on. The link is processed on a later pass once
                                    // whitelisting no longer needs to be asked.
                                    if (MacLockManager.getInstance().shouldAskUserToWhiteListAppForBatteryToUseMacLock(HomeActivity.this) && !shouldShowNotificationForLocationPermission()) {
                                        AppController.getInstance().showNotificationToIgnoreBatteryOptimization(true, HomeActivity.this);
                                        return;
                                    }

                                    if (shouldShowNotificationForLocationPermission()) {
                                        AppController.getInstance().showNotificationForlocationPermission(HomeActivity.this);
                                    }

                                    // The link reaches the password manager only after both
                                    // notification checks, so a missing location permission is
                                    // flagged but does not block handling.
                                    PasswordManagerCore.getInstance().handleFirebaseDynamicLink(deepLink, HomeActivity.this);

                                }
                            }
                        }).addOnFailureListener(HomeActivity.this, new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Logger.i(logTag, "handleFirebaseDynamicLink: Failure to start setup when app is killed, exception " + e.toString());
                            }
                        });

                        Logger.i(logTag, "handleFirebaseDynamicLink: " + PasswordManagerCore.getInstance().getPasswordCredentialsManager().getDefaultUsernameEntry());
                    }
                }
            }
        }

        // Repeats the notification checks outside the dynamic-link path, so any intent, including
        // none, can raise them.
        if (MacLockManager.getInstance().shouldAskUserToWhiteListAppForBatteryToUseMacLock(this) && !shouldShowNotificationForLocationPermission()) {
            AppController.getInstance().showNotificationToIgnoreBatteryOptimization(true, this);
        }

        if (shouldShowNotificationForLocationPermission()) {
            AppController.getInstance().showNotificationForlocationPermission(this);
        }
    }

    /**
     * Gives every merchant without the "is_setup_through_invite_code" value a default. The value
     * is "true" only for merchant id "58" and "false" for the rest. Merchants that already have a
     * value are left unchanged.
     */
    private static void syncMerchantSetupFlags() {
        List<String> merhantIdLit = MerchantPrefs.getMerchantIdList();
        if (merhantIdLit != null) {
            for (String merchantId : merhantIdLit) {
                if(MerchantPrefs.getMerchantValueForKey(merchantId, "is_setup_through_invite_code") == null) {
                    MerchantPrefs.updateMerchantValueForKey(merchantId, "is_setup_through_invite_code", String.valueOf(TextUtils.equals(merchantId, "58")));
                }
            }
        }
    }

    /**
     * Run when the walk reaches the last merchant. It fetches each missing user id with no
     * check-connect and no UI update, so the walk is not restarted.
     */
    private void fetchMissingUserIds() {
        List<String> merchantIdsWithoutUserId = MerchantPrefs.getMerchantsNotHavingValueFor("id_user");
        for(String merchantId : merchantIdsWithoutUserId){
            fetchUserId(merchantId, false, false);
        }
    }

    /**
     * Requests the user id for a merchant and stores it on success. When shouldCheckConnect is
     * set, a success continues into check-connect with the same UI flag. A failure is passed on as
     * a failed response so the walk still advances.
     */
    private void fetchUserId(final String merchantId, final boolean shouldCheckConnect, final boolean shouldUpdateUi) {
        String organizationOperatorId = MerchantPrefs.getMobileForOrg(merchantId);
        String URL = MerchantPrefs.getFinalUrlFOrOrg(merchantId) + "members/useridentifier";

        UserIdPresenter presenter = new UserIdPresenter();
        presenter.getUserIdResponse(merchantId, organizationOperatorId, URL, new UserIdPresenter.UserIdCallback() {
            @Override
            public void onResultCallback(boolean isSuccess, String merchantId, String responseMessage, String userId) {
                Logger.d(logTag, "callGetUserIdApiForSingleMerchant onApprovalRequestResponseCallback isSuccess: " + isSuccess + " merchantId: " + merchantId + " responseMessage: " + responseMessage + " userId: " + userId);

                if (isSuccess) {
                    MerchantPrefs.updateMerchantValueForKey(merchantId, "id_user", userId);
                    if(shouldCheckConnect) {
                        callCheckConnectApi(merchantId, shouldUpdateUi);
                    }
                } else if (shouldCheckConnect) {
                    // A failed id fetch during the walk is treated as a failed check-connect with
                    // nothing pending, so the walk still moves on.
                    handleConnectApiResponse(merchantId, shouldUpdateUi, false, 0, "", "");
                }

            }
        });
    }

    /**
     * Sends check-connect with the application context and sends every result into
     * handleConnectApiResponse, keeping the merchant id and UI flag for the walk.
     */
    public void callCheckConnectApi(final String merchantId, final boolean isToUpdateUI) {
        Logger.d(logTag, "callCheckConnectionApi for merchantId: " + merchantId + " shouldUpdateUI:" + isToUpdateUI);

        callCheckConnectApi(getApplicationContext(), merchantId, new CheckConnectionApi.ConnectionCallback() {
            @Override
            public void onResultCallback(boolean isSuccess, int totalPending, String msg, String serverErrorExtraInfoKey) {
                Logger.d(logTag, "connect api - onApprovalRequestResponseCallback isSuccess: " + isSuccess + " pendingRequestCount: " + totalPending + " responseMessage: " + msg + " userStatus: " + serverErrorExtraInfoKey);

                handleConnectApiResponse(merchantId, isToUpdateUI, isSuccess, totalPending, msg, serverErrorExtraInfoKey);
            }
        });

    }

    /**
     * Drives the merchant walk one response at a time. Example with merchants [A, B, C]: A answers
     * with no pending requests at position 0, the flag is false, so it becomes true and B is
     * checked without UI updates. B at position 1 moves on to C. C is last, so the flag resets and
     * missing user ids are fetched. If A answers while the flag is already true, a walk is running
     * and no second one starts.
     */
    private void handleConnectApiResponse(String merchantId, boolean isToUpdateUI, boolean isSuccess, int totalPending, String msg, String userStatus) {
        ArrayList<String> merchantIds = MerchantPrefs.getMerchantIdList();

        Logger.d(logTag, "handleConnectApiResponseForMerchant " + merchantId + " isResponceSuccess:" + isSuccess + " should update UI: " + isToUpdateUI + " pendingRequestCount:" + totalPending + " merchnatIdList:" + merchantIds.toString());

        ToastUtils.showDebugToast("Pending request responce: " + isSuccess + ", No of pending requests:" + totalPending);

        Logger.d(logTag, "API RESULT " + isSuccess);

        // Only calls made with isToUpdateUI, which in practice is the first merchant from
        // handleOnResume, change the header. The PIN warning still overrides them.
        if (isToUpdateUI) {
            if (!refreshPinLockWarning()) {
                if (isSuccess) {
                    showConnectionSuccessState();
                } else {
                    showConnectionErrorState();
                }
            }
        }


        if (!isSuccess) {
            // The reactivation and inactive-user dialogs are shown only when exactly one merchant
            // is set up. With more merchants these errors are not surfaced here.
            if (MerchantPrefs.getNumberOfMerchants() == 1 &&
                    (TextUtils.equals(userStatus, "ERROR_DEVICE_REACTIVATION_REQUIRED") ||
                            TextUtils.equals(userStatus, "ERROR_USER_NOT_ACTIVE"))) {

                switch (userStatus) {
                    case "ERROR_USER_NOT_ACTIVE":
                        AlertDialogs.showAlert(getResources().getString(R.string.check_connect_error_dislogue_title_1),
                                msg, this, false, "OK", "", new AlertDialogs.AlertDismissCallback() {
                                    @Override
                                    public void alertDismissListener(boolean okClick) {
                                        // Inactive users get a single OK button, and any dismissal
                                        // starts account verification.
                                        AppController.getInstance().verifyAccountAndLaunchAppOnPendingIntents(HomeActivity.this);
                                    }
                                });
                        break;
                    case "ERROR_DEVICE_REACTIVATION_REQUIRED":
                        AlertDialogs.showAlert(getResources().getString(R.string.check_connect_error_dialogue_title_2),
                                msg, this, false,
                                getResources().getString(R.string.check_connect_errro_dialogur_reactivate),
                                getResources().getString(R.string.check_connect_error_dialogue_later),
                                new AlertDialogs.AlertDismissCallback() {
                                    @Override
                                    public void alertDismissListener(boolean okClick) {
                                        // For reactivation, only the Reactivate button starts
                                        // verification. "Later" just closes the dialog.
                                        if (okClick) {
                                            AppController.getInstance().verifyAccountAndLaunchAppOnPendingIntents(HomeActivity.this);
                                        }
                                    }
                                });
                        break;
                }

            }
        }

        // Pending requests stop the walk here and reset the flag. handlePendingRequests continues
        // it with zero pending when the fetch returns no messages.
        if (totalPending > 0) {
            startedCheckConnectInBackground = false;
            Logger.d(logTag, "mStartedCheckConnectApiInBG value is: " + startedCheckConnectInBackground);
            PendingRequestManager.getInstance().checkPendingRequests(merchantId, (confirmId, pushDataList) -> handlePendingRequests(merchantId, confirmId, pushDataList));
        } else {
            // no pending requests: continue with the next merchant in the list
            int merchantsSize = merchantIds.size();
            // If the merchant is no longer in the list, indexOf gives -1. That matches the last
            // position only when the list is empty. Otherwise the walk continues at index 0.
            int currentMerchantPosition = merchantIds.indexOf(merchantId);
            if (currentMerchantPosition == merchantsSize - 1) {
                startedCheckConnectInBackground = false;
                Logger.d(logTag, "mStartedCheckConnectApiInBG value is: " + startedCheckConnectInBackground);

                fetchMissingUserIds();
            } else {
                // A response from position 0 while a walk is already running is ignored, so two
                // overlapping walks do not both advance.
                if (!(currentMerchantPosition == 0 && startedCheckConnectInBackground)) {
                    startedCheckConnectInBackground = true;
                    Logger.d(logTag, "mStartedCheckConnectApiInBG value is: " + startedCheckConnectInBackground);
                    String userId = MerchantPrefs.getUserIdForOrg(merchantIds.get(currentMerchantPosition + 1));
                    if (TextUtils.isEmpty(userId)) {
                        fetchUserId(merchantIds.get(currentMerchantPosition + 1), true, false);
                    } else {
                        callCheckConnectApi(merchantIds.get(currentMerchantPosition + 1), false);
                    }
                }
            }
        }
    }

    /**
     * Each fetched push message goes to AppController. The application instance is used as the
     * context when this activity's callback has expired. An empty result continues the merchant
     * walk as a success with nothing pending, unless the activity is already gone.
     */
    private void handlePendingRequests(String merchantId, String confirmId, List<HashMap<String, Object>> pushMessages) {
        boolean activityDestroyed = ActivityUtils.isCallbackExpired(this);
        if (pushMessages != null && !pushMessages.isEmpty()) {

            for (HashMap<String, Object> pushData : pushMessages) {
                AppController.getInstance().handlePushMessage(activityDestroyed ? AppController.getInstance() : this, pushData, false, false, "ON_DEMAND");
            }
        } else {
            if (activityDestroyed) {
                Logger.e(logTag, "callPendingRequestApi callback received after activity destroyed");
                return;
            }
            handleConnectApiResponse(merchantId, false, true, 0, "", "");
        }
    }

    public boolean isLaunchedToFixNotificationIssue() {
        // True only while the current intent carries the battery-optimisation action. After the
        // intent is cleared or replaced it returns false.
        return getIntent() != null && TextUtils.equals(getIntent().getAction(), "intent_action_showBatteryOptimisationSettings");
    }

    @Override
    public void onResume() {
        Logger.d(logTag + APP_LAUNCH_DELAY, " onResume: " + DateTimeUtils.getCurrentTimeStringWithMilliSeconds());
        super.onResume();
        Logger.d(logTag + APP_LAUNCH_DELAY, " after super.onResume: " + DateTimeUtils.getCurrentTimeStringWithMilliSeconds());

        // The first resume schedules the deferred setup 500 ms later, which itself ends with
        // handleOnResume. Later resumes call handleOnResume directly.
        if (lateOnResumeDone) {
            handleOnResume();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> lateOnResumeOnUiThread(), 500);
        }

        Logger.d(logTag + APP_LAUNCH_DELAY, " end of onResume: " + DateTimeUtils.getCurrentTimeStringWithMilliSeconds());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * With macs stored, the footer mac view is shown. Without any, only the sheet is hidden, and
     * the footer view is left to refreshLatestMacView, which shows the guest placeholder.
     */
    private void updateMacInfoVisibility() {
        if(MacInfoStorage.isMacInfoExisting(this)){
            ViewVisibility.show(latestMacLayout);
        }else{
            showOrHideMacList(false);
        }
    }

    private void onAddAccountButtonClicked(View view) {
        onAddAccountClicked();
    }

    /**
     * The id given here is matched in the onActionSelected switch. Icon and label come from
     * resources, with white label text on the speed-dial label color.
     */
    private void addSpeedDialItem(int id, int iconTint, int labelTextId) {
        SpeedDialActionItem actionItem = new SpeedDialActionItem.Builder(id, iconTint)
                .setFabBackgroundColor(getResources().getColor(R.color.white))
                .setLabel(getString(labelTextId))
                .setLabelColor(getResources().getColor(R.color.white))
                .setLabelBackgroundColor(getResources().getColor(R.color.sd_label_bg_color))
                .create();
        speedDial.addActionItem(actionItem);
    }

    /**
     * Builds the footer, the mac view, the speed-dial menu, the overlay and the mac sheet. Each of
     * these is taken from the layout when present and inflated and attached otherwise. rootLayout
     * has to be bound first because the inflated overlay and sheet are added to it.
     */
    private void setupMainViews() {

        loadMerchantLogos();

        passwordMgrImage = ViewUtils.findImageView(this, R.id.iv_passwordMgr);

        // The footer options are inflated only when the layout lacks the password-manager image.
        // The image is then looked up again because the inflated footer supplies it.
        if(passwordMgrImage == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            footerOptions = (ViewGroup) inflater.inflate(R.layout.home_page_options_footer, null);
            RelativeLayout footer = ViewUtils.findRelativeLayout(this, R.id.rlFooterOptions);
            footer.addView(footerOptions);
            // addView without params gives the child its parent's default params, so the casts to
            // RelativeLayout and CoordinatorLayout params below hold.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) footerOptions.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            footerOptions.setLayoutParams(params);
        }else{
            footerOptions = (ViewGroup) ViewUtils.findView(this, R.id.rlFooterOptions);
        }
        passwordMgrImage = ViewUtils.findImageView(this, R.id.iv_passwordMgr);
        latestMacLayout = ViewUtils.findRelativeLayout(this, R.id.ivLatestMacIcon);

        if(latestMacLayout == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            latestMacLayout = (RelativeLayout) inflater.inflate(R.layout.mac_view_small, null);
            latestMacLayout.setId(R.id.rlLatestMacStatus);
            footerOptions.addView(latestMacLayout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) latestMacLayout.getLayoutParams();
            params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.home_page_footer_mac_view_start_margin));
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            latestMacLayout.setLayoutParams(params);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                latestMacLayout.setElevation(getResources().getDimensionPixelOffset(R.dimen.mac_list_sheet_elevation));
            }
        }
        refreshLatestMacView();

        speedDial = findViewById(R.id.speedDial);
        speedDial.getMainFab().setCustomSize(dpToPx(56, this));
        mainFabLabel = ViewUtils.findTextView(this, R.id.tv_main_fab_label);

        addSpeedDialItem(R.id.scan_qr, R.drawable.ic_qr_padding, R.string.title_scan_qr);
        addSpeedDialItem(R.id.settings, R.drawable.settings_padding, R.string.title_settings);
        addSpeedDialItem(R.id.esign, R.drawable.ic_esign_padding, R.string.e_sign_screen_title);
        addSpeedDialItem(R.id.txn_history, R.drawable.ic_txn_history_padding, R.string.txn_history_screen_title);
        // The profile action is added only for setups that are not guest-only.
        if(!isOnlyGuestUserSetUp()) {
            addSpeedDialItem(R.id.my_profile, R.drawable.user_profile_padding, R.string.title_my_profile);
        }
        addSpeedDialItem(R.id.notes, R.drawable.ic_baseline_sticky_note_2_24, R.string.title_notes);
        addSpeedDialItem(R.id.share_mac_App, R.drawable.share_padding, R.string.share_mac_app);

        speedDial.setOnChangeListener(new SpeedDialView.OnChangeListener() {
            @Override
            public boolean onMainActionSelected() {

                // Any tap on the main button turns debug mode off, the same as picking an action.
                if (AppController.getInstance().isDebugModeRunning()) {
                    disableDebugMode();
                }

                // The open state is toggled here by hand. The label is hidden while the menu is
                // open, and the dark overlay follows the menu.
                if (speedDial.isOpen()) {
                    speedDial.close();
                    mainFabLabel.setVisibility(View.VISIBLE);
                    showOrHideMacListOverLay(false);
                } else {
                    mainFabLabel.setVisibility(View.GONE);
                    speedDial.open();
                    showOrHideMacListOverLay(true);
                }
                return false;
            }

            @Override
            public void onToggleChanged(boolean isOpen) {

            }
        });
        speedDial.setOnActionSelectedListener(new SpeedDialView.OnActionSelectedListener() {
            @Override
            public boolean onActionSelected(SpeedDialActionItem actionItem) {
                // The menu is closed before the action runs, so it is not left open behind the
                // next screen.
                speedDial.close();

                if (AppController.getInstance().isDebugModeRunning()) {

                    disableDebugMode();
                }

                switch (actionItem.getId()) {
                    case R.id.scan_qr: {
                        onScanQRClicked();
                        return false;
                    }
                    case R.id.settings: {
                        settingsButtonClicked();
                        return false;
                    }
                    case R.id.esign: {
                        ESignWebActivity.startActivity(HomeActivity.this);
                        return false;
                    }
                    case R.id.txn_history: {
                        TransactionHistoryActivity.startActivity(HomeActivity.this);
                        return false;
                    }
                    case R.id.my_profile: {
                        userProfileButtonClicked();
                        return false;
                    }
                    case R.id.share_mac_App:
                        // Asks MacVersionApi for the share link, with a MacAppShareLinkCallback
                        // bound to this activity.
                        new MacVersionApi().onLatestMacUrlResponce(new MacAppShareLinkCallback(HomeActivity.this));
                        return false;
                    case R.id.notes:
                    {
                        SecureNotesList.startActivity(HomeActivity.this, null);
                        return false;
                    }
                }
                return false;
            }
        });

        // Tapping the label next to the main button starts the add-account setup.
        mainFabLabel.setOnClickListener(view -> onAddAccountButtonClicked(view));

        speedDial.getMainFab().setSize(FloatingActionButton.SIZE_NORMAL);

        darkOverlay = ViewUtils.findView(this, R.id.dark_overlay);
        if(darkOverlay == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            darkOverlay = (View) inflater.inflate(R.layout.dark_overlay, null);
            rootLayout.addView(darkOverlay);
        }

        macListSheet = ViewUtils.findRelativeLayout(this, R.id.bottomSheetMacList);
        if(macListSheet == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            macListSheet = (RelativeLayout) inflater.inflate(R.layout.mac_list, null);
            rootLayout.addView(macListSheet);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) macListSheet.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.mac_list_sheet_height);
            params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.mac_list_sheet_margin));
            params.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.mac_list_sheet_margin));

            // The inflated sheet gets a locked, hideable behavior with the configured peek height.
            // This lets BottomSheetBehavior.from below find a behavior on it.
            LockableBottomSheetBehavior behavior = new LockableBottomSheetBehavior<>();
            behavior.setLocked(true);
            behavior.setHideable(true);
            behavior.setPeekHeight(getResources()
                    .getDimensionPixelSize(R.dimen.mac_list_sheet_peek_height));
            params.setBehavior(behavior);
            macListSheet.setLayoutParams(params);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                macListSheet.setElevation(getResources().getDimension(R.dimen.mac_list_sheet_elevation));
            }
        }

        macListRecycler = findViewById(R.id.rvMacList);
        if(macListSheet != null) {
            // from() requires the sheet to already have a behavior in its CoordinatorLayout
            // params, either from the layout or from the code above.
            bottomSheetBehavior = BottomSheetBehavior.from(macListSheet);
            if(bottomSheetBehavior instanceof LockableBottomSheetBehavior) {
                ((LockableBottomSheetBehavior) bottomSheetBehavior).setLocked(true);
            }
            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Once the sheet is fully hidden, the overlay goes away and the adapter is
                    // dropped, so the next updateMacList rebuilds it from storage.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        showOrHideMacListOverLay(false);
                        deInitMacList();
                    }
                }
                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    showOrHideMacListOverLay(true);
                }
            });
            // The sheet starts hidden, so it appears only through an explicit show.
            showOrHideMacList(false);
        }

        cancelMacListText = ViewUtils.findTextView(this, R.id.tvCancelmacList);
        ViewUtils.setOnClickListener(cancelMacListText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHideMacList(false);
            }
        });

        addMacIcon = ViewUtils.findImageView(this, R.id.ivAddMacCircularIcon);
        ViewUtils.setOnClickListener(addMacIcon, addMacClickListener);
    }

    private void showLatestMacView() {
        ViewVisibility.show(latestMacLayout);
    }

    /**
     * Accounts are shown only when asked for and the setup is not guest-only.
     */
    private void updateAccountsVisibility(boolean shouldShow) {
        if (shouldShow && !isOnlyGuestUserSetUp()) {
            ViewVisibility.show(accountsContainer);
        } else {
            ViewVisibility.hide(accountsContainer);
        }
    }

    public boolean isOnlyGuestUserSetUp() {
        Logger.d(logTag, "isOnlyGuestUserSetUp : " + MerchantPrefs.checkOnlyGuestUserSetup());
        return MerchantPrefs.checkOnlyGuestUserSetup();
    }

    /**
     * Shows the PIN lockout warning with its unlock time, a lime dot and a forgot-PIN click
     * handler, and returns true. When PIN auth is not locked it only removes the click handler and
     * returns false, leaving the caller to set the normal status.
     */
    private boolean refreshPinLockWarning() {
        if (BruteForceManager.getInstance().isPinBasedAuthIsLocked()) {
            connectionStatusText.setBackgroundResource(R.drawable.home_screen_warning_text_bg);

            connectionStatusText.setTextColor(getResources().getColor(R.color.home_screen_warning_text_color));
            String warningText = getResources().getString(R.string.pin_auth_disabled_msg_no_biometric_support_homepage_warning, BruteForceManager.getInstance().getPinAuthUnlockTimeAsDisplayString());
            connectionStatusText.setText(warningText);
            connectionStatusText.setLineSpacing(CommonUtils.dpToPx(5, this), 1f);
            setStatusDotLime();
            connectionStatusText.setOnClickListener(view -> onForgotPinClicked(view));
            return true;
        } else {
            connectionStatusText.setOnClickListener(null);
            return false;
        }
    }

    private void onForgotPinClicked(View view) {
        AccountSetupLauncher.getInstance().launchAccountSetupForForgotPin(HomeActivity.this);
    }

    private void setStatusDotLime() {
        statusDot.setColor(getResources().getColor(R.color.theme_lime));
    }

    final void showConnectionSuccessState() {

        Logger.d(logTag, "showConnectionSuccessStateAndMsg");

        SpannableStringBuilder builder = new SpannableStringBuilder();

        // The status line is built from two spans: the first part in the normal status color and
        // the closing phrase in the highlight color.
        SpannableString str1 = new SpannableString("Waiting for other apps to request \nfor");
        str1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.home_page_status_text_color_normal)), 0, str1.length(), 0);
        builder.append(str1);
        SpannableString str3 = new SpannableString(" your approval.");
        str3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.home_page_status_text_color_highlight)), 0, str3.length(), 0);
        builder.append(str3);

        connectionStatusText.setText(builder, TextView.BufferType.SPANNABLE);
        connectionStatusText.setTextColor(getResources().getColor(R.color.home_page_status_text_color_normal));
        // Removes the warning background that refreshPinLockWarning may have set.
        connectionStatusText.setBackground(null);

        statusDot.setColor(getResources().getColor(R.color.theme_green));
    }

    final void showConnectionErrorState() {
        // Only the dot turns red. The text keeps whatever status was shown before.
        statusDot.setColor(getResources().getColor(R.color.theme_red));
    }

    /**
     * If no merchant logo is available the default logo is shown.
     * If a single merchant is set up then displays its respective logo
     * If two or more merchants are set up then an animation of the logo's will be displayed to the user
     */
    private void loadMerchantLogos() {
        if (appIcon == null) {
            return;
        }
        final ArrayList<String> merchantLogoUrls = MerchantPrefs.getMerchantLogoUrlsListForNormalUser();
        // For several logos, the animation starts from the callback of the URL at the last
        // position, which may arrive before the others. It starts with whatever loaded first, and
        // later arrivals join the rotation. If the last URL never loads, no animation starts.
        if (merchantLogoUrls.isEmpty()) {
            ImageLoader.displayImageFromLocalResources(appIcon, R.drawable.secureid_logo2);
        } else if (merchantLogoUrls.size() == 1) {
            ImageLoader.displayImage(appIcon, merchantLogoUrls.get(0), null, R.drawable.secureid_logo2);
        } else {//when 2 or more merchants are set up
            merchantLogoDrawables.clear();
            for (int position = 0; position < merchantLogoUrls.size(); position++) {
                final int finalPosition = position;
                Glide.with(this)
                        .load(merchantLogoUrls.get(position))
                        .into(new SimpleTarget<GlideDrawable>() {

                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                merchantLogoDrawables.add(resource);
                                if (finalPosition == merchantLogoUrls.size() - 1) {
                                    animateLogoIn(
                                            HomeActivity.this,
                                            appIcon,
                                            R.drawable.secureid_logo2,
                                            merchantLogoDrawables.get(0), //start with the first image
                                            2000,
                                            0);
                                }
                            }
                        });
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(logTag, "onActivityResult requestCode: " + requestCode + "resultCode: " + resultCode);

        // Code 22 is the update request. Any result other than OK is passed to AppUpdateHelper.
        if (requestCode == 22) {
            if (resultCode != RESULT_OK) {
                Logger.d(logTag, "onActivityResult app_update res: " + resultCode);
                AppUpdateHelper.handleOnActivityResult(resultCode, data, this);
                return;
            }
        } else if (requestCode == LocationFetcher.REQUEST_CODE_ENABLE_LOCATION) {
            return;
        } else if (requestCode == 2) {
            //Result from the app config details screen
            if (resultCode == RESULT_OK) {

                // Code 2 is the config screen. If it leaves no merchants, the PIN and debug mode
                // are cleared and account setup opens in place of this screen. Otherwise the logos
                // are preloaded.
                if (MerchantPrefs.getNumberOfMerchants() == 0) {
                    AppController.getInstance().removePin();
                    AppController.getInstance().setDebugModeValue(false);
                    finish();
                    AccountSetupLauncher.getInstance().launchAccountSetupScreen(HomeActivity.this, null, AccountSetupLauncher.AccountSetupMode.LAUNCH_ON_TOP);
                } else {
                    preloadMerchantLogos();
                }
            }
            return;
        } else if(requestCode == AppConstants.SECURE_NOTES_REQUEST_CODE && resultCode == RESULT_OK){
            SecureNotesList.startActivity(this, null);
        }
    }

    /**
     * Uses the full logo URL list, not the normal-user list, and only fills merchantLogoDrawables
     * without starting an animation. A rotation already running picks the new drawables up through
     * its modulo index.
     */
    private void preloadMerchantLogos() {
        merchantLogoDrawables.clear();
        ArrayList<String> merchantLogoUrls = MerchantPrefs.getMerchantLogoUrlsList();
        for (int position = 0; position < merchantLogoUrls.size(); position++) {
            Glide.with(this)
                    .load(merchantLogoUrls.get(position))
                    .into(new SimpleTarget<GlideDrawable>() {

                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            Logger.d(logTag, "DOWNLOADED IMG");
                            merchantLogoDrawables.add(resource);
                        }
                    });
        }
    }

    /**
     * Only the fifth call enables debug mode. Further taps do nothing until
     * handleOnDebugModeDisabled resets the counter.
     */
    public void enableDebugMode(View v) {
        debugTapCount++;
        if (debugTapCount == 5) {
            if (!AppController.getInstance().isDebugModeRunning()) {
                ToastUtils.shortToast("Enabled Debug mode");
                AppController.getInstance().setDebugModeValue(true);
                ViewVisibility.show(debugBugImage);
            }
        }
    }

    public void disableDebugMode() {
        AppController.getInstance().setDebugModeValue(false);
    }

    public void handleOnDebugModeDisabled() {
        ViewVisibility.hide(debugBugImage);
        debugTapCount = 0;
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.entryLog();

        super.onNewIntent(intent);

        // The whitelist action, the location action and data URIs go to handleIntent without
        // replacing the stored intent. Any other intent replaces it and reloads the logos.
        if (TextUtils.equals(intent.getAction(), "intent_action_showBatteryOptimisationSettings")) {
            handleIntent(intent);
            return;
        }

        if (TextUtils.equals(intent.getAction(), "intent_action_ask_location_perm")) {
            handleIntent(intent);
            return;
        }

        if (intent.getData() != null) {
            handleIntent(intent);
            return;
        }


        setIntent(intent);
        loadMerchantLogos();

        // Repeats the location-permission check for intents that skip handleIntent.
        if (shouldShowNotificationForLocationPermission()) {
            AppController.getInstance().showNotificationForlocationPermission(this);
        }
    }

    public void helpButton(View v) {
        AboutActivity.startActivity(this);
    }

    public void userProfileButtonClicked() {
        UserProfileActivity.startActivity(this);
    }

    public void onScanQRClicked() {
        QrScannerActivity.startActivity(HomeActivity.this, null, false, false);
    }

    public void onAddAccountClicked() {
        AccountSetupLauncher.getInstance().launchAccountSetupScreen(HomeActivity.this, null, AccountSetupLauncher.AccountSetupMode.ADD_ACCOUNT);
        // The menu closes without animation, since a new screen is opening on top.
        if (speedDial != null) {
            speedDial.close(false);
        }
    }

    public void settingsButtonClicked() {
        SettingsActivity.startActivity(HomeActivity.this);
    }

    private void refreshLatestMacView(){
        // Does nothing until setupMainViews has bound the footer mac layout.
        if(latestMacLayout == null){
            return;
        }

        if(MacInfoStorage.getFirstMacInfo(this) != null) {
            MacInfo info = MacInfoStorage.getFirstMacInfo(this);
            if (macView == null) {
                macView = new MacItemView(latestMacLayout, macLockEventListener, false);
            }
            macView.updateMacView(info, MacLockManager.getInstance().getMacLockMainServiceApi(), this);
        } else {
            if (guestMacView == null) {
                guestMacView = new MacItemView(latestMacLayout, macLockEventListener, true);
            }
            // Guest placeholder built from single-space strings, shown through a view created in
            // guest mode.
            MacInfo info = new MacInfo(" ", " ");
            guestMacView.updateMacView(info, MacLockManager.getInstance().getMacLockMainServiceApi(), this);
        }
        showLatestMacView();

        // The values of both calls below are not used here.
        isOnlyGuestUserSetUp();

        SettingsPrefs.getInstance().shouldShowSettings();
    }

    private void refreshMacViews(@Nullable MacInfo macInfo){
        // Refreshes the visibility of the mac views. The footer view is refreshed when a first mac
        // exists and either no specific mac was given or the given mac is that first mac. The open
        // adapter is refreshed for the given mac, or for null.
        Logger.d(logTag, "populate views for macId: " + (macInfo == null ? "null" : macInfo.getMacIdentifier()));
        updateMacInfoVisibility();

        MacInfo firstMac = MacInfoStorage.getFirstMacInfo(this);
        if(firstMac != null && (macInfo == null || TextUtils.equals(firstMac.getMacIdentifier(), macInfo.getMacIdentifier()))) {
            refreshLatestMacView();
        }

        if(macListAdapter != null){
            macListAdapter.refreshMacView(macInfo);
        }
    }

    public void showOrHideMacListOverLay(boolean shouldShow) {

        // Besides toggling the overlay, this is where a pending add-mac request opens the QR
        // scanner. Any show or hide call after the flag is set therefore starts the scan once.
        if(shouldShow) {
            ViewVisibility.show(darkOverlay);
        } else {
            ViewVisibility.hide(darkOverlay);
        }

        if(qrScanPending){
            QrScannerActivity.startActivity(HomeActivity.this, null, true, false);
            qrScanPending = false;
        }
    }
    public void showOrHideMacList(final boolean shouldShow) {
        Logger.d(logTag, "showOrHideMacList shouldShow: " + shouldShow);
        if(bottomSheetBehavior != null) {
            // Showing puts the sheet in its collapsed peek state rather than fully expanded.
            bottomSheetBehavior.setState(shouldShow ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_HIDDEN);
            Logger.d(logTag, "startQrScreenIfRequired: " + qrScanPending );
            showOrHideMacListOverLay(shouldShow);
        }
    }

    public void showOrHideCircularAddMacIcon(){
        // The circular add icon is visible only when exactly one mac is stored. With zero or two
        // or more it is invisible but keeps its space.
        if(MacInfoStorage.getMacInfoObjectList(this).size() == 1){
            addMacIcon.setVisibility(View.VISIBLE);
        } else {
            addMacIcon.setVisibility(View.INVISIBLE);
        }
    }

    private MacListAdapter macListAdapter;
    public void deInitMacList(){
        Logger.d(logTag, "deInitMacList");
        // Dropping the adapter makes updateMacList rebuild from storage next time, and it stops
        // broadcast handlers from refreshing rows.
        macListAdapter = null;
        macListRecycler.setAdapter(null);
    }

    /**
     * The adapter is built from the stored list whenever the hidden sheet has dropped it. Calls
     * while it exists only notify it, without reloading MacInfoStorage.
     */
    public void updateMacList() {
        Logger.d(logTag, "updateMacList");
        if(macListAdapter == null){
            Logger.d(logTag, "updateMacList: maclist addapter is null");
            macListAdapter = new MacListAdapter(MacInfoStorage.getMacInfoObjectList(this), this, new MacListAdapter.MacListListener() {
                @Override
                public MacItemView.MacItemListener getMacViewEventListener() {
                    return macLockEventListener;
                }

                @Override
                public void onAddMac() {
                    showOrHideMacList(false);
                    qrScanPending = true;
                }
            });
            macListRecycler.setAdapter(macListAdapter);
            showOrHideCircularAddMacIcon();
            macListRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        } else {
            macListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the unlinked mac from the open list and updates the add icon. When no mac is left,
     * it closes the sheet and the footer view shows the guest placeholder.
     */
    private void handleDeviceUnlinked(@Nullable MacInfo macInfo){
        if(macInfo == null){
            return;
        }
        Logger.d(logTag, "handleDeviceUnlinked macId: " + macInfo.getMacIdentifier());
        if(macListAdapter != null){
            macListAdapter.macUnLinked(macInfo);

        }
        showOrHideCircularAddMacIcon();
        if(!MacInfoStorage.isMacInfoExisting(this)) {
            showOrHideMacList(false);
            updateMacInfoVisibility();
        }
        refreshLatestMacView();
    }

    private void setLoadingIndicatorVisible(boolean shouldShowLoadingIndicator) {

        Logger.d(logTag, "shouldShowLoadingIndicator: " + shouldShowLoadingIndicator);

        if (loadingIndicator != null) {
            if (shouldShowLoadingIndicator) {
                loadingIndicator.show();
            } else {
                loadingIndicator.hide();
            }
        }
    }

    public void onPasswordMgrClicked(View view){
        PasswordManagerCore.getInstance().launchPasswordManager(this);
    }

    public void onGlobalSearchClicked(View view){
        GlobalSearchActivity.startActivity(this);
    }

    /**
     * Keeps the formatted message up to the first occurrence of the mac name and appends the name
     * in bold, colored markup followed by " ?". For example, a message "Unpair Office?" with name
     * "Office" keeps "Unpair ". If the name is empty, indexOf is 0 and only the markup remains.
     */
    private static String buildUnpairMessage(HomeActivity homeActivity, MacInfo macInfo) {
        String string = homeActivity.getString(R.string.unpair_alert_message_maclock, macInfo.getMacName());
        String substring = string.substring(0, string.indexOf(macInfo.getMacName()));
        Logger.d(logTag, "msgWithoutMacName: " + substring);
        String html = "<b><span style=\"color: #3f51b5\">" + macInfo.getMacName() + "</span></b> ?";
        Logger.d(logTag, "html: " + html);
        String msgWithMacNameBolded = substring + html;
        Logger.d(logTag, "msgWithHtml: " + msgWithMacNameBolded);
        return msgWithMacNameBolded;
    }

    /**
     * Shows the indicator while any listed mac is locking or unlocking, stopping at the first one
     * found. When none is busy, each pass hides it, so it ends hidden. Nothing changes when the
     * sheet's adapter is absent.
     */
    private void updateLoadingIndicatorForLockState() {
        if(macListAdapter != null){
            List<String> macIds = macListAdapter.getMacIdList();
            DeviceManager deviceManager = MacLockManager.getInstance().getMacLockMainServiceApi();
            for(String macId : macIds){
                Logger.d(logTag, "shouldShowLoadingIndicator: " + deviceManager.getDeviceLockState(macId));
                boolean shouldShow = deviceManager.getDeviceLockState(macId) == AppExtraKeys.DeviceLockState.LOCKING ||
                        deviceManager.getDeviceLockState(macId) == AppExtraKeys.DeviceLockState.UNLOCKING;
                setLoadingIndicatorVisible(shouldShow);
                if(shouldShow){
                    break;
                }
            }
        }
    }
    private void handleProviderStateChanged(boolean isAvailable){
        Logger.d(logTag, "handleProviderStateChanged isConnected: " + isAvailable);
        Logger.d(logTag, "updateMacLockViews handleProviderStateChanged");
        // A provider change may affect every mac, so null is passed to refresh all of them, then
        // the MacLock notification is updated.
        refreshMacViews(null);
        MacLockManager.getInstance().showOrHideMacLockNotification(true, this, true);
    }

    private void handleCommandSentFromProvider(String provider, String command, boolean isCommandSent, int errorCode, @Nullable MacInfo macInfo){
        if(macInfo == null){
            return;
        }
        Logger.d(logTag, "handleOnCommandSentFromProvider provider: " + provider + " command: " + command + " isSent: " + isCommandSent + " errorCode: " + errorCode + " for macId: " + macInfo.getMacIdentifier());
        // Every non-empty command refreshes the views for that mac. Only a sent "command_unlink"
        // goes on to remove it from the list.
        if(!TextUtils.isEmpty(command)){
            refreshMacViews(macInfo);
            switch (command) {
                case "command_unlink":
                    if (isCommandSent) {
                        handleDeviceUnlinked(macInfo);
                    }
                    break;
            }
        }
    }

    private void handleCommandReceivedFromProvider(String provider, String command, @Nullable MacInfo macInfo){
        Logger.d(logTag, "handleCommandReceivedFromProvider provider: " + provider + " command: " + command + ", for macId: " + (macInfo == null ? "null" : macInfo.getMacIdentifier()));
        // Every command except "command_unlinked" refreshes the views first. Connected and
        // disconnected then refresh again inside the switch.
        if(!TextUtils.equals(command, "command_unlinked")){
            Logger.d(logTag, "updateMacLockViews handleCommandReceivedFromProvider1 provider: " + provider + " command: " + command);
            refreshMacViews(macInfo);
        }

        switch (command) {
            case "command_unlinked":
            case "command_connected":
            case "command_disconnected":
                boolean isConnected = TextUtils.equals(command, "command_connected");
                Logger.d(logTag, "onDataChange isConnected: " + isConnected);
                if (TextUtils.equals(command, "command_unlinked")) {
                    handleDeviceUnlinked(macInfo);
                } else {
                    Logger.d(logTag, "updateMacLockViews handleCommandReceivedFromProvider2 provider: " + provider + " command: " + command);
                    refreshMacViews(macInfo);
                }
                break;

            case "command_not_in_valid_distance":
                Logger.d(logTag, "handleCommandReceivedFromProvider command not in valid distance command received");
                if(macInfo != null) {
                    // The distance alert names the mac by its identifier and is skipped when the
                    // broadcast carried no mac.
                    AlertDialogs.showAlert(getResources().getString(R.string.maclock_invalid_distance_alert_title), getResources().getString(R.string.maclock_invalid_distance_alert_message, macInfo.getMacIdentifier()), this, false);
                }
                break;

            case "command_unknown":
                Logger.e(logTag, "handleCommandReceivedFromProvider unknown command received");
                break;

            // Provider connection, termination and lock results are only logged, and the views
            // were already refreshed above.
            case "command_connected_to_provider":
            case "command_terminated":
            case "command_disconnected_from_provider":
                isConnected = TextUtils.equals(command, "command_connected_to_provider");
                Logger.d(logTag, "onDataChange isConnected: " + isConnected + " FirebaseConnection");
                break;
            case "command_locked":
            case "command_unlocked":
                Logger.d(logTag, "onDataChange isLocked: " + TextUtils.equals(command, "command_locked"));
                break;
        }
    }

    private void handleConnectionStateChanged(String macId){
        // The state is read only for logging. The notification and the views for the mac stored
        // under this id are then refreshed.
        AppExtraKeys.ConnectionState state = MacLockManager.getInstance().getMacLockMainServiceApi().getDeviceState(macId, "");
        Logger.d(logTag, "handleConnectionStateChanged state: " + state);
        Logger.d(logTag, "updateMacLockViews handleConnectionStateChanged");
        MacLockManager.getInstance().showOrHideMacLockNotification(true, this, true);
        refreshMacViews(MacInfoStorage.getMacInfoObject(macId, this));
    }

    private void handleLockStateChanged(String macId){
        Logger.d(logTag, "handleLockStateChanged: " + " macId: " + macId);
        Logger.d(logTag, "updateMacLockViews handleLockStateChanged");
        refreshMacViews(MacInfoStorage.getMacInfoObject(macId, this));
    }

    /**
     * The wording depends on whether the user rejected or dismissed the dialog. If launched to fix
     * notifications, HomeActivity is brought to the front again. The help icon blinks, and the
     * preference is stored so the next resume shows the icon red.
     */
    private static void showMissedNotificationToast(Activity homeActivity, boolean launchedToFixNotificationIssue, boolean isCrossPressed) {

        if (isCrossPressed) {
            ToastUtils.longToast("If you face notification issues in future, click on info icon");
        } else {
            ToastUtils.longToast("Missed it?" + "\n" + "You can also fix this from About page");
        }
        if (homeActivity instanceof HomeActivity && launchedToFixNotificationIssue) {
            start(homeActivity);
        }
        if (homeActivity instanceof HomeActivity) {
            ((HomeActivity) homeActivity).startInfoImageAnimation();
        }
        AppController.getInstance().getEncryptSharedPrefsObj().putString("is_launched_from_notification", "true");
    }

    /**
     * Shows the drawable with a 500 ms fade-in and starts a 500 ms fade-out at duration plus 500.
     * With 2000 that is a fade-in from 0 to 500 ms and a fade-out from 2500 to 3000 ms. Each end
     * starts the next logo at nextCount modulo the list size, so three logos go 0, 1, 2, 0. An
     * empty list stops the cycle.
     */
    private static void animateLogoIn(final HomeActivity activity, ImageView view, int currentImage, Drawable drawable, int duration, int count) {
        //set next image
        view.setVisibility(View.INVISIBLE); // Make invisible and switch images
        view.setImageDrawable(drawable);

        //fade in animation
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(500);

        //fade out animation
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(duration + 500);
        fadeOut.setDuration(500);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        animation.setRepeatCount(1);
        view.setAnimation(animation);

        final int nextCount = count + 1;
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // The list is cleared before reloads, so the rotation stops rather than indexing
                // an empty list.
                if (activity.merchantLogoDrawables.isEmpty()) {
                    return;
                }
                // continue with the next logo
                animateLogoIn(activity, view, currentImage, activity.merchantLogoDrawables.get(nextCount % activity.merchantLogoDrawables.size()), duration, nextCount);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
    }

}
