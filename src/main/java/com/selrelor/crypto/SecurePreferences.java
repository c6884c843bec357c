/*
 * Provides one shared, lazily created store for string values, backed by EncryptedPreferences,
 * plus LiveData views of single entries. getInstance builds the store with the Firebase instance
 * ID as password, or with a custom key set beforehand through setCustomEncryptionKey.
 * destroyCurrentInstance clears both, so the next getInstance builds a fresh store. newInstance
 * bypasses that cache and passes the custom key as a separate argument. PreferenceLiveData watches
 * the raw SharedPreferences and matches change events against EncryptedPreferences.hashPrefKey of
 * its key.
 */
package com.selrelor.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Iterator;
import java.util.Map;

/**
 * A thin wrapper over android {@link SharedPreferences} and provides
 * encrypted preference storage.
 */
public class SecurePreferences {

    private static final String TAG = SecurePreferences.class.getSimpleName();
    /**
     * Built on the first getInstance call and kept until destroyCurrentInstance.
     */
    private static SecurePreferences instance;
    private final EncryptedPreferences preferences;
    /**
     * Read only when getInstance creates the instance, so changing it later has no effect until
     * destroyCurrentInstance runs.
     */
    private static String customEncryptionKey = null;

    private SecurePreferences(final Context context, final String password) {
        this(context, password, null);
    }

    /**
     * The third EncryptedPreferences argument is null in this constructor, and customEncryptionKey
     * goes in fourth place.
     */
    private SecurePreferences(final Context context, final String password, String customEncryptionKey) {
        preferences = new EncryptedPreferences(
                context,
                password,
                null,
                customEncryptionKey);
    }

    private SecurePreferences(final Context context) {
        // Uses the Firebase instance ID as the password.
        this(context, FirebaseInstanceId.getInstance().getId(), null);
    }

    public static void destroyCurrentInstance() {
        instance = null;
        customEncryptionKey = null;
    }

    public static SecurePreferences getInstance(final Context context) {
        if (instance == null) {
            if (TextUtils.isEmpty(customEncryptionKey)) {
                instance = new SecurePreferences(context);
            } else {
                // Here the custom key is passed as the password, with no separate custom key,
                // unlike newInstance.
                instance = new SecurePreferences(context, customEncryptionKey);
            }
        }

        return instance;
    }

    /**
     * Get new instance of {@link SecurePreferences}
     *
     * @param customEncryptionKey encryption key.
     */
    public static SecurePreferences newInstance(final Context context, String customEncryptionKey) {
        // Returns a new, uncached object. The Firebase ID stays the password and the custom key
        // goes in the separate argument.
        return new SecurePreferences(context, FirebaseInstanceId.getInstance().getId(), customEncryptionKey);
    }

    /**
     * Set Custom encryption key, to be called before initiating {@link #getInstance(Context)}
     */
    public static void setCustomEncryptionKey(String customEncryptionKey) {
        // Takes effect only if called before the first getInstance or after
        // destroyCurrentInstance.
        SecurePreferences.customEncryptionKey = customEncryptionKey;
    }

    public void putString(final String key, final String value) {
        if (preferences != null) {
            preferences
                    .edit()
                    .putString(key, value)
                    .apply();

        }
    }

    /**
     * Retrieve a String value from the preference.
     *
     * @param key          The name of the preference to retrieve
     * @param defaultValue Value to return if this preference does not exist
     */
    public String getString(final String key, final String defaultValue) {
        if (preferences != null) {
            return preferences.getString(key, defaultValue);
        }
        return "";
    }

    public void remove(final String key) {
        if (preferences != null) {
            preferences
                    .edit()
                    .remove(key)
                    .apply();
        }
    }

    public boolean hasPreferences() {

        if (preferences != null) {
            // True when the store holds at least one entry of any kind.
            Map<String, String> allItems = preferences.getAll();
            return allItems != null && !allItems.isEmpty();
        }
        return false;
    }

    public void printAllEncryptedSharedPref(final Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (settings != null) {
            Map<String, ?> allItems = settings.getAll();
            if (!allItems.isEmpty()) {
                Iterator it = allItems.keySet().iterator();
                String key;
                Object value;
                while (it.hasNext()) {
                    key = (String) it.next();
                    value = allItems.get(key);
                    if (value instanceof String) {
                        new StringBuilder("key ").append(key)
                                .append(" value ").append(value);
                    }
                }

            }

        }
    }

    public void changePassword(final String newPassword, final Context context) {
        try {
            if (preferences != null) {
                // Delegates to EncryptedPreferences.handlePasswordChange. Any exception is only
                // printed, so the caller gets no signal of failure.
                preferences.handlePasswordChange(newPassword, context);
            }
        } catch (Exception e) { // NOSONAR
            e.printStackTrace();
        }
    }


    public LiveData<String> getLiveDataString(final String key, final String defValue) {
        // Watches this instance's underlying SharedPreferences but reads values back through this
        // class's getString.
        return new PreferenceLiveData(preferences.sharedPreferences, key, defValue);
    }

    /**
     * Class to get LiveData object of {@link SharedPreferences}
     */
    public final class PreferenceLiveData extends LiveData<String> {

        SharedPreferences prefs;
        String key, hashedKey;
        public String defValue;

        public PreferenceLiveData(SharedPreferences prefs, String key, String defValue) {
            this.prefs = prefs;
            this.key = key;
            // Change events carry the stored key, so the hashed form is kept for matching in
            // changeListener.
            this.hashedKey = EncryptedPreferences.hashPrefKey(key);
            this.defValue = defValue;
            // setValue must be called on the main thread, so this LiveData must be created there.
            setValue(readValue(key, defValue));
        }

        private String readValue(String key, String defValue) {
            return getString(key, defValue);
        }

        /**
         * Held in a field because SharedPreferences keeps only weak references to listeners, and a
         * local listener could be collected and stop firing.
         */
        private SharedPreferences.OnSharedPreferenceChangeListener changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {


                // Matches the event against the hashed key, then re-reads with the plain key,
                // because getString takes the plain key.
                if (hashedKey.equals(key)) {
                    setValue(readValue(PreferenceLiveData.this.key, defValue));
                }
            }
        };

        @Override
        public final void onActive() {
            super.onActive();
            // Re-reads first so changes made while inactive, when no listener was registered, are
            // not missed.
            setValue(readValue(key, defValue));
            prefs.registerOnSharedPreferenceChangeListener(changeListener);
        }

        @Override
        public final void onInactive() {
            // Unregistering stops updates until the next onActive.
            prefs.unregisterOnSharedPreferenceChangeListener(changeListener);
            super.onInactive();
        }
    }

    /**
     * Reset all in one shot. Use with care
     */

    public void clearSharedPrefsData() {
        // Removes every entry in one edit; there is no per-key filter.
        if (preferences != null) {
            preferences.edit()
                    .clear()
                    .apply();
        }

    }

}
