/*
 * Shows a pending approval request and lets the user approve it by typing a six-digit PIN on an
 * on-screen keypad or by fingerprint. onCreate reads the push data through the superclass, binds
 * the views and calls populateRequest. populateRequest either sends the user to account setup or
 * PIN setup first (request codes 1 and 2, which re-run it on success), or fills in the merchant,
 * user and request text. The digit and remove listeners keep pinBuilder and pinLength in step. The
 * approve listener checks the PIN with AppController and reports wrong attempts to
 * BruteForceManager, which can lock PIN entry so that only biometrics remain. Every successful PIN
 * or fingerprint check tries approveWithMedium first, then the mac lock path, and otherwise
 * finishes with RESULT_OK and the launching intent.
 */
package com.selrelor.secureid.secureid;

import static com.selrelor.passwordmanager.util.ViewUtils.findEditText;
import static com.selrelor.passwordmanager.util.ViewUtils.findImageView;
import static com.selrelor.passwordmanager.util.ViewUtils.findLinearLayout;
import static com.selrelor.passwordmanager.util.ViewUtils.findRelativeLayout;
import static com.selrelor.passwordmanager.util.ViewUtils.findTextView;
import static com.selrelor.passwordmanager.util.ViewUtils.findView;
import static com.selrelor.passwordmanager.util.ViewUtils.setText;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daab.secureid.R;
import com.selrelor.andorid.util.AlertDialogs;
import com.selrelor.andorid.util.AnalyticsHelper;
import com.selrelor.andorid.util.ImageLoader;
import com.selrelor.andorid.util.NetworkUtils;
import com.selrelor.app.AppExtraKeys;
import com.selrelor.app.MacInfo;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.binding.LoadingIndicator;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.passwordmanager.util.ViewUtils;
import com.selrelor.secureid.app.ApprovalFlowManager;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.EnterPinActivity;
import com.selrelor.secureid.diagnostics.DiagnosticsReporter.SendMode;
import com.selrelor.secureid.lockout.BruteForceManager;
import com.selrelor.secureid.secureid.accountsetup.AccountSetupActivity;
import com.selrelor.secureid.secureid.api.CheckConnectionApi.ConnectionCallback;
import com.selrelor.secureid.settings.SettingsPrefs;
import com.selrelor.secureid.transactions.TransactionHistoryManager;
import com.selrelor.secureid.transactions.model.ApproveApiResInfo;
import com.selrelor.secureid.transactions.model.TransactionStatus;
import com.selrelor.secureid.transactions.model.TxnRequestInfo;
import com.selrelor.secureid.util.AnimationType;
import com.selrelor.secureid.util.FingerprintAuthCallback;
import com.selrelor.secureid.util.FingerprintHelper;
import com.selrelor.secureid.util.ToastUtils;
import com.selrelor.view.ViewVisibility;

import java.util.HashMap;

/**
 * This activity prompts user to enter his pin, verifies it and if the pin
 * entered is correct, then approves a pending auth request.
 */
public class PinAuthOrPayment extends BaseApprovalActivity
{
	/**
	 * Tag passed to every Logger call in this class.
	 */
	static final String LOG_TAG = "PinAuthOrPayment";

	private TextView abortView;
	private TextView verifyView;
	/**
	 * Read once in onCreate from the push data. onResume uses it to close the screen when another
	 * device has answered, and populateRequest registers it with AppController.
	 */
	public String requestNo = "";
	private LinearLayout abortContainer;
	private EditText pinEditText;
	private LinearLayout approveContainer;
	private ImageView approveIcon;
	private ImageView backArrow;
	private TextView requestInfoView;
	private TextView appVersionView;
	private TextView merchantNameView;
	/**
	 * Stays null until populateRequest copies it from the push data. The reject event, wrong-PIN
	 * tracking and back-press analytics all use it.
	 */
	private String merchantId;

	/**
	 * Dashes shown for the pin digits
	 */
	private View dash1;
	private View dash2;
	private View dash3;
	private View dash4;
	private View dash5;
	private View dash6;

	private String pinText = "";
	/**
	 * Holds the digits typed so far. The digit and remove listeners keep its length equal to
	 * pinLength, and resetPinEntry swaps in a new empty builder.
	 */
	private StringBuilder pinBuilder = new StringBuilder("");
	/**
	 * Number of digits entered, from 0 to 6. The digit listener reads it before incrementing and
	 * the remove listener after decrementing, so the same value always picks the same dash and
	 * circle. Value 0 maps to dash6/pinCircle6 and value 5 to dash1/pinCircle1.
	 */
	private int pinLength = 0;
	private RelativeLayout backButtonLayout;

	/**
	 * Filled-digit markers. hidePinCircles starts them INVISIBLE, a digit press makes one VISIBLE
	 * when its scale animation ends, and a removal hides it again.
	 */
	private View pinCircle1;
	private View pinCircle2;
	private View pinCircle3;
	private View pinCircle4;
	private View pinCircle5;
	private View pinCircle6;

	private TextView number1;
	private TextView number2;
	private TextView number3;
	private TextView number4;
	private TextView number5;
	private TextView number6;
	private TextView number7;
	private TextView number8;
	private TextView number9;
	private TextView number0;
	private ImageView fingerprintIcon;

	private RelativeLayout dashCharacterLayout;
	/**
	 * A single instance serves both the locked path and the mismatch path. Each path sets a new
	 * listener on it, which replaces the previous one, so only that listener resets the entry when
	 * the shake ends.
	 */
	private Animation wrongPinAnimation;
	/**
	 * Looked up in onCreate. Vibration is started only when hasVibrator() reports hardware and is
	 * cancelled when the shake animation ends.
	 */
	Vibrator vibrator;

	LoadingIndicator loadingIndicator;
	private ImageView userProfilePic;
	private ImageView merchantLogo;
	private LinearLayout numbersContainer;
	private TextView attemptsLeftView;
	private TextView setNewPinView;

	/**
	 * Read from the intent extras; when true, the abort button is shown as cancel.
	 */
	private boolean isInAppApproval = false;
	public static final String KEY_MAC_LOCK_ACTION = "mac_lock_action";
	/**
	 * Becomes false for PAYMENT_REQUEST and IN_APP_REQUEST types. It picks the title of the
	 * invalid-request dialog and which branch builds the request text.
	 */
	private boolean isAuthRequest = true;
	/**
	 * Static, so other classes can read it without a reference to this activity. It is set when an
	 * IN_APP_REQUEST is shown and cleared in onDestroy.
	 */
	public static boolean mIsLaunchedForMacLockAction = false;
	/**
	 * Set by populateRequest for IN_APP_REQUEST. When true, a successful PIN or fingerprint check
	 * goes to handleMacLockResult instead of finishing with RESULT_OK.
	 */
	Boolean isMacLockApproval = false;

	/**
	 * Hands fingerPrintListener to the superclass hook that this method overrides.
	 */
	@Override
	protected final FingerprintAuthCallback.FingerprintAuthListener getFingerprintCallback() {
		return fingerPrintListener;
	}

	/**
	 * On success, the order matches the PIN path: approveWithMedium returning true means the
	 * request was handled. Otherwise a mac lock result is reported, or the activity finishes with
	 * RESULT_OK. Failures hide the icon on lockout and are passed on to fingerprintCallback when
	 * it is set.
	 */
	FingerprintAuthCallback.FingerprintAuthListener fingerPrintListener = new FingerprintAuthCallback.FingerprintAuthListener() {
		@Override
		public void onFingerPrintAuthResult(Boolean authResult, String re, int errorCode) {
			if (authResult) {
				if (approveWithMedium("FINGERPRINT")) return;
				if (isMacLockApproval) {
					handleMacLockResult("ACCEPTED");
					return;
				}
				Logger.d(LOG_TAG, "User approved in app Approval, setting result to true");
				PinAuthOrPayment.this.setResult(Activity.RESULT_OK, PinAuthOrPayment.this.getIntent());
				PinAuthOrPayment.this.finish();
			} else{

				// FINGERPRINT_ERROR_LOCKOUT is the framework code for too many failed fingerprint
				// attempts. Hiding the icon stops the screen from offering the sensor while it is
				// locked out.
				if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT){
					ViewVisibility.hide(fingerprintIcon);
				}
				if (fingerprintCallback != null) {
					fingerprintCallback.onFingerPrintAuthResult(authResult, re, errorCode);
				}
			}
		}
	};

	/**
	 * Builds an explicit intent for this activity and copies the bundle as extras when it is
	 * non-null. A null bundle launches the screen with no extras.
	 */
	public static void startActivity(Activity context, Bundle bundle) {
		Intent intent = new Intent(context, PinAuthOrPayment.class);

		// check for the extras to be not null
		if (bundle != null) {
			intent.putExtras(bundle);
		}//endif

		context.startActivity(intent);
	}//end startActivity()

	/**
	 * Click listener for any single digit, including zero.
	 */
	View.OnClickListener digitClickListener = new View.OnClickListener() {
		// The digit is taken from the key's own label, so each key's text must be exactly one
		// digit. Example: with pinLength 0, pressing "7" marks dash6 and pinCircle6, sets
		// pinLength to 1 and makes the builder "7".
		@Override
		public void onClick(View v) {
			TextView digitTV = (TextView) v;
			String digitText = digitTV.getText().toString();
			// Presses after the sixth digit are ignored, so the PIN never grows past six
			// characters.
			if (PinAuthOrPayment.this.pinLength < 6) {
				View dash = null;

				switch (PinAuthOrPayment.this.pinLength) {
					case 0:
						dash = PinAuthOrPayment.this.dash6;
						break;
					case 1:
						dash = PinAuthOrPayment.this.dash5;
						break;
					case 2:
						dash = PinAuthOrPayment.this.dash4;
						break;
					case 3:
						dash = PinAuthOrPayment.this.dash3;
						break;
					case 4:
						dash = PinAuthOrPayment.this.dash2;
						break;
					case 5:
						dash = PinAuthOrPayment.this.dash1;
						break;
				}

				View pinCircle = null;

				switch (PinAuthOrPayment.this.pinLength) {
					case 0:
						pinCircle = PinAuthOrPayment.this.pinCircle6;
						break;
					case 1:
						pinCircle = PinAuthOrPayment.this.pinCircle5;
						break;
					case 2:
						pinCircle = PinAuthOrPayment.this.pinCircle4;
						break;
					case 3:
						pinCircle = PinAuthOrPayment.this.pinCircle3;
						break;
					case 4:
						pinCircle = PinAuthOrPayment.this.pinCircle2;
						break;
					case 5:
						pinCircle = PinAuthOrPayment.this.pinCircle1;
						break;
				}
				// The count and the builder move forward together, which keeps pinBuilder.length()
				// equal to pinLength.
				PinAuthOrPayment.this.pinLength++;
				int tempLength = PinAuthOrPayment.this.pinLength;
				PinAuthOrPayment.this.pinBuilder.append(digitText);
				if (dash != null) {
					dash.setBackgroundResource(R.drawable.selected_dash);
				}
				if (pinCircle != null) {
					final View tempCircle = pinCircle;
					// The circle becomes VISIBLE only in onAnimationEnd, after its scale animation
					// has run.
					pinCircle.startAnimation(AnimationType.SCALE_OUT_VERTICALLY.getAnimation(PinAuthOrPayment.this, 200, new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							tempCircle.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					}));
				}
			}
		}
	};

	/**
	 * Click listener for the remove button.
	 */
	View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Does nothing with no digits entered, so deleteCharAt never runs on an empty builder.
			if (PinAuthOrPayment.this.pinLength > 0) {

				// Decrementing first makes pinLength the index of the last digit. Example: after
				// three digits it becomes 2, and dash4 and pinCircle4 are cleared, which are the
				// views the third press marked.
				PinAuthOrPayment.this.pinLength--;

				View dash = null;

				switch (PinAuthOrPayment.this.pinLength) {

					case 0:

						dash = PinAuthOrPayment.this.dash6;

						break;
					case 1:

						dash = PinAuthOrPayment.this.dash5;

						break;
					case 2:

						dash = PinAuthOrPayment.this.dash4;

						break;
					case 3:

						dash = PinAuthOrPayment.this.dash3;

						break;
					case 4:

						dash = PinAuthOrPayment.this.dash2;

						break;
					case 5:

						dash = PinAuthOrPayment.this.dash1;

						break;

				}

				if (dash != null) {

					dash.setBackgroundResource(R.drawable.unselected_dash);

				}

				View pinCircle = null;

				switch (PinAuthOrPayment.this.pinLength) {
					case 0:

						pinCircle = PinAuthOrPayment.this.pinCircle6;

						break;
					case 1:

						pinCircle = PinAuthOrPayment.this.pinCircle5;

						break;
					case 2:

						pinCircle = PinAuthOrPayment.this.pinCircle4;

						break;
					case 3:

						pinCircle = PinAuthOrPayment.this.pinCircle3;

						break;
					case 4:

						pinCircle = PinAuthOrPayment.this.pinCircle2;

						break;
					case 5:

						pinCircle = PinAuthOrPayment.this.pinCircle1;

						break;

				}

				if (pinCircle != null) {

					pinCircle.setVisibility(View.INVISIBLE);

				}

				// Drops the last digit so the builder length matches the decremented pinLength
				// again.
				PinAuthOrPayment.this.pinBuilder.deleteCharAt(PinAuthOrPayment.this.pinBuilder.length() - 1);

			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without valid push data the activity finishes before setContentView, so none of the
		// views below are touched.
		boolean isValidPushData = parseApprovalPushData();
		if (!isValidPushData) {
			Logger.e(LOG_TAG, "finishing activity no push data in bundle");
			finish();
			return;
		}

		setContentView(R.layout.enter_pin_secureid_new);
		requestNo = approvalPushData.getRequestNo();
		/**
		 * Initializations
		 */
		requestInfoView = findTextView(this, R.id.tv_request_info);
		fingerprintIcon = findImageView(this, R.id.iv_fingerprint);
		number1 = findTextView(this, R.id.number_1);
		number2 = findTextView(this, R.id.number_2);
		number3 = findTextView(this, R.id.number_3);
		number5 = findTextView(this, R.id.number_5);
		number4 = findTextView(this, R.id.number_4);
		number6 = findTextView(this, R.id.number_6);
		number7 = findTextView(this, R.id.number_7);
		number8 = findTextView(this, R.id.number_8);
		number9 = findTextView(this, R.id.number_9);
		number0 = findTextView(this, R.id.number_0);

		dash6 = findView(this, R.id.dash_6);
		dash5 = findView(this, R.id.dash_5);
		dash4 = findView(this, R.id.dash_4);
		dash3 = findView(this, R.id.dash_3);
		dash2 = findView(this, R.id.dash_2);
		dash1 = findView(this, R.id.dash_1);
		pinCircle6 = findView(this, R.id.pin_circle6);
		pinCircle5 = findView(this, R.id.pin_circle5);
		pinCircle4 = findView(this, R.id.pin_circle4);
		pinCircle3 = findView(this, R.id.pin_circle3);
		pinCircle2 = findView(this, R.id.pin_circle2);
		pinCircle1 = findView(this, R.id.pin_circle1);
		dashCharacterLayout = findRelativeLayout(this, R.id.dash_character);
		// Shake animation played on the PIN dashes after a wrong or locked attempt.
		wrongPinAnimation = AnimationUtils.loadAnimation(this, R.anim.horizontal_translation);
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		pinEditText = findEditText(this, R.id.et_pin);
		abortContainer = findLinearLayout(this, R.id.ll_abort_container);
		approveContainer = findLinearLayout(this, R.id.ll_approve_container);
		merchantNameView = findTextView(this, R.id.merchant_name);
		merchantLogo = findImageView(this, R.id.merchant_logo);
		backButtonLayout = findRelativeLayout(this, R.id.rl_back_button);
		userProfilePic = findImageView(this, R.id.user_profile_pic);

		loadingIndicator = new LoadingIndicator(this);

		/**
		 * Add listeners
		 */
		pinEditText.setOnClickListener(hideKeyboardListener);
		// Digits come only from the on-screen keypad. Tapping the edit text just hides the soft
		// keyboard, and its cursor is hidden.
		pinEditText.setCursorVisible(false);
		approveContainer.setOnClickListener(approveClickListener);
		abortContainer.setOnClickListener(abortClickListener);

		appVersionView = findTextView(this, R.id.tv_app_version);
		backArrow = findImageView(this, R.id.iv_back_arrow);
		abortView = findTextView(this, R.id.tv_abort);
		verifyView = findTextView(this, R.id.tv_verify);
		approveIcon = findImageView(this, R.id.iv_approve);
		attemptsLeftView = findTextView(this, R.id.tv_attempts_left);
		numbersContainer = findLinearLayout(this, R.id.ll_numbers);
		setNewPinView = findTextView(this, R.id.tv_set_new_pin);

		// A failure to read the app version is caught so it cannot stop onCreate.
		try {
			setText(appVersionView, CommonUtils.getAppVersion(AppController.getInstance()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after attemptsLeftView is bound. It may open the low-attempts warning straight
		// away.
		updateAttemptsLeft();

		bindDigitListeners();

		// Runs after every view is bound, because it and populateRequest change dashes, circles
		// and text views.
		resetPinEntry();
		populateRequest();
		handleConfirmationDialog();
		if(externalDialog != null) {
			externalDialog.showExternalDialog(this, confirmationDialogData);
		}
		ToastUtils.showDebugToast("on create called for request no: " + this.requestNo);
		Logger.d(LOG_TAG, "on craete called for request no: " + this.requestNo);
	}//end onCreate()

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.d(LOG_TAG, "ON NEW INTENT");
		// Reuses the requestNo read in onCreate, because nothing here reads it again.
		populateRequest();
	}//end onNewIntent()

	@Override
	public void resumeAuthentication() {
		checkFingerprintAuth();
	}

	@Override
	public void discardAuthentication() {
		sendRejectEvent(merchantId);
		if (getIntent().getBooleanExtra("isInAppApproval", false)) {
			setResult(Activity.RESULT_CANCELED, getIntent());
		}
		this.onBackPressed();
		TransactionHistoryManager.INSTANCE.saveInAppRejectedTxn(approvalPushData, true);

	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.d(LOG_TAG, "on resume called for request no:" + this.requestNo);
		ToastUtils.showDebugToast("On resume called for request no :"+ this.requestNo);
		// Checked on every resume, so coming back to the screen after another device answered the
		// request closes it with a toast.
		if (AppController.getInstance().shouldDismissRequest(requestNo)) {
			Logger.d(LOG_TAG, "exiting pin screen as the request is already handled in another device");
			ToastUtils.shortToast("This request has already been completed");
			finish();
		}
		Logger.d(LOG_TAG, "push_test: isFromPush: " + getIntent().getBooleanExtra("isFromPush", false));
	}//end onResume()

	@Override
	public void onPause() {
		super.onPause();
	}//end onPause()

	@Override
	protected final boolean isFingerprintEnabled() {
		if(externalDialog != null) {
			return !externalDialog.shouldDisableBiometricAuth();
		} else {
			return true;
		}
	}

	/**
	 * A locked state counts as zero attempts left. Otherwise BruteForceManager supplies the count.
	 * Example: if the threshold were 5 and 3 attempts were left, the view would show 3. At 2 or 1
	 * the warning dialog opens, but only once.
	 */
	private void updateAttemptsLeft() {

		int attemptsLeft = 0;

		if (BruteForceManager.getInstance().isPinBasedAuthIsLocked()) {

			// For locked state, we can't allow user to enter pin - so show the no. of attempsleft as zero.
			attemptsLeft = 0;
		} else {

			// if not locked, show no. of atempts left based on no. of wrong attempts
			attemptsLeft = BruteForceManager.getInstance().getNoOfAttemptsLeftForPinEntry();
		}

		// hide attempts view while no wrong pin has been entered
		if (attemptsLeft == BruteForceManager.getInstance().getWrongPinCountThreshold()) {

			attemptsLeftView.setVisibility(View.GONE);
			return;
		} else {

			// show attempts view.
			attemptsLeftView.setVisibility(View.VISIBLE);

			// set message
			attemptsLeftView.setText(String.format(getResources().getString(R.string.text_attempts_left), String.valueOf(attemptsLeft)));
		}

		// attemptsWarningShown is set in showLowAttemptsWarning and never cleared in this class,
		// so the dialog appears at most once per activity instance.
		if ((attemptsLeft == 2
				|| attemptsLeft == 1)
				&& !attemptsWarningShown) {

			showLowAttemptsWarning(attemptsLeft);
		}
	}


	/**
	 * Uses the one-attempt string when attemptsRemaining is 1 and the few-attempts string
	 * otherwise, passing the count as the format argument.
	 */
	private void showLowAttemptsWarning(int attemptsRemaining) {

		Logger.d(LOG_TAG, "showDialogForLessPinAttemptsRemaining : attemptsRemaining" + attemptsRemaining);

		AlertDialogs.
				showAlert("Warning!",
						getResources().
								getString(attemptsRemaining == 1
										? R.string.warning_dialog_msg_only_one_more_attempt_allowed
										: R.string.warning_dialog_msg_only_few_more_attempts_allowed,
										attemptsRemaining), "", this, false,
						PinAuthOrPayment::ignoreAlertResult);

		attemptsWarningShown = true;
	}


	/**
	 * No-op dismiss callback, because the warning only informs and needs no answer.
	 */
	private static void ignoreAlertResult(boolean result) {

	}

	@Override
	public boolean enableSpeedThroughForThisRequest() {
		return true;
	}

	@Override
	public void finish() {
		Logger.d(LOG_TAG, "finish called");
		super.finish();
	}//end finish()

	/**
	 * Decides whether the request can be shown here. An unknown merchant goes to account setup and
	 * an empty stored PIN goes to PIN setup. onActivityResult calls this method again when either
	 * returns RESULT_OK. When the screen is shown, it also builds the request text and applies the
	 * locked state.
	 */
	private void populateRequest() {
		if (approvalPushData != null) {
			Bundle bundle = getIntentExtras();

			// isAuthenticating is inherited. It is true when the launch extras carry push_message.
			isAuthenticating = bundle.getBoolean("push_message", false);

			if (AppController.hasRequestNo(requestNo) && isAuthenticating) {
				Logger.d(LOG_TAG, "Request no matched " + this.requestNo);
			}

			// Read only when the extra exists, so without it the field keeps its previous value.
			if (getIntent().hasExtra("isInAppApproval")) {
				isInAppApproval = bundle.getBoolean("isInAppApproval");
			}

			boolean shouldShow = true;
			String type = approvalPushData.getType();
			if ("PAYMENT_REQUEST".equals(type)) {
				isAuthRequest = false;
			}

			if ("IN_APP_REQUEST".equals(type)) {
				isMacLockApproval = true;
				isAuthRequest = false;
				mIsLaunchedForMacLockAction = true;
				Logger.d(LOG_TAG, "maclock_test: " + isMacLockApproval);

				// Mac details from the launch intent, logged with the LAUNCH_SCREEN event.
				MacInfo macInfo = getIntent().getParcelableExtra(AppExtraKeys.ExtraKey.MAC_INFO.toString());

				HashMap<String, Object> logs = new HashMap<>();
				logs.put("event", "LAUNCH_SCREEN");
				logs.put("command", "PINSCREEN");
				logs.put("paired_device_name", macInfo.getMacName());
				AppController.getInstance().sendLogsForElk(macInfo.getMacIdentifier(), logs, SendMode.DEBUG_MODE);
			}

			merchantId = approvalPushData.getMerchantId();
			boolean merchntIdExists = MerchantPrefs.isThisMerchantSetupOnDevice(merchantId);

			if (!merchntIdExists) {
				// account setup was not done, start account setup & forward original extras to onward activities
				Intent authScreenIntent = new Intent(PinAuthOrPayment.this, AccountSetupActivity.class);
				authScreenIntent.putExtras(bundle);
				authScreenIntent.setAction("intent_action_setup_pay2u");
				startActivityForResult(authScreenIntent, 1);
				shouldShow = false;
			} else if (TextUtils.isEmpty(AppController.getInstance().getSetPin())) {
				// An empty stored PIN means none is set yet, so PIN setup runs first with request
				// code 2.
				Intent authScreenIntent = new Intent(PinAuthOrPayment.this, EnterPinActivity.class);
				authScreenIntent.putExtras(bundle);
				startActivityForResult(authScreenIntent, 2);
				shouldShow = false;
			} else if ("push_notification_action".equals(getIntentAction())
					&& !isMacLockApproval
					&& !isAuthenticating
					&& !approvalPushData.isValidUser()
					&& !"push_type".equals(approvalPushData.getType())) {

				Logger.d(LOG_TAG, "getIntentAction(): " + getIntentAction());

				AlertDialogs.showAlert(
						isAuthRequest ? getResources().getString(R.string.text_title_invalid_auth_request) : getResources().getString(R.string.text_title_invalid_approve_request),
						getResources().getString(R.string.text_msg_invalid_registration),
						PinAuthOrPayment.this,
						false,
						new AlertDialogs.OnAlertDismissListener() {
							@Override
							public void onAlertDismissed(String title, String message, Context context) {
								PinAuthOrPayment.this.finish();
							}
						});
			}

			// The request is registered only when no setup screen was launched. The invalid-user
			// alert case still registers it.
			if (shouldShow) {
				Logger.d(LOG_TAG, "request_test add to list called from PinAuthOrPayment");
				AppController.addRequestNoToList(requestNo);
			}
			String merchantName = approvalPushData.getMerchantName();
			String merchantLogoUrl = approvalPushData.getMerchantImageUrl();

			merchantNameView.setText(merchantName);

			// The image field can hold a local drawable id in digits. Integer.valueOf then
			// succeeds and the resource is shown. Any non-numeric value, such as a web address,
			// throws and is loaded remotely with company_logo as the fallback.
			try{
				Integer imageResource = Integer.valueOf(approvalPushData.getMerchantImageUrl());
				ImageLoader.displayImageFromLocalResources(merchantLogo, imageResource);
				Logger.d(LOG_TAG, "imageResource: " + String.valueOf(imageResource));
			} catch (Exception e) {
				ImageLoader.displayImage(merchantLogo, merchantLogoUrl, null, R.drawable.company_logo);
			}
			ImageLoader.displayImage(userProfilePic, approvalPushData.getUserImg(), null, R.drawable.anonymous);
			String userName = "";
			// Mac lock text ends in " name ?" and the other texts use "name, ", because the name
			// sits at a different place in each sentence.
			if (isMacLockApproval) {
				userName = " " + approvalPushData.getUserName() + " ?";
			} else {
				userName = approvalPushData.getUserName() + ", ";
			}
			PinScreenLauncherActivity.getSpannableString(userName,getResources().getColor(R.color.black));
			String formattedAmount = approvalPushData.getAmountDisplayStringWithCurrency();

			CharSequence htmlString = approvalPushData.getDisplayMessageFromTemplate();

			Logger.d(LOG_TAG, "html String after replacing variables: " + htmlString);

			// For mac lock, an empty action shows the unlock question and the two named actions
			// show the template. Any other action leaves the text unchanged. Auth and payment
			// requests use the template when it is non-empty, otherwise a built default, with the
			// amount included for payments.
			if (isAuthRequest || isMacLockApproval) {
				if (isMacLockApproval) {
					String macAction = getIntentAction();

					if( TextUtils.isEmpty(macAction)) {
						Logger.d(LOG_TAG, "maclock test - get action is empty");
						requestInfoView.setText(PinScreenLauncherActivity.getSpannableStringStringForMaclock("Do you want to unlock device", userName, this));
					} else if(TextUtils.equals(macAction, "com.daab.secureid.notify_settings_update")|| TextUtils.equals(macAction, "com.daab.secureid.auth_for_account_setup")){
						Logger.d(LOG_TAG, "maclock test - get action is not empty");
						requestInfoView.setText(htmlString);
					}

				} else {
					Logger.d(LOG_TAG, "setting html string: "+ htmlString);
					if(!TextUtils.isEmpty(htmlString)){
						Logger.d(LOG_TAG, "Setting text from html");
						requestInfoView.setText(htmlString);
					} else {
						String defaultMsg = "do you want to login?";
						Logger.d(LOG_TAG, "Setting text in normal way 2");
						requestInfoView.setText(PinScreenLauncherActivity.getSpannableStringForAuth(userName, defaultMsg, this));
					}

				}
			} else {
				String prefixComments = "do you want to approve payment of ";
				if(!TextUtils.isEmpty(htmlString)) {
					Logger.d(LOG_TAG, "Setting text from html");
					requestInfoView.setText(htmlString);
				} else {
					Logger.d(LOG_TAG, "Setting text in normal way 1");
					requestInfoView.setText(
							PinScreenLauncherActivity.getSpannableStringForPayment(
									userName,
									prefixComments,
									formattedAmount,
									this)
					);
				}
			}
			Logger.d(LOG_TAG, "htmlTitle: " + approvalPushData.getHtmlTitle());

			// Here this only shows or hides the fingerprint hint row, depending on
			// fingerprintAuthActive. No approval takes place.
			onAuthenticationSucceeded();

			if (isInAppApproval) {
				backArrow.setImageResource(R.drawable.x);
				abortView.setText(getResources().getString(R.string.text_cancel));
			}
			// Runs last so that a locked state hides the keypad after everything above has set up
			// the view.
			applyLockedState();
		}
	}

	private boolean attemptsWarningShown = false;

	/**
	 * Changes nothing when PIN auth is not locked, so it never brings back a keypad that was
	 * already hidden.
	 */
	final void applyLockedState() {
		if (BruteForceManager.getInstance().isPinBasedAuthIsLocked()) {
			showPinLockedUi();
			showBiometricOnlyHint();
		}
	}

	private void showPinLockedUi() {

		// hide dashes, numeric keypad
		dashCharacterLayout.setVisibility(View.GONE);
		numbersContainer.setVisibility(View.GONE);
		attemptsLeftView.setVisibility(View.GONE);

		// Show message that pin auth is disabled
		setNewPinView.setVisibility(View.VISIBLE);

		// No sensor gives the no-biometric message. With a sensor, the message depends on whether
		// a fingerprint is enrolled.
		if (!FingerprintHelper.isFIngerPrintSupported(this)) {

			setText(setNewPinView, R.string.pin_auth_disabled_text_msg_no_biometric_support);
			return;
		}

		if (FingerprintHelper.isFIngerPrintEnrolled(this)) {

			setText(setNewPinView, R.string.pin_auth_disabled_text_msg_biometric_enrolled);
		} else {
			setText(setNewPinView, R.string.pin_auth_disabled_text_msg_biometric_not_enrolled);
		}
	}

	/**
	 * While pin auth is locked, points to biometric auth and hides the pin hint.
	 */
	private void showBiometricOnlyHint() {

		// Checked again because onAuthenticationSucceeded calls this method whether or not PIN
		// auth is locked.
		if (BruteForceManager.getInstance().isPinBasedAuthIsLocked()) {
			// The use-biometric label is set only while fingerprint auth is active. The PIN hint
			// is hidden either way.
			if (fingerprintAuthActive) {

				TextView textView = ViewUtils.findTextView(this, R.id.tv_verify_methods_finger_print);
				ViewUtils.setText(textView, getString(R.string.use_biometric));
			}

			// hide enter pin hint
			ViewVisibility.hide(findTextView(this, R.id.tv_verify_methods_pin),
					findImageView(this, R.id.img_enter_pin));
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Logger.d(LOG_TAG, "activity_test onActivityResult requestCode : " + requestCode + " resultCode: " + resultCode);

		// Codes 1 and 2 come from populateRequest's setup redirects. On RESULT_OK it runs again
		// with the setup done. Any other result closes the screen.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				populateRequest();
			} else {
				finish();
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				populateRequest();
			} else {
				finish();
			}
		}
		else if (requestCode == 6) {

			Logger.d(LOG_TAG, "pay2u_test authentication completed launching first screen");
			Intent intentForFirstScreen = new Intent();

			if (data != null && data.getExtras() != null) {

				Bundle bundle = data.getExtras();
				Logger.d(LOG_TAG, "bundle set in screen 2: " + bundle.keySet());
				intentForFirstScreen.putExtras(bundle);
			}

			Logger.d(LOG_TAG, "setting_result true in screen 2");
			setResult(Activity.RESULT_OK, intentForFirstScreen);
			finish();
		} else {
			approvalHandler.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	private View.OnClickListener hideKeyboardListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonUtils.hideKeyboard(PinAuthOrPayment.this);
		}
	};


	/**
	 * Click listener for the abort button.
	 */
	private View.OnClickListener abortClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PinAuthOrPayment.this.discardAuthentication();
		}
	};


	/**
	 * Click listener for the approve button.
	 */
	private View.OnClickListener approveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String pin = PinAuthOrPayment.this.pinBuilder.toString();

			// While locked, verifyPin is never reached. The pattern {0, 1000, 1000} starts at
			// once, vibrates 1000 ms, pauses 1000 ms and repeats from index 1 until cancel() in
			// onAnimationEnd. That same callback clears the entry.
			if (isPinLocked()) {
				dashCharacterLayout.startAnimation(wrongPinAnimation);
				long[] pattern = {0, 1000, 1000};

				if (vibrator.hasVibrator()) {
					vibrator.vibrate(pattern, 1);
				}
				wrongPinAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (vibrator != null) {
							vibrator.cancel();
						}
						resetPinEntry();

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				ToastUtils.shortToast("No. of attempts exceeded");
				return;

			}
			// check if the pin entered by the user is correct.

			if (AppController.getInstance().verifyPin(pin)) {

				Logger.d(LOG_TAG, "pin matched");

				// The wrong-attempt count is cleared before approveWithMedium, so it is reset even
				// when that call handles the approval.
				BruteForceManager.getInstance().resetData();
				if(approveWithMedium("PIN")) return;
				if (isMacLockApproval) {
					handleMacLockResult("ACCEPTED");
					return;
				}
				Logger.d(LOG_TAG, "User approved in app Approval, setting result to true");
				PinAuthOrPayment.this.setResult(Activity.RESULT_OK, PinAuthOrPayment.this.getIntent());
				PinAuthOrPayment.this.finish();
				return;
			}//endif

			else {

				// if the pin entered doesn't match, increase the count of no. of wrong entries.
				Logger.d(LOG_TAG, "pin mismatch");
				// An empty PIN is not counted as a wrong attempt, but it still gets the attempts
				// refresh and the incorrect-PIN toast below.
				if (pin.length() > 0) {

					// Returns true when this wrong attempt has just locked PIN auth.
					boolean isLocked = BruteForceManager.getInstance().onWrongPinEntered(merchantId, PinAuthOrPayment.this);

					if (isLocked) {

						// Locking PIN auth also turns on the TOTP protection setting in
						// SettingsPrefs.
						SettingsPrefs.getInstance().enableTotpProtection(AppController.getInstance().getApplicationContext());

						Logger.d(LOG_TAG, "showDialogWhenAttemptsExceeded");

						final String unlockTime = BruteForceManager.getInstance().getPinAuthUnlockTimeAsDisplayString();

						String title = getString(R.string.title_max_no_of_attempts);
						boolean isEnrolled = FingerprintHelper.isFIngerPrintEnrolled(PinAuthOrPayment.this);

						String msg = String.format(getString(isEnrolled ? R.string.pin_auth_locked_use_biometric : R.string.pin_auth_locked_no_biometric), unlockTime);

						// With a fingerprint enrolled the dialog offers two buttons. Without one
						// it shows only Ok. A true result re-applies the locked UI. A false result
						// rejects: in-app approval saves a REJECTED transaction and backs out
						// cancelled, otherwise ApprovalFlowManager handles the rejection.
						String positiveButtonText = isEnrolled ? getString(R.string.no_string) : "Ok";
						String negativeButtonText = isEnrolled ? getString(R.string.use_fingerprint) : "";

						AlertDialogs.showAlert(title, msg, PinAuthOrPayment.this, false, positiveButtonText, negativeButtonText, new AlertDialogs.AlertDismissCallback() {
							@Override
							public void alertDismissListener(boolean callBackResult) {

								Logger.d(LOG_TAG, "showDialogWhenAttemptsExceeded result : " + callBackResult);

								if (callBackResult) {

									applyLockedState();

								} else {

									if (getIntent().getBooleanExtra("isInAppApproval", false)) {
										// Update result code & approvalstatus to reject
										TransactionHistoryManager.INSTANCE.saveTxn(approvalPushData, null, null,
												TransactionStatus.REJECTED, true);
										PinAuthOrPayment.this.setResult(Activity.RESULT_CANCELED, getIntent());
										PinAuthOrPayment.this.onBackPressed();
									} else {
										ApprovalFlowManager.getInstance().handleUserRejected(PinAuthOrPayment.this, false, getIntent(), approvalHandler);
									}
								}
							}
						});
					} else {

						dashCharacterLayout.startAnimation(wrongPinAnimation);
						long[] pattern = {0, 1000, 1000};

						if (vibrator.hasVibrator()) {
							vibrator.vibrate(pattern, 1);
						}

						wrongPinAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								if (vibrator != null) {
									vibrator.cancel();
								}

								resetPinEntry();
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
					}

				}

				// Runs after every mismatch, including one that locks, so the count shown matches
				// BruteForceManager's.
				updateAttemptsLeft();

				ToastUtils.shortToast(getResources().getString(R.string.incorrect_pin));

			}//end else

		}//end onClick

	}; //end approveClickListener

	/**
	 * Reports the user's answer to a mac lock request and sets the activity result.
	 */
	private void handleMacLockResult(String userAction) {
		Logger.d(LOG_TAG, "isForMacLockApproval: " + isMacLockApproval);

		MacInfo macInfo = getIntent().getParcelableExtra(AppExtraKeys.ExtraKey.MAC_INFO.toString());

		HashMap<String, Object> logs = new HashMap<>();
		logs.put("event", "USER_ACTION");
		logs.put("paired_device_name", macInfo.getMacIdentifier());

		// Every call in this class passes "ACCEPTED". For "REJECTED", only the two named actions
		// log the rejection and set RESULT_CANCELED before finishing.
		if (userAction.equals("REJECTED")) {
			if (TextUtils.equals(getIntentAction(), "com.daab.secureid.notify_settings_update")
					|| TextUtils.equals(getIntentAction(), "com.daab.secureid.auth_for_account_setup")) {
				logs.put("command", "REJECTED");
				AppController.getInstance().sendLogsForElk(macInfo.getMacIdentifier(), logs, SendMode.DEBUG_MODE);
				Logger.d(LOG_TAG, "Result cancelled for settings update");
				setResult(Activity.RESULT_CANCELED, getIntent());
			}
			finish();
			return;
		}

		// Account-setup auth is logged as approved and gets RESULT_OK right away, with no network
		// call.
		if (TextUtils.equals(getIntentAction(), "com.daab.secureid.auth_for_account_setup")) {
			logs.put("command", "APPROVED");
			AppController.getInstance().sendLogsForElk(macInfo.getMacIdentifier(), logs, SendMode.DEBUG_MODE);
			setResult(Activity.RESULT_OK, getIntent());

		} else {
			// With at least one merchant and a connection, the check-connect API runs for the
			// first merchant. The return below leaves finishing to the callback. On success the
			// screen closes, with RESULT_OK only for notify_settings_update. On failure a toast
			// appears and the screen stays open.
			if (MerchantPrefs.getNumberOfMerchants() > 0 &&
					NetworkUtils.isConnected(PinAuthOrPayment.this)) {
				loadingIndicator.show();
				HomeActivity.callCheckConnectApi(getApplicationContext(),
						MerchantPrefs.getFirstMerchantId(),
						new ConnectionCallback() {
							@Override
							public void onResultCallback(boolean result, int code, String message, String response) {
								Logger.d(LOG_TAG, "isForMacLockApproval: " + isMacLockApproval + " callCheckConnectApi responce: " + result);
								PinAuthOrPayment.this.loadingIndicator.hide();
								if (result) {
									if (TextUtils.equals(PinAuthOrPayment.this.getIntentAction(), "com.daab.secureid.notify_settings_update")) {
										logs.put("command", "APPROVED");
										AppController.getInstance().sendLogsForElk(macInfo.getMacIdentifier(), logs, SendMode.DEBUG_MODE);
										PinAuthOrPayment.this.setResult(Activity.RESULT_OK, PinAuthOrPayment.this.getIntent());
									}
									PinAuthOrPayment.this.finish();
								} else {
									ToastUtils.shortToast(PinAuthOrPayment.this.getString(R.string.toast_something_wrong));
								}
							}
						});
				return;
			} else {
				Logger.d(LOG_TAG, "call api in pin auth for maclock");
				// Offline, or with no merchant, a reset-PIN settings update only shows a toast and
				// sets no result. Other settings updates get RESULT_OK, and the screen finishes in
				// every case.
				if (TextUtils.equals(getIntentAction(), "com.daab.secureid.notify_settings_update")) {
					if (getIntent().getBooleanExtra("isForResetPin", false)) {
						ToastUtils.shortToast("Please make sure internet is turned on");
					} else {
						setResult(Activity.RESULT_OK, getIntent());
					}
				}
			}
		}

		finish();
	}

	@Override
	protected final void onAuthenticationSucceeded() {
		if (fingerprintAuthActive) {

			ViewVisibility.show(
					findTextView(this, R.id.tv_verify_methods_finger_print),
					findImageView(this, R.id.img_fingerprint));

			showBiometricOnlyHint();
		} else {

			// biometric auth not active
			ViewVisibility.hide(
					findTextView(this, R.id.tv_verify_methods_finger_print),
					findImageView(this, R.id.img_fingerprint));
		}

	}

	@Override
	protected final boolean shouldShowUndoScreen() {
		return SettingsPrefs.getInstance().isUndoSettingEnabled(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	/**
	 * All ten keys share digitClickListener, which reads the digit from each key's label. The
	 * remove button gets backClickListener.
	 */
	private void bindDigitListeners() {
		this.number0.setOnClickListener(this.digitClickListener);
		this.number1.setOnClickListener(this.digitClickListener);
		this.number2.setOnClickListener(this.digitClickListener);
		this.number3.setOnClickListener(this.digitClickListener);
		this.number4.setOnClickListener(this.digitClickListener);
		this.number5.setOnClickListener(this.digitClickListener);
		this.number6.setOnClickListener(this.digitClickListener);
		this.number7.setOnClickListener(this.digitClickListener);
		this.number8.setOnClickListener(this.digitClickListener);
		this.number9.setOnClickListener(this.digitClickListener);
		this.backButtonLayout.setOnClickListener(this.backClickListener);
	}

	/**
	 * Reset pin view
	 */
	final void resetPinEntry() {
		pinBuilder = new StringBuilder();
		pinLength = 0;
		resetDashes();
		hidePinCircles();
		bindDigitListeners();
	}

	private void resetDashes() {
		dash1.setBackgroundResource(R.drawable.unselected_dash);
		dash2.setBackgroundResource(R.drawable.unselected_dash);
		dash3.setBackgroundResource(R.drawable.unselected_dash);
		dash4.setBackgroundResource(R.drawable.unselected_dash);
		dash5.setBackgroundResource(R.drawable.unselected_dash);
		dash6.setBackgroundResource(R.drawable.unselected_dash);
	}

	private void hidePinCircles() {
		this.pinCircle1.setVisibility(View.INVISIBLE);
		this.pinCircle2.setVisibility(View.INVISIBLE);
		this.pinCircle3.setVisibility(View.INVISIBLE);
		this.pinCircle4.setVisibility(View.INVISIBLE);
		this.pinCircle5.setVisibility(View.INVISIBLE);
		this.pinCircle6.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDestroy() {
		Logger.d(LOG_TAG, "on destroy called for request no: " + this.requestNo);
		ToastUtils.showDebugToast("on destroy called for request no: " + this.requestNo);
		isAuthenticating = false;
		mIsLaunchedForMacLockAction = false;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Logger.d(LOG_TAG, "onBackPressed()");
		Bundle params = new Bundle();
		params.putString("user_action", "action_backpress");
		params.putString("merchant_id", merchantId);
		params.putString("user_id", MerchantPrefs.getUserIdForOrg(merchantId));
		AnalyticsHelper.sendGAEvent("approval", params);
	}


}
