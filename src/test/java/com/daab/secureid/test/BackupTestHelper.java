package com.daab.secureid.test;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowActivity;

/** Host's part for backup tests: Google's sign-in screen, and waiting for the app's background work. */
public final class BackupTestHelper {

    private BackupTestHelper() {
    }

    /** Runs the main looper until the condition holds (background executors run for real). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A device where no Google account has signed in to the app (Play services keep it per process). */
    public static void signedOutOfGoogle(android.content.Context context) {
        com.google.android.gms.auth.api.signin.internal.zzp.zzd(context).clear();
    }

    /**
     * What Google's sign-in screen does when the user picks an account: the app's sign-in request is answered
     * with that account, which Play services then keep as the last signed-in account. With no email the user
     * leaves the screen with Back.
     */
    public static void signInToGoogle(Activity activity, String email) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        shadow.getNextStartedActivity(); // the sign-in screen is answered here, not opened later
        if (email == null) {
            shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
            return;
        }
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account(email, "com.google"));
        // Play services keep it in their sign-in store (zzp: the store behind GoogleSignIn.getLastSignedInAccount)
        com.google.android.gms.auth.api.signin.internal.zzp.zzd(activity).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
    }
}
