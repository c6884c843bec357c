package com.daab.secureid.test;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric runner that does the host's part as Android does it: the content providers that the
 * manifest declares (FirebaseInitProvider, FileProvider) are installed before Application.onCreate, the device's
 * key store ("AndroidKeyStore", HostAndroidKeyStore) is there from the start, and Google Play's parts (services,
 * location, geocoding, Play Store) are the host's stand-ins of PlayServicesHost; Bluetooth is on (HostBluetooth).
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        return java.util.stream.Stream.concat(java.util.Arrays.stream(super.getExtraShadows(method)),
                java.util.Arrays.stream(PlayServicesHost.SHADOWS)).toArray(Class<?>[]::new);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        sandbox.getRobolectricClassLoader().loadClass(HostAndroidKeyStore.class.getName()).getMethod("install").invoke(null);
        // Each test is a new app process: the app's encrypted-preferences singleton starts empty.
        sandbox.getRobolectricClassLoader().loadClass("com.selrelor.crypto.SecurePreferences").getMethod("destroyCurrentInstance").invoke(null);
        // ... and no PIN session of an earlier test is alive (its 2-minute timer was on that test's main looper)
        java.lang.reflect.Field flow = sandbox.getRobolectricClassLoader()
                .loadClass("com.selrelor.secureid.app.ApprovalFlowManager").getDeclaredField("sInstance");
        flow.setAccessible(true);
        flow.set(null, null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        sandbox.getRobolectricClassLoader().loadClass(PlayServicesHost.class.getName()).getMethod("newProcess").invoke(null);
        sandbox.getRobolectricClassLoader().loadClass(HostBluetooth.class.getName()).getMethod("on").invoke(null);
    }
}
