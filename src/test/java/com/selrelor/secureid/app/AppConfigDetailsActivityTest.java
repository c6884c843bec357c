/*
 * Drives the app's configuration screen under Robolectric and checks each control by its effect.
 * Before every test there is a new device with two accounts and a freshly built screen. The
 * controls checked are the disable-push switch against push handling and its static flag, the mock
 * location fields against default shared preferences, the log buttons against their chooser
 * intents, the per-merchant logout buttons against the merchant id list, and clear data.
 */
package com.selrelor.secureid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;

import com.daab.secureid.R;
import com.daab.secureid.test.AccountTestHelper;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.PushTestHelper;
import com.daab.secureid.test.ScreensTestHelper;
import com.selrelor.common_constants.AppConstants;
import com.selrelor.secureid.app.pushnotifications.PushNotificationDispatcher;
import com.selrelor.secureid.secureid.MerchantPrefs;

import java.io.File;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class AppConfigDetailsActivityTest {

    private AppConfigDetailsActivity activity;
    /**
     * Account ids returned by the setup helpers; shop is later parsed with Integer.parseInt as a
     * view id, so it must stay a numeric string like "5550100".
     */
    private String shop, bank;

    @Before
    public void open() throws Exception {
        ScreensTestHelper.newDevice();
        shop = AccountTestHelper.setUp("5550100", AccountTestHelper.PIN);
        bank = AccountTestHelper.addByInviteCode("Bank", AccountTestHelper.PIN);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the main looper is idled.
        activity = Robolectric.buildActivity(AppConfigDetailsActivity.class,
                new Intent(AppController.getInstance(), AppConfigDetailsActivity.class)).setup().get();
        // Runs the work posted to the main looper during setup, so the tests see the screen in its
        // settled state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void disablePushStopsPushesAndMockLocationIsSaved() {
        ((SwitchCompat) activity.findViewById(R.id.switchDisablePush)).setChecked(true);
        // The finally unchecks the switch even when the assertion fails, since the flag it sets is
        // static and would outlast this test.
        try {
            HashMap<String, Object> push = new HashMap<>();
            push.put("type_of_notification", "AUTH_REQUEST");
            // With pushes disabled, handle returns false for an AUTH_REQUEST payload; the map
            // carries only the notification type.
            assertFalse(PushNotificationDispatcher.handle(activity, push, false, true, "PUSH"));
        } finally {
            ((SwitchCompat) activity.findViewById(R.id.switchDisablePush)).setChecked(false);
        }
        assertFalse(AppConstants.shouldDisablePush);

        ((EditText) activity.findViewById(R.id.et_custom_latitude)).setText("12.5");
        ((EditText) activity.findViewById(R.id.et_custom_longitude)).setText("77.25");
        // Saving stores the typed text as given, so the checks compare the strings "12.5" and
        // "77.25", not parsed numbers.
        activity.findViewById(R.id.button_save_mock_location).performClick();
        android.content.SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("12.5", prefs.getString("mock_latitude", null));
        assertEquals("77.25", prefs.getString("mock_longitude", null));
    }

    /** The log file the app's FileLogger writes, handed out through the app's FileProvider to view or share. */
    @Test
    public void viewAndShareLogsGoThroughTheFileProvider() throws Exception {
        // each test has its own data folder while FileProvider keeps the paths it resolved first for the process
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The provider is created from the manifest's entry for the fileprovider authority with
        // GET_META_DATA, so it reads its path meta-data and can resolve the log URI.
        Robolectric.buildContentProvider(FileProvider.class).create(activity.getPackageManager()
                .resolveContentProvider("com.daab.secureid.fileprovider", android.content.pm.PackageManager.GET_META_DATA));
        // the app's deferred init (500 ms after start) sets up the FileLogger, which then writes the log file
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        File log = new File(activity.getFilesDir(), "logs/maclock_debug_logs.txt");
        // Waits until the logger has created the file before the buttons are pressed.
        PushTestHelper.waitFor(log::exists);
        activity.findViewById(R.id.btn_view_log_data).performClick();
        // The button starts a chooser, and the wrapped view intent sits in its EXTRA_INTENT extra.
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file in the files directory's logs folder maps to the logs path under the provider's
        // authority.
        assertEquals("content://com.daab.secureid.fileprovider/logs/maclock_debug_logs.txt", view.getData().toString());
        // The read grant lets the receiving app open the content URI without holding its own
        // permission.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the app that opens it finds the log file behind the content URI
        try (android.database.Cursor c = activity.getContentResolver().query(view.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("maclock_debug_logs.txt", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }

        activity.findViewById(R.id.btn_share_log_data).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share intent carries the same content URI as the view intent, in EXTRA_STREAM.
        assertEquals(view.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void merchantLogoutRemovesThatAccountOnly() {
        // Each merchant's logout view is found by the account id as an int; clicking the shop's
        // removes only it, leaving bank as the one remaining entry.
        activity.findViewById(Integer.parseInt(shop)).performClick();
        assertEquals(1, MerchantPrefs.getMerchantIdList().size());
        assertEquals(bank, MerchantPrefs.getMerchantIdList().get(0));
        // After a logout the screen returns RESULT_OK and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearDataRemovesEveryAccount() {
        // Clear data empties the merchant list and finishes the screen.
        activity.findViewById(R.id.btn_clear_app_data).performClick();
        assertTrue(MerchantPrefs.getMerchantIdList().isEmpty());
        assertTrue(activity.isFinishing());
    }
}
