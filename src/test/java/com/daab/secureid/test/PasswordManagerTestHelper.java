package com.daab.secureid.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daab.secureid.server.SecureIdServer;
import com.selrelor.common_constants.SensitiveKeys;

/** Password-manager tests: the server replacement on loopback, and waiting for the app's background work. */
public final class PasswordManagerTestHelper {
    private PasswordManagerTestHelper() {
    }

    /** Starts the server replacement with the app's default key and points the app at it. */
    public static SecureIdServer startServer() throws Exception {
        SecureIdServer server = new SecureIdServer(0, SensitiveKeys.getInstance().getDefaultEncryptionKey(),
                SecureIdServer.defaultCatalogue(), "");
        server.start();
        System.setProperty("secureid.server", server.baseUrl());
        return server;
    }

    public static void stopServer(SecureIdServer server) {
        System.clearProperty("secureid.server");
        server.stop();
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
}
