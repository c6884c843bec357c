package com.daab.secureid.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daab.secureid.server.SecureIdServer;

/** Password-manager tests: the server replacement on loopback, and waiting for the app's background work. */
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
}
