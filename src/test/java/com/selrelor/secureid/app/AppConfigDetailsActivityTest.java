package com.selrelor.secureid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.daab.secureid.R;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.ScreensTestHelper;
import com.selrelor.common_constants.AppConstants;
import com.selrelor.secureid.app.pushnotifications.PushNotificationDispatcher;
import com.selrelor.secureid.secureid.MerchantPrefs;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class AppConfigDetailsActivityTest {

    private AppConfigDetailsActivity activity;

    @Before
    public void open() {
        ScreensTestHelper.newDevice();
        ScreensTestHelper.addAccount("41", "Shop", "5550100", null, null);
        ScreensTestHelper.addAccount("42", "Bank", null, "bob@example.com", null);
        activity = Robolectric.buildActivity(AppConfigDetailsActivity.class,
                new Intent(AppController.getInstance(), AppConfigDetailsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void disablePushStopsPushesAndMockLocationIsSaved() {
        ((SwitchCompat) activity.findViewById(R.id.switchDisablePush)).setChecked(true);
        try {
            HashMap<String, Object> push = new HashMap<>();
            push.put("type_of_notification", "AUTH_REQUEST");
            assertFalse(PushNotificationDispatcher.handle(activity, push, false, true, "PUSH"));
        } finally {
            ((SwitchCompat) activity.findViewById(R.id.switchDisablePush)).setChecked(false);
        }
        assertFalse(AppConstants.shouldDisablePush);

        ((EditText) activity.findViewById(R.id.et_custom_latitude)).setText("12.5");
        ((EditText) activity.findViewById(R.id.et_custom_longitude)).setText("77.25");
        activity.findViewById(R.id.button_save_mock_location).performClick();
        android.content.SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("12.5", prefs.getString("mock_latitude", null));
        assertEquals("77.25", prefs.getString("mock_longitude", null));
    }

    @Test
    public void merchantLogoutRemovesThatAccountOnly() {
        activity.findViewById(41).performClick();
        assertEquals(1, MerchantPrefs.getMerchantIdList().size());
        assertEquals("42", MerchantPrefs.getMerchantIdList().get(0));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearDataRemovesEveryAccount() {
        activity.findViewById(R.id.btn_clear_app_data).performClick();
        assertTrue(MerchantPrefs.getMerchantIdList().isEmpty());
        assertTrue(activity.isFinishing());
    }
}
