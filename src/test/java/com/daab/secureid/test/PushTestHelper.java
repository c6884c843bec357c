package com.daab.secureid.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.daab.secureid.R;
import com.daab.secureid.server.SecureIdServer;
import com.google.firebase.messaging.RemoteMessage;
import com.selrelor.common_constants.SensitiveKeys;
import com.selrelor.sync.gcm.GISyncGcmListenerService;
import com.selrelor.secureid.transactions.RealmTransactionHistoryDao;
import com.selrelor.secureid.transactions.model.TransactionInfo;
import com.selrelor.sync.util.TextCipher;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

/** Host side of the push tests: the server replacement, an account set up on the setup screens, FCM delivery. */
public final class PushTestHelper {
    public static final String PIN = "246810";
    public SecureIdServer server;

    /** The one server replacement of the test run (see SetupTestHelper.server), the app pointed at it. */
    public PushTestHelper start() throws Exception {
        server = SetupTestHelper.server();
        // The device's "animator duration scale: off": animations (17 s on the result screens) end at once instead
        // of moving the looper clock past the screens' own timers.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ReflectionHelpers.ClassParameter.from(float.class, 0f));
        return this;
    }

    /** An account for this mobile number and mail, set up on the app's setup screens with PIN; the merchant id. */
    public String setUpAccount(String mobile, String email) throws Exception {
        return AccountTestHelper.setUp(email, mobile, PIN);
    }

    /** A member of the server's first merchant with this mobile number and e-mail; returns its activation. */
    public JSONObject registerMember(String mobile, String email) throws Exception {
        return new JSONObject(TextCipher.decryptText(call("/sid-server-1.1/members/secureRegister",
                seal(new JSONObject().put("mobileno", mobile).put("email", email))).getString("content")));
    }

    private static String seal(JSONObject data) throws Exception {
        return new JSONObject().put("request_data", TextCipher.encryptText(data.toString())).toString();
    }

    /** A member, with this mobile number, of a merchant added now (invitation code verified at the server). */
    public void registerMemberOfNewMerchant(String mobile) throws Exception {
        String code = "9" + (System.nanoTime() % 1000000);
        call("/local/merchants", new JSONObject().put("name", "Other Merchant").put("invite_code", code).toString());
        call("/sid-server-1.1/members/invitationCode/verify", new JSONObject().put("request_data", TextCipher.encryptText(
                new JSONObject().put("code", code).put("mobileno", mobile).toString())).toString());
    }

    /** A merchant asks the member to approve (tester endpoint); returns the server's answer incl. the push it sends. */
    public JSONObject request(String user, String type, String description, String amount) throws Exception {
        JSONObject body = new JSONObject().put("user", user).put("type", type).put("description", description);
        if (amount != null) body.put("amount", amount);
        return call("/local/requests", body.toString());
    }

    public String state(String requestNo) throws Exception {
        return get("/local/requests?request_no=" + requestNo).getString("state");
    }

    /** FCM hands the data message, sent by the app's authorized sender, to the app's messaging service. */
    public static void deliver(JSONObject push) throws Exception {
        Bundle message = new Bundle();
        message.putString("from", SensitiveKeys.getInstance().getFCMPushAuthorizedEntity());
        message.putString("google.message_id", "m" + System.nanoTime());
        for (Iterator<String> k = push.keys(); k.hasNext(); ) {
            String key = k.next();
            message.putString(key, push.getString(key));
        }
        GISyncGcmListenerService service = Robolectric.buildService(GISyncGcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message));
    }

    public JSONObject get(String path) throws Exception {
        return call(path, null);
    }

    public JSONObject call(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(body == null ? "GET" : "POST");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        in.transferTo(b);
        return new JSONObject(b.toString(StandardCharsets.UTF_8));
    }

    public String stateOf(JSONObject request) {
        try {
            return state(request.getString("request_no"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The status the app saved for this request in the transaction record (null when none). */
    public static String txnStatus(JSONObject request) {
        TransactionInfo txn = RealmTransactionHistoryDao.INSTANCE.getSavedTransactionById(Long.parseLong(request.optString("request_no")));
        return txn == null ? null : txn.getTransactionStatus();
    }

    /** Android starts the activity the app asked for last: it must be of this class; it is created and resumed. */
    public <T extends Activity> T launchNext(Class<T> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** The member types the PIN on the PIN screen's keypad and taps approve, by touch. */
    public static void enterPin(Activity pinScreen, String pin) {
        for (char digit : pin.toCharArray()) {
            ScreensTestHelper.pressKey(pinScreen, digit);
        }
        ScreensTestHelper.press(pinScreen.findViewById(R.id.ll_approve_container));
    }

    /** Runs the main looper until the condition holds (background work and the server run for real). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
