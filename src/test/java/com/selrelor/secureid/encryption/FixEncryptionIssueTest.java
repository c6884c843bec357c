package com.selrelor.secureid.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.daab.secureid.R;
import com.daab.secureid.test.AccountTestHelper;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.StartTestHelper;
import com.selrelor.crypto.SecurePreferences;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.SplashActivity;
import com.selrelor.secureid.secureid.AccountSetupLauncher;
import com.selrelor.secureid.secureid.HomeActivity;
import com.selrelor.secureid.secureid.MerchantPrefs;

/** Encrypted preferences the app can no longer read (keyed with a serial the device no longer reports) are repaired on the fixer screen. */
@RunWith(AppTestRunner.class)
public class FixEncryptionIssueTest {

    @Test
    public void typedSerialRekeysTheStoreAndOpensHome() throws Exception {
        StartTestHelper.deliverFcmToken("fcm-token-1");
        // the start's deferred work is done before the old store is laid down
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Thread.sleep(1500);
        // an earlier version's store: an account set up with its PIN, and the first-launch flag, under the key of serial R58M12ABCDE
        SecurePreferences.destroyCurrentInstance();
        SecurePreferences.setCustomEncryptionKey("R58M12ABCDE");
        AccountTestHelper.setUp("user-1@example.com", "583920");
        AccountSetupLauncher.getInstance().setIsAppLaunchedForFirstTime(true);
        SecurePreferences.destroyCurrentInstance();
        StartTestHelper.deliverFcmToken("fcm-token-2"); // FCM's token for this start (the old one is under the old key)
        // the earlier version kept no "encryption issues handled" mark (this run's setup start left one)
        com.selrelor.view.AppPreferences.putSharedPreference("KEY_ENCRYPTION_ISSUES_HANDLED", "", AppController.getInstance());
        assertEquals(0, MerchantPrefs.getNumberOfMerchants());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = StartTestHelper.awaitNextStarted(splash, 10);
        assertEquals(FixEncryptionIssueActivity.class.getName(), next.getComponent().getClassName());

        FixEncryptionIssueActivity fixer = Robolectric.buildActivity(FixEncryptionIssueActivity.class, next).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.llEnterManually).performClick();
        AlertDialog serialDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) serialDialog.findViewById(R.id.etSerial)).setText("R58M12ABCDE");
        serialDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent home = shadowOf(fixer).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // re-keyed: the app's own store reads the account again
        assertEquals(1, MerchantPrefs.getNumberOfMerchants());
        assertEquals(true, AppController.getInstance().verifyPin("583920"));
    }
}
