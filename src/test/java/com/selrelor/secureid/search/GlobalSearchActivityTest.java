/*
 * Exercises the global search screen on a fresh device with an account. Two characters list
 * nothing, while PIN lists grouped results with Settings first, and an unmatched query shows the
 * empty message. Picked rows come back as recents the next time the screen opens, a setting's row
 * acts like its Settings row, and a quick action opens Settings. Helpers open the screen, type
 * into its SearchView and find a group's inner list by title. Each helper waits with settle, since
 * results arrive after posted and background work.
 */
package com.selrelor.secureid.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.daab.secureid.R;
import com.daab.secureid.test.AccountTestHelper;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.ScreensTestHelper;
import com.selrelor.secureid.app.AppController;
import com.selrelor.passwordmanager.totp.OtpAccountSaver;
import com.selrelor.secureid.settings.SettingStateResolver;
import com.selrelor.secureid.settings.SettingsActivity;
import com.selrelor.secureid.settings.item.SettingKey;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

@RunWith(AppTestRunner.class)
public class GlobalSearchActivityTest {

    @Before
    public void account() throws Exception {
        ScreensTestHelper.newDevice();
        AccountTestHelper.setUp("5550100", AccountTestHelper.PIN);
    }

    private static GlobalSearchActivity open() {
        // Uses the app's AppController instance as the intent's context.
        GlobalSearchActivity activity = Robolectric.buildActivity(GlobalSearchActivity.class,
                new Intent(AppController.getInstance(), GlobalSearchActivity.class)).setup().get();
        settle();
        return activity;
    }

    private static void settle() {
        // Ten rounds of 200 ms on the main looper plus 100 ms of real sleep, about 2 s of looper
        // time and 1 s of wall time, so both posted work and background threads can finish.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new RuntimeException(e);
            }
        }
    }

    private static void type(GlobalSearchActivity activity, String text) {
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(text, false);
        // setQuery with submit false filters as typing does, without submitting.
        settle();
    }

    private static RecyclerView results(GlobalSearchActivity activity) {
        return activity.findViewById(R.id.rv_search_results_main);
    }

    private static String groupTitle(GlobalSearchActivity activity, int position) {
        // Reads the title of the group at that position in the outer list.
        View group = results(activity).findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) group.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void threeCharactersSearchGroupedResultsAndNoMatchShowsTheEmptyMessage() {
        GlobalSearchActivity activity = open();
        TextView field = activity.findViewById(R.id.searchView).findViewById(R.id.search_src_text);
        ScreensTestHelper.tap(field);                                   // a touch on the bar, then typing
        // Two characters stay below the search threshold, so the list stays empty.
        field.setText("pi");
        settle();
        assertEquals(0, results(activity).getAdapter().getItemCount());

        type(activity, "PIN");
        assertTrue(results(activity).getAdapter().getItemCount() >= 1);
        assertEquals("Settings", groupTitle(activity, 0));
        // Each group holds its own inner list of rows.
        RecyclerView settings = results(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_search_results_sub);
        assertEquals(2, settings.getAdapter().getItemCount()); // change PIN, forgot PIN

        type(activity, "qqzzxx");
        TextView message = activity.findViewById(R.id.tvMessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.global_search_empty_msg), message.getText().toString());
    }

    /**
     * Scans the outer list for the group with that title and returns its inner list; a missing
     * group fails the test.
     */
    private static RecyclerView group(GlobalSearchActivity activity, String title) {
        RecyclerView main = results(activity);
        for (int i = 0; i < main.getAdapter().getItemCount(); i++) {
            if (title.equals(groupTitle(activity, i))) {
                return main.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.rv_search_results_sub);
            }
        }
        throw new AssertionError("no group " + title);
    }

    @Test
    public void pickedAppAndSettingAreAmongTheRecentsNextTimeAndSettingRowsActInSearch() {
        // Saves a TOTP account whose issuer name contains the query's letters, so a PIN search
        // lists it under My TOTP/2FA.
        OtpAccountSaver.saveOtpAccount("otpauth://totp/Pinterest:alice@example.com?secret=JBFHX9CSUMMI2IFV&issuer=Pinterest", null);
        settle();
        GlobalSearchActivity activity = open();

        type(activity, "PIN");
        assertEquals("Settings", groupTitle(activity, 0));
        // Opening that row makes it a recent.
        group(activity, "My TOTP/2FA").findViewHolderForAdapterPosition(0).itemView.performClick();

        // a setting's search row does what its Settings row does: with a PIN set, "ask me every time" turns on
        type(activity, activity.getString(R.string.pref_apps_security_title));
        // Searching by the setting's own title puts it first in the Settings group.
        group(activity, "Settings").findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(SettingStateResolver.getInstance().getSettingState(SettingKey.SETTING_ASK_ME_EVERY_TIME));

        GlobalSearchActivity again = open();
        // With no query, the reopened screen shows recents: one TOTP account and one setting.
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_recents).getVisibility());
        assertEquals(1, group(again, "My TOTP/2FA").getAdapter().getItemCount());
        assertEquals(1, group(again, "Settings").getAdapter().getItemCount());
    }

    @Test
    public void settingsQuickActionOpensSettings() {
        GlobalSearchActivity activity = open();
        // The quick actions sit in the first child of rlQuickActions, and the third of them opens
        // Settings for a result.
        ViewGroup quickActions = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.rlQuickActions)).getChildAt(0);
        ScreensTestHelper.tap(quickActions.getChildAt(2));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
    }
}
