package com.daab.secureid.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import com.daab.secureid.server.SecureIdServer;
import com.selrelor.secureid.secureid.MerchantPrefs;
import com.selrelor.sync.gcm.GISyncGcmListenerService;

/** Start-up helpers: the server replacement, the host's FCM part, an account as setup stores it. */
public final class StartTestHelper {
    private StartTestHelper() {
    }

    /** The server replacement of the run (SetupTestHelper.server), which the app is pointed at. */
    public static SecureIdServer startServer() throws Exception {
        return SetupTestHelper.server();
    }

    /** What FCM does when it has a registration token: hands it to the app's messaging service. */
    public static void deliverFcmToken(String token) {
        Robolectric.buildService(GISyncGcmListenerService.class).create().get().onNewToken(token);
    }

    /** Stores the server's first merchant as an account, the way setup stores the merchant's answer. */
    public static String storeAccount(SecureIdServer server, String userId) throws Exception {
        JSONObject merchant = new JSONObject(get(server.baseUrl() + "/local/merchants")).getJSONArray("merchants").getJSONObject(0);
        HashMap<String, String> details = new HashMap<>();
        details.put("merchant_id", merchant.getString("merchant_id"));
        details.put("merchant_name", merchant.getString("name"));
        details.put("SERVER_BASE_URL", "http://127.0.0.1");
        details.put("SERVER_PORT_HTTP", String.valueOf(new URL(server.baseUrl()).getPort()));
        details.put("APPEND_URL", "/sid-server-1.1/");
        details.put("id_user", userId);
        details.put("mobileno", "9876543210");
        details.put("mobile_code", "91");
        details.put("user_type", "USER_SIGNUP");
        MerchantPrefs.storeMultiOrganisationsData(details);
        return merchant.getString("merchant_id");
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toString(StandardCharsets.UTF_8);
        }
    }

    /**
     * Runs the main looper and real time (the app's code reads the real clock) until the activity
     * starts another one; returns that intent or null after the given seconds.
     */
    public static Intent awaitNextStarted(Activity activity, int seconds) throws InterruptedException {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        for (int i = 0; i < seconds * 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadow.getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(200);
        }
        return null;
    }
}
