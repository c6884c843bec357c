package com.selrelor.secureid.secureid.accountsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.daab.secureid.R;
import com.daab.secureid.server.SecureIdServer;
import com.daab.secureid.test.AccountTestHelper;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.ScreensTestHelper;
import com.daab.secureid.test.SetupTestHelper;
import com.github.windsekirun.rxsociallogin.RxSocialLogin;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.DeviceSetupInfo;
import com.selrelor.secureid.app.EnterPinActivity;
import com.selrelor.secureid.secureid.HomeActivity;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.secureid.secureid.QrScannerActivity;
import com.selrelor.giqrscanner.camera.CameraDevice;
import com.selrelor.sync.util.TextCipher;

import in.aabhasjindal.otptextview.OtpTextView;

/** Setup by e-mail, invite code, Google and Facebook, re-setup modes and a scanned QR, against the server replacement. */
@RunWith(AppTestRunner.class)
public class AccountSetupWaysTest {
    private SecureIdServer server;

    @Before
    public void setUp() throws Exception {
        server = SetupTestHelper.server();
        ScreensTestHelper.newDevice();
        AppController.getInstance().removePin();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the looper and real time until the activity starts the given one; that intent, or null. */
    private static Intent waitForStarted(Activity activity, Class<?> target) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) return next;
            Thread.sleep(50);
        }
        return null;
    }

    private static void waitForToast(String text) throws InterruptedException {
        for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static DeviceSetupInfo details(Intent setPin) {
        return setPin.getParcelableExtra(AccountSetupController.INTENT_KEY_ACCOUNT_SETUP_DETAILS);
    }

    private static AccountSetupActivity start(Intent intent) {
        AccountSetupActivity activity = Robolectric.buildActivity(AccountSetupActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Fills the mail/mobile page (from page 0) and continues, then enters the code the server sent. */
    private void setUpByMailOrMobile(AccountSetupActivity activity, String mail, String number) throws Exception {
        activity.findViewById(R.id.btn_setup_mail_mobile).performClick();
        idle();
        ((TextView) activity.findViewById(R.id.et_mail_id)).setText(mail);
        ((TextView) activity.findViewById(R.id.et_country_code)).setText("+44");
        ((TextView) activity.findViewById(R.id.et_mobile_no)).setText(number);
        activity.findViewById(R.id.btn_setup_continue).performClick();
        for (int i = 0; i < 200 && activity.viewPager.getCurrentItem() != 2; i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        String answer = SetupTestHelper.local(server, "otp?user=" + (mail.isEmpty() ? number : mail), null);
        ((OtpTextView) activity.findViewById(R.id.otp_view)).setOTP(new JSONObject(answer).getString("otp"));
    }

    @Test
    public void eMailWithOneTimeCodeSetsUpTheAccount() throws Exception {
        AccountSetupActivity activity = start(new Intent());
        setUpByMailOrMobile(activity, "ann@example.org", "");
        Intent setPin = waitForStarted(activity, EnterPinActivity.class);
        assertNotNull(setPin);
        shadowOf(activity).receiveResult(setPin, Activity.RESULT_OK, setPin);
        assertNotNull(waitForStarted(activity, HomeActivity.class));
        assertEquals("ann@example.org", MerchantPrefs.getEmailForOrg(MerchantPrefs.getMerchantIdList().get(0)));
    }

    private void openInviteCodePage(AccountSetupActivity activity) {
        activity.findViewById(R.id.btn_setup_invite_code).performClick();
        idle();
        activity.findViewById(R.id.btn_have_invite_code).performClick();
        idle();
    }

    @Test
    public void inviteCodeIsVerifiedWithItsOrganisationAndAnUnknownOneRefused() throws Exception {
        String code = new JSONObject(SetupTestHelper.local(server, "merchants", null)).getJSONArray("merchants")
                .getJSONObject(0).getString("invite_code");
        AccountSetupActivity activity = start(new Intent());
        openInviteCodePage(activity);
        EditText codeView = activity.findViewById(R.id.et_invite_code);
        codeView.setText("99912345");
        activity.findViewById(R.id.btn_verify_invite_code).performClick();
        waitForToast(activity.getString(R.string.text_invalid_invite_code));
        codeView.setText(code);
        activity.findViewById(R.id.btn_verify_invite_code).performClick();
        Intent setPin = waitForStarted(activity, EnterPinActivity.class);
        assertNotNull(setPin);
        assertTrue(details(setPin).mMerchantDetailsInfo.isSetupThroughInviteCode());
    }

    @Test
    public void forgotPinResetupSetsANewPinAlthoughOneExists() throws Exception {
        // an account on the device whose PIN is forgotten
        String merchantId = AccountTestHelper.setUp("7700900777", "135790");

        Bundle bundle = new Bundle();
        bundle.putString(AccountSetupActivity.KEY_SELECTED_MERCHANT_FOR_RESETUP, merchantId);
        AccountSetupActivity activity = start(new Intent(AccountSetupActivity.ACTION_RESETUP).putExtras(bundle));
        setUpByMailOrMobile(activity, "", "7700900777");
        Intent setPin = waitForStarted(activity, EnterPinActivity.class);
        assertNotNull(setPin);
        assertTrue(setPin.getBooleanExtra("isForForgotPin", false));
    }

    /** A text of the latest dialog (the app's alerts are androidx dialogs). */
    private static String dialogText(int id) {
        return ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void sslErrorAndBruteForceResetupsShowTheirAlerts() throws Exception {
        String merchantId = AccountTestHelper.setUp("7700900888", AccountTestHelper.PIN);
        Bundle bundle = new Bundle();
        bundle.putString(AccountSetupActivity.KEY_SELECTED_MERCHANT_FOR_RESETUP, merchantId);
        bundle.putInt(AccountSetupActivity.KEY_SSL_ERROR_CODE, AccountSetupController.SSL_ERROR_CLIENT_CERTIFICATE_EXPIRED);
        AccountSetupActivity ssl = start(new Intent().putExtras(bundle));
        assertTrue(dialogText(android.R.id.message).contains("Local Merchant")); // the account's organisation
        assertTrue(ssl.presenter.isAccountResetup);

        bundle.remove(AccountSetupActivity.KEY_SSL_ERROR_CODE);
        AccountSetupActivity bruteForce = start(new Intent("sid.intent.action.resetup_on_bruteforce").putExtras(bundle));
        assertEquals(bruteForce.getString(R.string.brute_force_account_resetup_title), dialogText(androidx.appcompat.R.id.alertTitle));
        assertTrue(bruteForce.presenter.isForgotPinFlow);
    }

    @Test
    public void scannedMemberQrOpensTheMailPageWithTheMembersNumberOrTheInvitePage() throws Exception {
        // a member the organisation knows; its QR names the member (id_user) and the organisation's server
        AccountSetupActivity first = start(new Intent());
        first.findViewById(R.id.btn_setup_mail_mobile).performClick();
        idle();
        ((TextView) first.findViewById(R.id.et_mobile_no)).setText("+447700900999");
        first.findViewById(R.id.btn_setup_continue).performClick();
        for (int i = 0; i < 200 && first.viewPager.getCurrentItem() != 2; i++) {
            idle();
            Thread.sleep(50);
        }
        String userId = new JSONObject(SetupTestHelper.local(server, "otp?user=7700900999", null)).getString("user_id");

        shadowOf(AppController.getInstance()).grantPermissions(android.Manifest.permission.CAMERA);
        first.viewPager.setCurrentItem(0);
        idle();
        first.findViewById(R.id.btn_setup_scan_qr).performClick();
        Intent scan = shadowOf(first).getNextStartedActivityForResult().intent;
        QrScannerActivity scanner = Robolectric.buildActivity(QrScannerActivity.class, scan).setup().get();
        CameraDevice.showQr(TextCipher.encryptText(new JSONObject().put("SERVER_BASE_URL", "http://127.0.0.1")
                .put("SERVER_PORT_HTTP", String.valueOf(java.net.URI.create(server.baseUrl()).getPort()))
                .put("APPEND_URL", "/sid-server-1.1/").put("id_user", userId).toString()));
        Intent setup = waitForStarted(scanner, AccountSetupActivity.class);
        assertNotNull(setup);
        AccountSetupActivity activity = start(setup);
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals("7700900999", ((TextView) activity.findViewById(R.id.et_mobile_no)).getText().toString());

        setup.putExtra("force_invite_code_activation", true);
        activity = start(setup);
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertEquals("7700900999", ((TextView) activity.findViewById(R.id.et_invite_code)).getText().toString());
    }

    @Test
    public void googleSignInWithATokenTheServerKnowsLeadsToThePin() throws Exception {
        SetupTestHelper.local(server, "social-tokens", "{\"token\":\"google-id-token\",\"email\":\"gina@example.org\"}");
        AccountSetupActivity activity = start(new Intent());
        activity.findViewById(R.id.btn_setup_google).performClick();
        // Google's sign-in screen answers with the picked account and its ID token
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "g-1").put("tokenId", "google-id-token")
                .put("email", "gina@example.org").put("expirationTime", Long.MAX_VALUE / 1000).put("obfuscatedIdentifier", "g-1")
                .put("grantedScopes", new org.json.JSONArray()).toString());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        Intent setPin = waitForStarted(activity, EnterPinActivity.class);
        assertNotNull(setPin);
        assertEquals("gina@example.org", details(setPin).mMerchantDetailsInfo.getmMailId());
    }

    @Test
    public void facebookSignInWithATokenTheServerKnowsLeadsToThePin() throws Exception {
        SetupTestHelper.local(server, "social-tokens", "{\"token\":\"fb-access-token\",\"email\":\"fred@example.org\"}");
        AccountSetupActivity activity = start(new Intent());
        // Facebook's login screen answers the app's request (the stand-in reads platform, token and e-mail)
        Intent answer = new Intent().putExtra(RxSocialLogin.EXTRA_PLATFORM, "FACEBOOK")
                .putExtra(RxSocialLogin.EXTRA_ACCESS_TOKEN, "{\"token\":\"fb-access-token\"}")
                .putExtra(RxSocialLogin.EXTRA_EMAIL, "fred@example.org");
        activity.onActivityResult(64206, Activity.RESULT_OK, answer);
        Intent setPin = waitForStarted(activity, EnterPinActivity.class);
        assertNotNull(setPin);
        assertEquals("fred@example.org", details(setPin).mMerchantDetailsInfo.getmMailId());
    }

    @Test
    public void aNumberThatIsNoNumberGetsTheServersRefusal() throws Exception {
        AccountSetupActivity activity = start(new Intent());
        activity.findViewById(R.id.btn_setup_mail_mobile).performClick();
        idle();
        ((TextView) activity.findViewById(R.id.et_country_code)).setText("+44");
        ((TextView) activity.findViewById(R.id.et_mobile_no)).setText("call me");
        activity.findViewById(R.id.btn_setup_continue).performClick();
        waitForToast("Mobile number or e-mail is required");
        assertEquals(1, activity.viewPager.getCurrentItem());
    }
}
