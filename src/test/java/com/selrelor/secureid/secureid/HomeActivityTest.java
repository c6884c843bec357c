/*
 * Tests the home screen once an account and PIN exist. It checks the connection status text and
 * the account icon. It then taps each speed-dial action, the help and password-manager icons, the
 * footer's last child and the scan icon, and checks which screen each tap opens. Every tap follows
 * one pattern: tap, advance the virtual main-looper clock, then remove the next started intent
 * from the activity's shadow queue. Because each intent is removed as it is read, every assertion
 * sees only the intent its own tap produced.
 */
package com.selrelor.secureid.secureid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.daab.secureid.R;
import com.daab.secureid.test.AccountTestHelper;
import com.daab.secureid.test.ScreensTestHelper;
import com.daab.secureid.test.AppTestRunner;
import com.leinardi.android.speeddial.FabWithLabelView;
import com.leinardi.android.speeddial.SpeedDialView;
import com.selrelor.passwordmanager.PasswordManagerActivity;
import com.selrelor.passwordmanager.notes.SecureNotesList;
import com.selrelor.secureid.esign.ESignWebActivity;
import com.selrelor.secureid.search.GlobalSearchActivity;
import com.selrelor.secureid.settings.SettingsActivity;
import com.selrelor.secureid.transactions.ui.TransactionHistoryActivity;

/** The home screen after setup and PIN: status, account logo, speed dial, and every screen it opens. */
@RunWith(AppTestRunner.class)
public class HomeActivityTest {


    /**
     * Advances the paused main looper's virtual clock by the given time and runs every task due by
     * then, including delayed ones.
     */
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * First idles 300 ms so delayed starts get queued. Returns the started activity's class name,
     * or the intent's action when the intent has no component, or null when nothing was started.
     */
    private static String opened(HomeActivity home) {
        idle(300);
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    /**
     * Opens the dial with its main button and waits 300 ms so the action buttons can be tapped. It
     * then taps the action with the given id and reports what that action opened.
     */
    private static String speedDial(HomeActivity home, int actionId) {
        SpeedDialView speedDial = home.findViewById(R.id.speedDial);
        ScreensTestHelper.tap(speedDial.getMainFab());
        idle(300);
        ScreensTestHelper.tap(((FabWithLabelView) speedDial.findViewById(actionId)).getFab());
        return opened(home);
    }

    @Test
    public void homeShowsStatusAndAccountAndOpensEachScreen() throws Exception {
        AccountTestHelper.setUp("user-1@example.com", AccountTestHelper.PIN);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // One second of virtual time lets the home screen's delayed start-up work run before the
        // status and icon are checked.
        idle(1000);
        assertFalse(home.isFinishing());
        assertFalse(((TextView) home.findViewById(R.id.tv_connection_status)).getText().toString().isEmpty());
        assertEquals(View.VISIBLE, home.findViewById(R.id.app_icon).getVisibility());

        // Each speed-dial check is independent of the one before, because opened() consumes the
        // intent it reads.
        assertEquals(QrScannerActivity.class.getName(), speedDial(home, R.id.scan_qr));
        assertEquals(SettingsActivity.class.getName(), speedDial(home, R.id.settings));
        assertEquals(ESignWebActivity.class.getName(), speedDial(home, R.id.esign));
        assertEquals(TransactionHistoryActivity.class.getName(), speedDial(home, R.id.txn_history));
        assertEquals(UserProfileActivity.class.getName(), speedDial(home, R.id.my_profile));
        assertEquals(SecureNotesList.class.getName(), speedDial(home, R.id.notes));

        ScreensTestHelper.tap(home.findViewById(R.id.img_help));
        assertEquals(AboutActivity.class.getName(), opened(home));
        ScreensTestHelper.tap(home.findViewById(R.id.iv_passwordMgr));
        assertEquals(PasswordManagerActivity.class.getName(), opened(home));
        ViewGroup footer = home.findViewById(R.id.rlFooterOptions);
        // The search entry is reached by its position as the footer's last child, not by an id.
        ScreensTestHelper.tap(footer.getChildAt(footer.getChildCount() - 1));
        assertEquals(GlobalSearchActivity.class.getName(), opened(home));
        // This icon and the scan speed-dial action both lead to the QR scanner.
        ScreensTestHelper.tap(home.findViewById(R.id.ivMacIcon));
        assertEquals(QrScannerActivity.class.getName(), opened(home));
    }
}
