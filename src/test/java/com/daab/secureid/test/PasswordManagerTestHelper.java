package com.daab.secureid.test;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.lang.reflect.Field;

import androidx.lifecycle.ViewModelProvider;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.daab.secureid.server.SecureIdServer;
import com.selrelor.crypto.SecurePreferences;
import com.selrelor.passwordmanager.model.CredentialRepository;
import com.selrelor.passwordmanager.model.CredentialDataRepo;
import com.selrelor.passwordmanager.model.RealmMoreAppsStore;
import com.selrelor.secureid.secureid.HomeActivity;

/**
 * Password-manager tests: the server replacement on loopback, waiting for the app's background work, and fresh
 * stores. The password manager's stores (and lifecycle's view-model factory) are process singletons that keep the
 * first test's app and data in memory; each test's fresh app stands for a new process, so they are dropped.
 */
public final class PasswordManagerTestHelper {
    private PasswordManagerTestHelper() {
    }

    /** The server replacement of the test run (SetupTestHelper.server), which the app is pointed at. */
    public static SecureIdServer startServer() throws Exception {
        return SetupTestHelper.server();
    }

    /** The run's server stays up for the tests after this one. */
    public static void stopServer(SecureIdServer server) {
    }

    /** Runs the main looper until the condition holds (network and executors run for real). */
    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    public static void freshStores() throws Exception {
        for (Class<?> store : new Class<?>[]{SecurePreferences.class, CredentialRepository.class, CredentialDataRepo.class,
                RealmMoreAppsStore.class, Class.forName("com.selrelor.passwordmanager.model.RealmTrustedAppStore")}) {
            Field instance = store.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // lifecycle's factory for AndroidViewModels keeps the first Application it was given
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        // My Apps works its card sizes out once a process, for the screen it first meets
        ReflectionHelpers.setStaticField(Class.forName("com.selrelor.passwordmanager.CredentialGridAdapter"), "smallCardHeightPx", 0);
    }

    /**
     * The receiving device (an account set up on the screens, and a PIN) opens the shared link: the Dynamic Links
     * service hands its deep link to the app it names (apn) as a VIEW, and the manifest picks the screen.
     */
    public static HomeActivity openSharedLink(String link) throws Exception {
        AccountTestHelper.setUp("5550100", AccountTestHelper.PIN);
        Uri shared = Uri.parse(link);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(shared.getQueryParameter("link")))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(shared.getQueryParameter("apn"));
        android.content.pm.ActivityInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo;
        Assert.assertEquals(HomeActivity.class.getName(), screen.name);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, view.setClassName(screen.packageName, screen.name)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }
}
