/*
 * Tests the user profile screen, which lists stored accounts in groups and offers a Test action
 * for each account. Two tests create accounts through the helpers, open the screen and drain the
 * main looper. They then walk nested recycler views, outer groups first and inner rows second,
 * checking group count, the shown number or mail, and the ACTION_VIEW intent the Test tap starts.
 * The third test drives the merchant list adapter directly with two hand-built accounts, in both
 * of its modes.
 */
package com.selrelor.secureid.secureid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daab.secureid.R;
import com.daab.secureid.test.AccountTestHelper;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.SetupTestHelper;
import com.daab.secureid.test.ScreensTestHelper;
import com.selrelor.secureid.MerchantListAdapter;
import com.selrelor.secureid.app.AccountInfo;
import com.selrelor.secureid.app.AppController;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class UserProfileActivityTest {

    /**
     * Each test begins from the helper's new-device state.
     */
    @Before
    public void newDevice() {
        ScreensTestHelper.newDevice();
    }

    @Test
    public void accountsAreGroupedByPhoneOrMailAndTestOpensTheMerchantTestPage() throws Exception {
        // one account by mobile number, two by organisations' invitation codes (no number, no mail),
        // which share one group
        String shop = AccountTestHelper.setUp("5550100", AccountTestHelper.PIN);
        // The two invitation-code accounts are expected to share one group, which makes two groups
        // in all.
        String bank = AccountTestHelper.addByInviteCode("Bank", AccountTestHelper.PIN);
        AccountTestHelper.addByInviteCode("Insurer", AccountTestHelper.PIN);
        // the profile reads each stored account back: an invitation code's flag and the server key's expiry each keep their own field
        AccountInfo bankAccount = MerchantPrefs.getMerchantDetailsObject(bank);
        assertTrue(bankAccount.isSetupThroughInviteCode());
        // The parsed account must keep the stored expiry_time value in its own expiry field while
        // also carrying the invitation-code flag.
        assertEquals(MerchantPrefs.getMerchantValueForKey(bank, "expiry_time"), bankAccount.getExpiredTime());
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(AppController.getInstance(), UserProfileActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView groups = activity.findViewById(R.id.user_profile_main_recyclerview);
        // Two groups: the phone group at position 0, holding its one account, and the shared group
        // of both invitation-code accounts.
        assertEquals(2, groups.getAdapter().getItemCount());
        View phoneGroup = groups.findViewHolderForAdapterPosition(0).itemView;
        // The number entered as 5550100 is shown with the +91 prefix, as +915550100.
        assertEquals("+915550100", ((TextView) phoneGroup.findViewById(R.id.user_list_phoneno_no)).getText().toString());
        RecyclerView phoneAccounts = phoneGroup.findViewById(R.id.user_list_merchant_recyclerview);
        assertEquals(1, phoneAccounts.getAdapter().getItemCount());

        // the "Test" label sits in the row that takes the tap
        TextView testLabel = phoneAccounts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_profile_merchant_list_button);
        // Clicking the parent row, not the label, is what starts the test page.
        assertEquals(R.id.merchant_mail_layout, ((View) testLabel.getParent()).getId());
        ((View) testLabel.getParent()).performClick();
        Intent test = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, test.getAction());
        // The page address is the setup server's base URL, then /test/, then the id that setUp
        // returned for the account.
        assertEquals(SetupTestHelper.server().baseUrl() + "/test/" + shop, test.getDataString());
    }

    @Test
    public void theMailRowsTestOpensTheTestPageOnce() throws Exception {
        // This account has both a mail and a number, and its mail list sits in the first group.
        String shop = AccountTestHelper.setUp("member@example.com", "5550100", AccountTestHelper.PIN);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(AppController.getInstance(), UserProfileActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView groups = activity.findViewById(R.id.user_profile_main_recyclerview);
        RecyclerView mails = groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_list_email_recyclerview);
        View mailRow = mails.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("member@example.com", ((TextView) mailRow.findViewById(R.id.user_profile_mail_list_mail_mail)).getText().toString());
        mailRow.findViewById(R.id.user_profile_mail_list_mail_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first read removes the test-page intent and the second finds the queue empty, so one
        // tap must start the page exactly once.
        assertEquals(SetupTestHelper.server().baseUrl() + "/test/" + shop, shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A row that the list reuses for an account whose test is not done shows no tick, in either list. */
    @Test
    public void aReusedRowShowsTheTickOnlyForACompletedTest() {
        // Only the first account is marked as tested; the second keeps its default value.
        AccountInfo tested = new AccountInfo();
        tested.setmMailId("a@example.com");
        tested.setmIsTestCompleted(true);
        AccountInfo untested = new AccountInfo();
        untested.setmMailId("b@example.com");
        // The FrameLayout is used only as the parent passed to onCreateViewHolder.
        FrameLayout list = new FrameLayout(AppController.getInstance());
        // Runs once in merchant mode (true) and once in mail mode (false). Each mode has its own
        // tick view id.
        for (boolean merchantMode : new boolean[] {true, false}) {
            MerchantListAdapter adapter = new MerchantListAdapter(Arrays.asList(tested, untested), merchantMode, AppController.getInstance());
            MerchantListAdapter.MerchantViewHolder row = adapter.onCreateViewHolder(list, 0);
            View tick = row.itemView.findViewById(merchantMode ? R.id.rightTickmerchant : R.id.righttickmail);
            // The same holder is bound to position 0 and then to position 1, as a recycled row
            // would be. The tick must be VISIBLE after the tested account and GONE after the
            // untested one, so binding must also hide the tick, not only show it.
            adapter.onBindViewHolder(row, 0);
            assertEquals(View.VISIBLE, tick.getVisibility());
            adapter.onBindViewHolder(row, 1);
            assertEquals(View.GONE, tick.getVisibility());
        }
    }
}
