package com.daab.secureid.test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.daab.secureid.server.SecureIdServer;
import com.google.firebase.messaging.RemoteMessage;
import com.selrelor.common_constants.SensitiveKeys;
import com.selrelor.secureid.app.AccountInfo;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.DeviceSetupInfo;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.sync.gcm.GISyncGcmListenerService;
import com.selrelor.sync.util.TextCipher;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

/** Host side of the push tests: the server replacement, an account as a finished setup leaves it, FCM delivery. */
public final class PushTestHelper {
    public static final String PIN = "246810";
    private static SecureIdServer shared;
    public SecureIdServer server;

    /**
     * Starts the server replacement once per test run (request numbers stay unique, as the app's static request
     * lists outlive a test) with the app's default key, and points the app at it.
     */
    public PushTestHelper start() throws Exception {
        if (shared == null) {
            shared = new SecureIdServer(0, SensitiveKeys.getInstance().getDefaultEncryptionKey(), SecureIdServer.defaultCatalogue(), "");
            shared.start();
        }
        server = shared;
        System.setProperty("secureid.server", server.baseUrl());
        return this;
    }

    /**
     * An account for this mobile number as a finished setup leaves it: the member is registered at the server
     * (members/secureRegister, sealed with the app's default key by the app's TextCipher), the merchant record is
     * stored through MerchantPrefs as AccountSetupManager stores it, and a PIN is set. Returns the merchant id.
     */
    public String setUpAccount(String mobile, String email) throws Exception {
        String userId = registerMember(mobile, email);
        String merchantId = get("/local/merchants").getJSONArray("merchants").getJSONObject(0).getString("merchant_id");
        DeviceSetupInfo info = new DeviceSetupInfo();
        AccountInfo account = info.mMerchantDetailsInfo;
        account.setmMerchantId(merchantId);
        account.setmMerchantName("Local Merchant");
        account.setmUserId(userId);
        account.setmNationalNo(mobile);
        account.setmCountryCode("91");
        account.setmMailId(email);
        account.setmMerchantBaseUrl("http://127.0.0.1");
        account.setmMerchantPortHttp(server.baseUrl().substring(server.baseUrl().lastIndexOf(':') + 1));
        account.setmAppendUrl("/sid-server-1.1/");
        account.setmSSLPort("");
        account.setmMerchantDeviceId("1");
        account.setUserType("normal_user");
        MerchantPrefs.storeMultiOrganisationsData(info);
        AppController.getInstance().savePin(PIN);
        return merchantId;
    }

    /** A member of the server's first merchant with this mobile number and e-mail; returns the user id. */
    public String registerMember(String mobile, String email) throws Exception {
        String sealed = new JSONObject().put("request_data", TextCipher.encryptText(
                new JSONObject().put("mobileno", mobile).put("email", email).toString())).toString();
        return new JSONObject(TextCipher.decryptText(
                call("/sid-server-1.1/members/secureRegister", sealed).getString("content"))).getString("user_id");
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
