/*
 * Checks EncryptedPreferences over the default SharedPreferences: values written under one
 * password are read back by a new instance with the same password, are hidden from other passwords
 * and from the raw store, and are carried over by handlePasswordChange.
 */
package com.selrelor.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EncryptedPreferencesTest {

    @Test
    public void valuesPersistAcrossInstancesAndStayUnreadableWithAnotherPassword() {
        Context context = RuntimeEnvironment.getApplication();
        new EncryptedPreferences(context, "device-id-1", null, null).edit()
                .putString("user_pin", "secret-hash").apply();

        // A separate instance reads the value, so it came from the stored preferences rather than
        // from memory held by the writer.
        assertEquals("secret-hash", new EncryptedPreferences(context, "device-id-1", null, null).getString("user_pin", ""));
        // unreadable with another key: null, unlike an absent entry, which gives the default
        assertNull(new EncryptedPreferences(context, "device-id-2", null, null).getString("user_pin", ""));
        // stored under a hashed key, with an encrypted value
        String stored = PreferenceManager.getDefaultSharedPreferences(context).getAll().toString();
        assertFalse(stored.contains("user_pin"));
        assertFalse(stored.contains("secret-hash"));
    }

    @Test
    public void passwordChangeKeepsTheValues() {
        Context context = RuntimeEnvironment.getApplication();
        EncryptedPreferences preferences = new EncryptedPreferences(context, "old", null, null);
        preferences.edit().putString("KEY_MERCHANT_ID_LIST", "[\"m1\"]").apply();

        // After the change the new password reads the merchant list, while the old one gets null
        // for the only stored entry, so the value was re-encrypted under the new password.
        preferences.handlePasswordChange("new", context);

        assertEquals("[\"m1\"]", new EncryptedPreferences(context, "new", null, null).getString("KEY_MERCHANT_ID_LIST", ""));
        assertNull(new EncryptedPreferences(context, "old", null, null).getAll().values().iterator().next());
    }
}
