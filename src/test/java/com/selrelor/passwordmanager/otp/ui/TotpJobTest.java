/*
 * Exercises the TOTP tab of PasswordManagerActivity with a test server running for each test. It
 * covers adding accounts by QR scan and by the manual entry sheet, showing and copying the live
 * code, refusing duplicates and bad secrets, locking codes behind the PIN, and editing and
 * deleting an account. Helpers switch the ViewPager2 to the tab, run the scanner activity and hand
 * its result back to the activity, and count accounts from the DAO's LiveData. Counts are compared
 * with a value read at the start of each test, so accounts already stored do not upset the checks.
 */
package com.selrelor.passwordmanager.otp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.daab.secureid.server.SecureIdServer;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.PasswordManagerTestHelper;
import com.daab.secureid.test.ScreensTestHelper;
import com.selrelor.giqrscanner.camera.CameraDevice;
import com.selrelor.passwordmanager.PasswordManagerActivity;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.databinding.AddOtpManuallySheetBinding;
import com.selrelor.passwordmanager.databinding.EditOtpAccountDetailsBinding;
import com.selrelor.passwordmanager.databinding.SelectedOtpDetailsBinding;
import com.selrelor.passwordmanager.model.OtpGenerator;
import com.selrelor.passwordmanager.otp.model.TotpDaoProvider;
import com.selrelor.secureid.secureid.QrScannerActivity;

/** Password manager: the TOTP tab of the password manager. */
@RunWith(AppTestRunner.class)
public class TotpJobTest {
    /**
     * No algorithm, digits or period is given, so the defaults apply and a 6-digit code is
     * expected. The first test scans this same URL twice to trigger the duplicate refusal.
     */
    private static final String URL = "otpauth://totp/Example:alice@example.com?secret=JBFHX9CSUMMI2IFV&issuer=Example";
    private SecureIdServer server;

    @Before
    public void setUp() throws Exception {
        // Started before every test and stopped in tearDown.
        server = PasswordManagerTestHelper.startServer();
    }

    @After
    public void tearDown() {
        PasswordManagerTestHelper.stopServer(server);
    }

    private static int accountCount() {
        // Reads the current value held by the DAO's LiveData.
        return TotpDaoProvider.getInstance().getTotpDao().getAllAccountsLiveData().getValue().size();
    }

    /**
     * The first idle lets the pager attach its fragments. setCurrentItem(1, false) switches
     * without animation, and the second idle creates the tab.
     */
    public static TotpFragment openTotpTab(PasswordManagerActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager2) activity.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // ViewPager2's FragmentStateAdapter tags its fragments "f" plus the item id, so "f1" is
        // position 1. It lives in the child fragment manager of the first top-level fragment.
        return (TotpFragment) activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("f1");
    }

    /** The user points the camera (stand-in) at the QR; Android hands the scanner's result back. */
    private static void scan(PasswordManagerActivity activity, String qr) {
        // The add control starts the scanner for a result; the assertion checks it is
        // QrScannerActivity.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QrScannerActivity.class.getName(), started.intent.getComponent().getClassName());
        // Camera permission is granted before setup so that the scanner can open its camera.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ActivityController<QrScannerActivity> scanner = Robolectric.buildActivity(QrScannerActivity.class, started.intent).setup();
        // Shows the QR text to the camera, waits until the scanner finishes, then delivers its
        // result code and intent to the activity as Android would.
        CameraDevice.showQr(qr);
        PasswordManagerTestHelper.idleUntil(() -> scanner.get().isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addByQrShowsLiveCodeCopiesItAndRefusesDuplicate() throws Exception {
        PasswordManagerActivity activity = Robolectric.buildActivity(PasswordManagerActivity.class).setup().get();
        // With no accounts, the empty-state container is the add control; otherwise the plus icon
        // is.
        TotpFragment fragment = openTotpTab(activity);
        int before = accountCount();
        View noAccounts = activity.findViewById(R.id.totp_no_accounts_container);
        SelectedOtpDetailsBinding selected = fragment.binding.totpMainWithBlurContainer.selectedOtpDetailsContainer;
        (noAccounts.isShown() ? noAccounts : selected.ivTotpDetailsViewPlusIcon).performClick();
        scan(activity, URL);
        assertEquals(before + 1, accountCount());

        // the selected account's live code is on screen (the first stored account is selected)
        OtpGenerator generator = new OtpGenerator(TotpDaoProvider.getInstance().getTotpDao().getAllAccountsLiveData().getValue().get(0).getInitUrl());
        generator.updateOTP();
        String code = generator.getCurrentOTP();
        assertEquals(6, code.length());
        assertEquals(code, ((TextView) selected.tvTotpDetailsViewCodeFirst).getText().toString().replace(" ", ""));

        // copy: on the clipboard, cleared when the clear-clipboard alarm fires (setting on by default)
        selected.ivTotpDetailsViewCopy.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Sends the PendingIntent of the next scheduled alarm directly, as if the alarm had fired.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(android.text.TextUtils.isEmpty(clipboard.getPrimaryClip().getItemAt(0).getText()));

        // the same otpauth URL again is refused with the app's message
        selected.ivTotpDetailsViewPlusIcon.performClick();
        // A second scan of the same URL leaves the count unchanged and shows the duplicate toast.
        scan(activity, URL);
        assertEquals(before + 1, accountCount());
        assertEquals("Example with alice@example.com account already exists", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void totpTabLockedUntilPinWhenAskEveryTime() {
        PasswordManagerActivity activity = Robolectric.buildActivity(PasswordManagerActivity.class).setup().get();
        TotpFragment fragment = openTotpTab(activity);
        View noAccounts = activity.findViewById(R.id.totp_no_accounts_container);
        SelectedOtpDetailsBinding selected = fragment.binding.totpMainWithBlurContainer.selectedOtpDetailsContainer;
        (noAccounts.isShown() ? noAccounts : selected.ivTotpDetailsViewPlusIcon).performClick();
        // An account is added first so that the locked screen has a code to hide. The activity is
        // then finished before protection is switched on.
        scan(activity, "otpauth://totp/Locked:bob?secret=GEZDGNBVGY3TQOJQ&issuer=Locked");
        activity.finish();

        com.selrelor.secureid.settings.SettingsPrefs.getInstance().enableTotpProtection(activity);
        PasswordManagerActivity locked = Robolectric.buildActivity(PasswordManagerActivity.class).setup().get();
        TotpFragment lockedFragment = openTotpTab(locked);
        SelectedOtpDetailsBinding lockedSelected = lockedFragment.binding.totpMainWithBlurContainer.selectedOtpDetailsContainer;
        // While locked, the code reads as zeros and the blur view covers it.
        assertEquals("000000", ((TextView) lockedSelected.tvTotpDetailsViewCodeFirst).getText().toString().replace(" ", ""));
        assertTrue(lockedSelected.totpBlurView.isShown());

        // Tapping the blur starts the PIN activity for a result. Answering RESULT_OK unlocks, and
        // the zeros are replaced by the real code.
        lockedSelected.totpBlurView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pin = shadowOf(locked).getNextStartedActivityForResult();
        shadowOf(locked).receiveResult(pin.intent, android.app.Activity.RESULT_OK, new android.content.Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!((TextView) lockedSelected.tvTotpDetailsViewCodeFirst).getText().toString().startsWith("000"));
    }

    /**
     * Taps through ScreensTestHelper.
     */
    private static void click(View view) {
        ScreensTestHelper.tap(view);
    }

    /** The add button, then "enter the secret key" on the scanner screen: the manual entry sheet. */
    private static AddOtpManuallySheetBinding openManualSheet(PasswordManagerActivity activity, SelectedOtpDetailsBinding selected) {
        View noAccounts = activity.findViewById(R.id.totp_no_accounts_container);
        click(noAccounts.isShown() ? noAccounts : selected.ivTotpDetailsViewPlusIcon);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        QrScannerActivity scanner = Robolectric.buildActivity(QrScannerActivity.class, started.intent).setup().get();
        // Pressing the enter-secret text makes the scanner return a result. Once that result is
        // delivered, the activity shows the manual entry sheet.
        ScreensTestHelper.press(scanner.findViewById(R.id.tv_enter_totp_secret_key));
        shadowOf(activity).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet's binding is found from one of its views.
        return DataBindingUtil.findBinding(activity.findViewById(R.id.manual_otp_entry_content));
    }

    @Test
    public void addManuallyNeedsSecretAndAppNameThenEditNameAndDelete() {
        ScreensTestHelper.phone();
        PasswordManagerActivity activity = Robolectric.buildActivity(PasswordManagerActivity.class).setup().get();
        TotpFragment fragment = openTotpTab(activity);
        int before = accountCount();
        SelectedOtpDetailsBinding selected = fragment.binding.totpMainWithBlurContainer.selectedOtpDetailsContainer;
        AddOtpManuallySheetBinding manual = openManualSheet(activity, selected);
        assertEquals(activity.getString(R.string.text_add), manual.tvAddManually.getText().toString());
        manual.etAccountNameManual.setText("carol");
        manual.etSecretKeyManual.setText("GEZDGNBVGY3TQOJQ");
        // Account name and secret are filled but the app name is empty, so saving shows a toast
        // and stores nothing.
        click(manual.tvAddManually);
        assertEquals("Please enter App Name", ShadowToast.getTextOfLatestToast());
        assertEquals(before, accountCount());
        manual.etAppNameManual.setText("Manual");
        click(manual.tvAddManually);
        // Saving completes later, so the test waits until the count grows by one.
        PasswordManagerTestHelper.idleUntil(() -> accountCount() == before + 1);
        // The new account becomes the selected one, with its issuer and the formatted token title
        // on screen.
        assertEquals("Manual", ((TextView) selected.tvSelectedTotpAccountIssuer).getText().toString());
        assertEquals(activity.getString(R.string.totp_code_title_format, "Manual"), selected.tvSelectedTotpAccountTokenTitle.getText().toString());

        // edit the name: the header opens the edit sheet
        click(selected.totpSelectedAccountDetailsHeader);
        // The sheet's binding is found from its heading view.
        EditOtpAccountDetailsBinding edit = DataBindingUtil.findBinding(activity.findViewById(R.id.tv_account_details_heading));
        edit.etUserDetails.setText("carol at work");
        click(edit.tvTotpSave);
        assertTrue(TotpDaoProvider.getInstance().getTotpDao().getAllAccountsLiveData().getValue().stream()
                .anyMatch(a -> "carol at work".equals(a.getAccountDisplayName())));

        // delete, after confirming
        click(selected.totpSelectedAccountDetailsHeader);
        // Delete asks for confirmation. The dialog's positive button removes the account and
        // brings the count back to its starting value.
        click(edit.tvTotpDelete);
        click(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertEquals(before, accountCount());
    }

    @Test
    public void addManuallyWithASecretThatIsNotBase32ShowsTheErrorAndKeepsTheSheet() {
        ScreensTestHelper.phone();
        PasswordManagerActivity activity = Robolectric.buildActivity(PasswordManagerActivity.class).setup().get();
        TotpFragment fragment = openTotpTab(activity);
        int before = accountCount();
        AddOtpManuallySheetBinding manual = openManualSheet(activity, fragment.binding.totpMainWithBlurContainer.selectedOtpDetailsContainer);
        manual.etAppNameManual.setText("Manual");
        manual.etAccountNameManual.setText("dave");
        // 1 and 8 are not in the base32 alphabet (A–Z, 2–7), so the secret cannot be decoded.
        manual.etSecretKeyManual.setText("18181818");
        click(manual.tvAddManually);
        assertEquals("Unable to save account", ShadowToast.getTextOfLatestToast());
        // The sheet stays expanded, so the user can correct the entry.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(manual.getRoot()).getState());
        assertEquals(before, accountCount());

        manual.etSecretKeyManual.setText("GEZDGNBVGY3TQOJQ"); // corrected, it is saved
        click(manual.tvAddManually);
        PasswordManagerTestHelper.idleUntil(() -> accountCount() == before + 1);
        // The app name becomes the issuer and the account name becomes the account id.
        assertTrue(TotpDaoProvider.getInstance().getTotpDao().getAllAccountsLiveData().getValue().stream()
                .anyMatch(account -> "Manual".equals(account.getIssuerName()) && "dave".equals(account.getAccountId())));
    }
}
