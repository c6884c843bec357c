/*
 * Drives the browser plugin integration end to end over a push test server. Pairing happens by
 * scanning a QR that holds the browser's details. Plugin messages are then delivered: credentials,
 * auth requests, website checks, TOTP code requests, dismiss and revoke. The FCM messages the app
 * sends back are checked through the server's /local/fcm-sent log. Before each test the stores are
 * reset, the push helper started, an account set up with the PIN, and the app given its own FCM
 * token. Helpers note the log length before an action and wait until it reaches an expected count,
 * so each answer is read by its index.
 */
package com.selrelor.passwordmanager.pluginintegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.daab.secureid.test.AccountTestHelper;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.PasswordManagerTestHelper;
import com.daab.secureid.test.PushTestHelper;
import com.daab.secureid.test.StartTestHelper;
import com.selrelor.giqrscanner.camera.CameraDevice;
import com.selrelor.passwordmanager.PasswordManagerActivity;
import com.selrelor.passwordmanager.PasswordManagerJobsTest;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.databinding.CredentialGridItemBinding;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.pluginintegration.handlers.SessionTokenHelper;
import com.selrelor.passwordmanager.totp.OtpAccountSaver;
import com.selrelor.passwordmanager.pluginintegration.paireddevices.PairedDevicesListActivity;
import com.selrelor.secureid.secureid.QrScannerActivity;
import com.selrelor.secureid.secureid.PinScreenLauncherActivity;
import com.selrelor.secureid.secureid.PinAuthOrPayment;
import com.selrelor.secureid.app.pushnotifications.NotificationIntentHandlerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Password manager: the browser plugin pairs by QR, talks over FCM, and is revoked. */
@RunWith(AppTestRunner.class)
public class BrowserPluginJobTest {
    /**
     * The browser's FCM token. It goes into the pairing QR and every plugin message, and the app
     * must address its replies to it.
     */
    private static final String BROWSER = "browser-token-1";
    private PushTestHelper push;

    @Before
    public void setUp() throws Exception {
        // The app's FCM token is delivered before any pairing, since pairing sends that token to
        // the browser.
        PasswordManagerTestHelper.freshStores();
        push = new PushTestHelper().start();
        AccountTestHelper.setUp("9876543210", PushTestHelper.PIN);
        StartTestHelper.deliverFcmToken("phone-token");
    }

    private JSONArray sent() throws Exception {
        // The server's log of every FCM message the app has sent, in order.
        return push.get("/local/fcm-sent").getJSONArray("messages");
    }

    /** The last FCM message the app sent to the browser's token, waiting for it to arrive at the server. */
    private JSONObject lastSentTo(String token, int count) throws Exception {
        // The lambda cannot throw a checked exception, so failures are rethrown as AssertionError.
        PushTestHelper.waitFor(() -> {
            try {
                return sent().length() >= count;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // count is the total expected log length, so the newest message sits at count - 1; with
        // before = 3 and count = 4 it reads index 3. The recipient is asserted before the data
        // payload is returned.
        JSONObject message = sent().getJSONObject(count - 1);
        assertEquals(token, message.getString("to"));
        return message.getJSONObject("data");
    }

    private void pair() throws Exception {
        int before = sent().length();
        // the user scans the plugin's QR with the app's scanner
        ActivityController<QrScannerActivity> scanner = Robolectric.buildActivity(QrScannerActivity.class);
        // Permission is granted before setup so that the scanner opens the camera.
        shadowOf(scanner.get().getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        scanner.setup();
        CameraDevice.showQr(new JSONObject().put("browser_fcm_token", BROWSER).put("browser_version", "120")
                .put("operating_system", "Linux").put("browser_name", "Chrome").toString());
        // Pairing is complete once the DAO has a device for the token and one more message has
        // reached the server.
        PushTestHelper.waitFor(() -> PasswordManagerCore.getInstance().getPairedDevicesDao().getPairedDeviceFromToken(BROWSER) != null);
        lastSentTo(BROWSER, before + 1); // the app's FCM token has reached the browser
    }

    /**
     * The base payload every plugin message carries: its type, its origin and the sender's token.
     * Callers add the type-specific fields.
     */
    private static JSONObject fromPlugin(String type) throws Exception {
        return new JSONObject().put("type_of_notification", type).put("originated_from", "browser_extension")
                .put("browser_fcm_token", BROWSER);
    }

    @Test
    public void pairByQrListedThenRevoked() throws Exception {
        // My Apps is open on a credential's editor while the browser is paired
        PasswordManagerJobsTest.seed("Mailbox", "https://mail.example.com/login", "alice", "p1");
        // A credential is seeded and its editor opened, so pairing happens while My Apps shows the
        // editor.
        PasswordManagerActivity pm = PasswordManagerJobsTest.openAsHomeDoes();
        PasswordManagerJobsTest.<CredentialGridItemBinding>item(pm.findViewById(R.id.rv_user_credentials_list), 0).ivEditIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        int before = sent().length();
        pair();
        // pair() has already waited for this message, so this call returns it at once. It carries
        // the app's own FCM token.
        JSONObject pairing = lastSentTo(BROWSER, before + 1);
        assertEquals("FCM_TOKEN", pairing.getString("type_of_notification"));
        assertEquals("phone-token", pairing.getString("fcmToken"));

        // back on My Apps, its menu opens Paired devices
        pm.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // performIdentifierAction returns true only when the menu item was handled. Handling it
        // starts the paired devices list.
        assertTrue(((Toolbar) pm.findViewById(R.id.pm_toolbar)).getMenu().performIdentifierAction(R.id.menu_id_paired_devices, 0));

        // listed in Paired devices; revoking tells the browser, then removes it
        PairedDevicesListActivity list = Robolectric.buildActivity(PairedDevicesListActivity.class,
                shadowOf(pm).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = list.findViewById(R.id.rv_paired_devices_list);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        assertEquals(1, rv.getAdapter().getItemCount());
        // The cross on the row asks for confirmation. Confirming sends DEVICE_REVOKED as the
        // second message after pairing, then removes the device from the DAO.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivCross).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("DEVICE_REVOKED", lastSentTo(BROWSER, before + 2).getString("type_of_notification"));
        PushTestHelper.waitFor(() -> PasswordManagerCore.getInstance().getPairedDevicesDao().getPairedDeviceFromToken(BROWSER) == null);
    }

    @Test
    public void pluginSavesCredentialsAndRevokesItself() throws Exception {
        pair();
        // A USER_CREDENTIALS message stores a credential without any prompt.
        PushTestHelper.deliver(fromPlugin("USER_CREDENTIALS").put("UserName", "alice").put("Password", "s3cret")
                .put("WebsiteURL", "https://mail.example.com/login").put("WebsiteName", "Mailbox"));
        PushTestHelper.waitFor(() -> !PasswordManagerCore.getInstance().getUserCredentialsDao().getAllUserCredentials().isEmpty());
        PasswordEntry saved = PasswordManagerCore.getInstance().getUserCredentialsDao().getAllUserCredentials().get(0);
        assertEquals("alice", saved.getUserName());
        assertEquals("s3cret", saved.getPasssword());

        // When the plugin revokes itself, the paired device is removed. No reply is checked here.
        PushTestHelper.deliver(fromPlugin("DEVICE_REVOKED"));
        PushTestHelper.waitFor(() -> PasswordManagerCore.getInstance().getPairedDevicesDao().getPairedDeviceFromToken(BROWSER) == null);
    }

    private void saveMailboxLogin() throws Exception {
        int before = sent().length();
        // Waits both for the credential to be stored and for the app's reply, so later counts
        // start after that reply.
        PushTestHelper.deliver(fromPlugin("USER_CREDENTIALS").put("UserName", "alice").put("Password", "s3cret")
                .put("WebsiteURL", "https://mail.example.com/login").put("WebsiteName", "Mailbox"));
        PushTestHelper.waitFor(() -> !PasswordManagerCore.getInstance().getUserCredentialsDao().getAllUserCredentials().isEmpty());
        lastSentTo(BROWSER, before + 1); // the app's answer has reached the browser
    }

    /** The plugin asks for the saved Mailbox login: the approve prompt opens (returned); nothing sent yet. */
    private PinScreenLauncherActivity openAuthPrompt() throws Exception {
        Robolectric.buildActivity(FragmentActivity.class).setup();
        pair();
        saveMailboxLogin();
        // The AUTH_REQUEST shows a notification. Its handler activity is launched first, and it
        // leads to the PIN prompt, which is returned.
        PushTestHelper.deliver(fromPlugin("AUTH_REQUEST").put("WebsiteURL", "https://mail.example.com/inbox").put("WebsiteName", "Mailbox"));
        push.launchNext(NotificationIntentHandlerActivity.class);
        return push.launchNext(PinScreenLauncherActivity.class);
    }

    @Test
    public void authRequestForASavedSiteSendsCredentialsAfterThePin() throws Exception {
        PinScreenLauncherActivity prompt = openAuthPrompt();
        int before = sent().length();
        // Approving opens the PIN screen. Only after the PIN is entered is the answer sent.
        prompt.findViewById(com.daab.secureid.R.id.ll_approve_container).performClick();
        PushTestHelper.enterPin(push.launchNext(PinAuthOrPayment.class), PushTestHelper.PIN);
        JSONObject answer = lastSentTo(BROWSER, before + 1);
        // The type string is checked exactly as the app spells it.
        assertEquals("AUTH_RESPONE", answer.getString("type_of_notification"));
        assertEquals("Approved", answer.getString("Message"));
        // Credentials arrive as a JSON array encoded in a string, so the string is parsed again.
        JSONObject credential = new JSONArray(answer.getString("Credentials")).getJSONObject(0);
        assertEquals("alice", credential.getString("UserName"));
        assertEquals("s3cret", credential.getString("Password"));
    }

    @Test
    public void authRequestForAnUnknownSiteAndVerifyAnswerWithoutPin() throws Exception {
        pair();
        saveMailboxLogin();
        int before = sent().length();
        // An unknown site gets "Credentials Not available" right away, with no PIN step.
        PushTestHelper.deliver(fromPlugin("AUTH_REQUEST").put("WebsiteURL", "https://shop.example.org/").put("WebsiteName", "Shop"));
        assertEquals("Credentials Not available", lastSentTo(BROWSER, before + 1).getString("Message"));
        // This URL differs in path from the saved login URL, yet it is reported as existing.
        PushTestHelper.deliver(fromPlugin("VERIFY_WEBSITE_CREDENTIALS").put("WebsiteURL", "https://mail.example.com/"));
        assertEquals("true", lastSentTo(BROWSER, before + 2).getString("IS_EXISTS"));
        PushTestHelper.deliver(fromPlugin("VERIFY_WEBSITE_CREDENTIALS").put("WebsiteURL", "https://shop.example.org/"));
        assertEquals("false", lastSentTo(BROWSER, before + 3).getString("IS_EXISTS"));
    }

    @Test
    public void dismissPinScreenClosesThePromptsTask() throws Exception {
        PinScreenLauncherActivity prompt = openAuthPrompt();
        // Android runs the prompt (a new document) in a task of its own, beside the app's main task
        ActivityManager.AppTask promptTask = ShadowAppTask.newInstance(), mainTask = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo promptInfo = new ActivityManager.RecentTaskInfo(), mainInfo = new ActivityManager.RecentTaskInfo();
        promptInfo.baseIntent = prompt.getIntent();
        mainInfo.baseIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(promptTask).setTaskInfo(promptInfo);
        shadowOf(mainTask).setTaskInfo(mainInfo);
        ActivityManager am = (ActivityManager) prompt.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setAppTasks(Arrays.asList(mainTask, promptTask));

        // The dismiss message must finish and remove the prompt's task and leave the main task
        // alone.
        PushTestHelper.deliver(fromPlugin("DISMISS_PIN_SCREEN").put("WebsiteName", "Mailbox"));
        PushTestHelper.waitFor(() -> shadowOf(promptTask).isFinishedAndRemoved());
        assertFalse(shadowOf(mainTask).isFinishedAndRemoved());
    }

    /** The Example/alice TOTP account, added once per test JVM (the TOTP store outlives a test; a duplicate is refused). */
    private static void addExampleTotp() throws Exception {
        // The TOTP store outlives a test, so the account is added only when missing. The save may
        // complete later, hence the wait below.
        if (PasswordManagerCore.getInstance().getTotpMgr().getOTPEntry("Example", "alice") == null)
            OtpAccountSaver.saveOtpAccount("otpauth://totp/Example:alice?secret=JBFHX9CSUMMI2IFV&issuer=Example", null);
        PushTestHelper.waitFor(() -> PasswordManagerCore.getInstance().getTotpMgr().getOTPEntry("Example", "alice") != null);
    }

    @Test
    public void totpCodeRequestWithTheSessionTokenGetsTheCurrentCode() throws Exception {
        pair();
        addExampleTotp();
        // the token the app gave the browser with the login's credentials
        String token = SessionTokenHelper.getInstance().createToken("Example", "alice");
        int before = sent().length();
        PushTestHelper.deliver(fromPlugin("TOTP_CODE_REQUEST").put("TOTP_SESSION_TOKEN", token));
        JSONObject answer = lastSentTo(BROWSER, before + 1);
        assertEquals("TOTP_CODE_RESPONSE", answer.getString("type_of_notification"));
        assertEquals(PasswordManagerCore.getInstance().getTotpMgr().getOTPEntry("Example", "alice").getCurrentOtp(), answer.getString("TOTP_CODE"));
        assertEquals(token, answer.getString("TOTP_SESSION_TOKEN"));
    }

    @Test
    public void totpCodeRequestWithAnUntrustedTokenAsksForThePinFirst() throws Exception {
        Robolectric.buildActivity(FragmentActivity.class).setup();
        pair();
        addExampleTotp();
        String token = SessionTokenHelper.getInstance().createToken("Example", "alice");
        // Keeps everything up to and including the last '.' and reverses the final segment. For
        // example, "a.b.xyz" becomes "a.b.zyx", so the signature check fails.
        String forged = token.substring(0, token.lastIndexOf('.') + 1) + new StringBuilder(token.substring(token.lastIndexOf('.') + 1)).reverse();
        int before = sent().length();
        PushTestHelper.deliver(fromPlugin("TOTP_CODE_REQUEST").put("TOTP_SESSION_TOKEN", forged));
        push.launchNext(NotificationIntentHandlerActivity.class);
        push.launchNext(PinScreenLauncherActivity.class).findViewById(com.daab.secureid.R.id.ll_approve_container).performClick();
        // With the bad token nothing is sent until the PIN is entered.
        assertEquals(before, sent().length());
        PushTestHelper.enterPin(push.launchNext(PinAuthOrPayment.class), PushTestHelper.PIN);
        JSONObject answer = lastSentTo(BROWSER, before + 1);
        assertEquals("TOTP_CODE_RESPONSE", answer.getString("type_of_notification"));
        // The token in the answer has a valid signature, unlike the one sent.
        assertTrue(SessionTokenHelper.getInstance().parseToken(answer.getString("TOTP_SESSION_TOKEN")).isValidSignature());
    }
}

