package com.daab.secureid.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.daab.secureid.server.SecureIdServer;
import com.selrelor.secureid.app.EnterPinActivity;
import com.selrelor.secureid.secureid.accountsetup.AccountSetupActivity;

/**
 * The README's start command (not a test; run only by name): starts the server replacement, points the
 * app at it, hands the app an FCM token as FCM would, launches the manifest's launcher activity under
 * AppController and follows the screens it opens, printing each (activity and visible texts).
 * Inputs: -Daccount=<mail> sets an account up on the setup screens ("Use e-mail or mobile number", the mail
 * typed, the one-time code the server replacement sent); -Dpin=<6 digits> is typed on the PIN screen (twice
 * when it asks to set one).
 */
@RunWith(AppTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        SecureIdServer server = StartTestHelper.startServer();
        try {
            StartTestHelper.deliverFcmToken(UUID.randomUUID().toString());
            String account = System.getProperty("account", "");
            String pin = System.getProperty("pin", "");

            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity screen = open(launch);
            Activity caller = null;
            Intent started = launch;
            for (int i = 0; i < 8; i++) {
                if (screen instanceof AccountSetupActivity && !account.isEmpty()) {
                    String code = AccountTestHelper.enterUserAndCode(screen, server, account, "");
                    System.out.println("[secureid-start] one-time code for " + account + ": " + code);
                    account = "";
                }
                if (screen instanceof EnterPinActivity && pin.length() == 6) {
                    type(screen, pin);
                    if (AccountTestHelper.next(screen, 2) == null) type(screen, pin);
                    pin = "";
                    if (screen.isFinishing() && caller != null) {
                        // the set-PIN screen answers the setup that started it, as Android hands a result back
                        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                        screen = caller;
                    }
                }
                Intent next = AccountTestHelper.next(screen, 20);
                if (next == null) break;
                caller = screen;
                started = next;
                screen = open(next);
            }
        } finally {
            server.stop();
        }
    }

    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity;
        try {
            activity = Robolectric.buildActivity(type, intent).setup().get();
        } catch (RuntimeException | Error e) {
            System.out.println("[secureid-start] screen: " + type.getName() + " failed to open: " + e);
            throw e;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("[secureid-start] screen: " + type.getName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("[secureid-start] texts: " + texts);
        return activity;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void type(Activity screen, String pin) {
        for (char c : pin.toCharArray()) {
            screen.findViewById(screen.getResources().getIdentifier("number_" + c, "id", screen.getPackageName())).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
