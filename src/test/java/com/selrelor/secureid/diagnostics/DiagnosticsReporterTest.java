/*
 * Checks that DiagnosticsReporter sends nothing while debug mode is off, and that once it is on,
 * one log reaches the server's log list with its request_data encrypted. The payload carries the
 * caller's map under loginfo and app details under systeminfo.
 */
package com.selrelor.secureid.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.daab.secureid.server.SecureIdServer;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.SetupTestHelper;
import com.daab.secureid.test.StartTestHelper;
import com.selrelor.secureid.app.AppController;
import com.selrelor.sync.util.TextCipher;

/** Debug-mode diagnostics: sent to the server's gi-logger/log only while debug mode is on. */
@RunWith(AppTestRunner.class)
public class DiagnosticsReporterTest {

    private static JSONArray logs(SecureIdServer server) throws Exception {
        // Reads the server's recorded log requests through the local "logs" endpoint, as a JSON
        // array.
        return new JSONObject(SetupTestHelper.local(server, "logs", null)).getJSONArray("logs");
    }

    @Test
    public void debugModeLogsReachTheServerEncrypted() throws Exception {
        SecureIdServer server = StartTestHelper.startServer();
        // the start's deferred init readies the reporter
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The real sleep gives the deferred init on another thread time to finish before the
        // baseline count is taken.
        Thread.sleep(1000);
        // A baseline count is used because start-up itself may already have logged entries.
        int before = logs(server).length();
        HashMap<String, Object> log = new HashMap<>();
        log.put("event", "mac_unlock_pin_approved");

        AppController.getInstance().sendLogsForElk("", log, DiagnosticsReporter.SendMode.DEBUG_MODE);
        Thread.sleep(1000);
        // A fixed wait with an unchanged count is how the test shows the send was dropped while
        // debug mode was off.
        assertEquals(before, logs(server).length());

        AppController.getInstance().setDebugModeValue(true);
        AppController.getInstance().sendLogsForElk("", log, DiagnosticsReporter.SendMode.DEBUG_MODE);
        // Polls up to 50 times, 100 ms apart, for the count to move past the baseline.
        for (int i = 0; i < 50 && logs(server).length() == before; i++) {
            Thread.sleep(100);
        }
        JSONArray sent = logs(server);
        assertEquals(before + 1, sent.length());
        // The new entry is at index before; its request_data is decrypted with TextCipher's
        // default key to reach the payload.
        JSONObject payload = new JSONObject(TextCipher.decryptText(new JSONObject(sent.getString(before)).getString("request_data")));
        assertEquals("mac_unlock_pin_approved", payload.getJSONObject("loginfo").getString("event"));
        assertTrue(payload.getJSONObject("systeminfo").has("app_version"));
    }
}
