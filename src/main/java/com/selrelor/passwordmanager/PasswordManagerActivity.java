/*
 * Hosts the password manager screens in one fragment container. On first creation it adds the main
 * fragment built from the launching intent's action, extras and data. Activity results go either
 * to autofill dataset authentication or, except for password-auth results, to BackupController.
 * Back presses go through BackPressHandler or the fragments' OnBackPressedListener, and a back
 * press that comes after state was saved is deferred by one second. Static helpers start the
 * activity, build the autofill browsing intent, save otpauth accounts without opening it, and
 * forward editor launches to the main fragment.
 */
package com.selrelor.passwordmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.ActivityUtils;
import com.selrelor.app.AppUtils;
import com.selrelor.passwordmanager.autofill.AutofillAuthHelper;
import com.selrelor.passwordmanager.backup.BackupController;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.model.OtpAccount;
import com.selrelor.passwordmanager.notes.data.UserNote;
import com.selrelor.passwordmanager.pluginintegration.contracts.OnBackPressedListener;
import com.selrelor.passwordmanager.totp.OtpAccountSaver;

import java.util.List;

public class PasswordManagerActivity extends AppCompatActivity {

    public static final String INTENT_ACTION_BROWSE_CREDENTIALS_FOR_AUTOFILL = "intent.action.browse_creds_for_autofill";
    private static final String logTag = "pswd_mgr:  " + PasswordManagerActivity.class.getSimpleName();
    /**
     * Set in onSaveInstanceState and cleared in onPause and scheduleBackPress; while true,
     * onBackClicked defers the default back action rather than running it at once.
     */
    private boolean stateSaved = false;
    /**
     * Credential picked for autofill, handed to AutofillAuthHelper once authentication succeeds;
     * it survives recreation through the saved-state bundle.
     */
    public String credentialSelectedForAutofill = "";

    /**
     * Holds the delayed back press posted by scheduleBackPress so it can be cancelled later.
     */
    private Handler backDelayHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d(logTag, "onCreate state: " + savedInstanceState);
        setContentView(R.layout.activity_password_manager);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("bundle_key_selected_cred_for_autofill")) {
                credentialSelectedForAutofill = savedInstanceState.getString("bundle_key_selected_cred_for_autofill");
            }
        }

        // The main fragment is added only when none is attached, so a recreated activity keeps its
        // restored fragments instead of adding a second main fragment.
        if (getSupportFragmentManager().getFragments().isEmpty()) {
            PasswordManagerMainFragment fragment = PasswordManagerMainFragment.getFragment(getIntent().getAction(), getIntent().getExtras(), getIntent().getData());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, fragment, PasswordManagerMainFragment.MAIN_FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(logTag, "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data);

        // Result of the user authentication for an autofill dataset
        if (requestCode == 5116) {
            // Below API 26 or on any non-OK result, the result code is returned to the caller with
            // no data and the activity finishes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && resultCode == Activity.RESULT_OK) {
                AutofillAuthHelper.handleAuthenticationSuccessForDataSet(this, credentialSelectedForAutofill);
            } else {
                setResult(resultCode, null);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);

            // Results with RC_COMMON_PSWD_MGR stop at the super call; every other code, secure
            // notes included, is also given to BackupController.
            if (!PasswordAuthManager.getInstance().isForPasswordAuthentication(requestCode)) {
                BackupController.getInstance().onActivityResult(this, resultCode, data);
            }
        }
    }

    @Override
    public void onPause() {
        Logger.d(logTag, "onPause");
        stateSaved = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.d(logTag, "onStop");
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        Logger.d(logTag, "onBackPressed");
        // The inherited back action runs only when BackPressHandler reports the press as not
        // consumed.
        if(!BackPressHandler.handleBackPress(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.d(logTag, "onSaveInstanceState");
        stateSaved = true;

        if (!TextUtils.isEmpty(credentialSelectedForAutofill)) {
            outState.putString("bundle_key_selected_cred_for_autofill", credentialSelectedForAutofill);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Returns true when the request was handled. With no data it just starts the activity. With an
     * otpauth URI and silentlyAddAuthenticatorApps set, it saves the account and shows the added
     * entry or a failure toast, without starting the activity. Any other data returns false and
     * starts nothing.
     */
    public static boolean launchPasswordManager(final Activity activity, Intent data, boolean silentlyAddAuthenticatorApps) {
        Intent intent = new Intent(activity, PasswordManagerActivity.class);
        if (data == null) {
            activity.startActivity(intent);
            return true;
        }

        if (data.getData() != null) {
            final Uri uri = data.getData();
            if (silentlyAddAuthenticatorApps && TextUtils.equals(uri.getScheme(), "otpauth")) {
                OtpAccountSaver.saveOtpAccount(uri.toString(), new OtpAccountSaver.SaveCallback() {
                    @Override
                    public void onSuccess(final OtpAccount account) {
                        PasswordManagerCore.getInstance().getTotpMgr().showTOTPAdded(account);
                    }

                    @Override
                    public void onFailure(Exception ex) {
                        Toast.makeText(activity, "Failed to add authenticator app", Toast.LENGTH_SHORT).show();
                    }
                });
                return true;
            }
        }
        return false;
    }

    public static Intent getIntentForAutofillBrowsing(final Context context, String requestingAppOrWebUrl) {
        Intent intent = new Intent(context, PasswordManagerActivity.class);
        intent.setAction(INTENT_ACTION_BROWSE_CREDENTIALS_FOR_AUTOFILL);
        // The requesting app or web URL extra is attached only when it is non-empty.
        if (!TextUtils.isEmpty(requestingAppOrWebUrl)) {
            intent.putExtra("intent.data.CCD.req_app_web_url", requestingAppOrWebUrl);
        }
        return intent;
    }

    public static void launchToAddNewCredential(final AppDetailsEntity appInfo, final Activity activity) {
        PasswordManagerMainFragment.launchAddNewCredential(appInfo, activity);
    }


    public static void launchEditor(UserNote note, Activity activity) {
        PasswordManagerMainFragment.launchSecureNoteEditor(note, activity);
    }

    /**
     * When orFragmentLevelBackPress is true, any pending delayed back is cancelled and
     * OnBackPressedListener fragments are asked in order; the first returning true consumes the
     * press. If none consumes it, or the flag is false, the inherited back action runs.
     */
    public void onBackClicked(boolean orFragmentLevelBackPress) {
        AppUtils.hideKeyboard(this);

        boolean callSuperBackPress = false;
        if (orFragmentLevelBackPress) {
            scheduleBackPress(false);
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments.isEmpty()) {
                super.onBackPressed();
                return;
            }
            for (Fragment fragment : fragments) {
                if (fragment instanceof OnBackPressedListener) {
                    callSuperBackPress = ((OnBackPressedListener) fragment).onBackPressed();
                    if (callSuperBackPress) {
                        break;
                    }
                }
            }
        }

        if (!callSuperBackPress) {
            // stateSaved can still be true here only when orFragmentLevelBackPress is false,
            // because scheduleBackPress(false) above clears it.
            if (stateSaved) {
                scheduleBackPress(true);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes any pending delayed back press so it cannot fire after destruction.
        scheduleBackPress(false);
        super.onDestroy();
    }

    /**
     * With true, it cancels earlier posts and then posts the inherited back action to run after
     * 1000 ms. With false, it only removes pending callbacks. Both paths clear stateSaved.
     */
    private void scheduleBackPress(final boolean backPressScheduled) {
        stateSaved = false;
        if (backPressScheduled) {
            scheduleBackPress(false);
            backDelayHandler = new Handler();
            backDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skipped when ActivityUtils reports the callback expired for this activity.
                    if (!ActivityUtils.isCallbackExpired(PasswordManagerActivity.this)) {
                        // Calls the inherited back action directly, bypassing this class's
                        // onBackPressed and BackPressHandler.
                        PasswordManagerActivity.super.onBackPressed();
                    }
                }
            }, 1000);
        } else {
            if (backDelayHandler != null) {
                backDelayHandler.removeCallbacksAndMessages(null);
            }
        }
    }
}
