package com.daab.secureid.test;

import java.lang.reflect.Field;

import androidx.lifecycle.ViewModelProvider;

import com.selrelor.crypto.SecurePreferences;
import com.selrelor.passwordmanager.model.CredentialRepository;
import com.selrelor.passwordmanager.model.CredentialRepository2;
import com.selrelor.passwordmanager.model.RealmMoreAppsStore;

/**
 * The password manager's stores (and lifecycle's view-model factory) are process singletons that keep the
 * first test's app and data in memory; each test's fresh app stands for a new process, so they are dropped.
 */
public final class PasswordManagerTestHelper {
    private PasswordManagerTestHelper() {
    }

    public static void freshStores() throws Exception {
        for (Class<?> store : new Class<?>[]{SecurePreferences.class, CredentialRepository.class, CredentialRepository2.class,
                RealmMoreAppsStore.class, Class.forName("com.selrelor.passwordmanager.model.RealmTrustedAppStore")}) {
            Field instance = store.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // lifecycle's factory for AndroidViewModels keeps the first Application it was given
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }
}
