package com.selrelor.secureid.secureid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daab.secureid.R;
import com.daab.secureid.test.AccountTestHelper;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.SetupTestHelper;
import com.daab.secureid.test.ScreensTestHelper;
import com.selrelor.secureid.app.AppController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class UserProfileActivityTest {

    @Before
    public void newDevice() {
        ScreensTestHelper.newDevice();
    }

    @Test
    public void accountsAreGroupedByPhoneOrMailAndTestOpensTheMerchantTestPage() throws Exception {
        // one account by mobile number, two by organisations' invitation codes (no number, no mail),
        // which share one group
        String shop = AccountTestHelper.setUp("5550100", AccountTestHelper.PIN);
        AccountTestHelper.addByInviteCode("Bank", AccountTestHelper.PIN);
        AccountTestHelper.addByInviteCode("Insurer", AccountTestHelper.PIN);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(AppController.getInstance(), UserProfileActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView groups = activity.findViewById(R.id.user_profile_main_recyclerview);
        assertEquals(2, groups.getAdapter().getItemCount());
        View phoneGroup = groups.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("+915550100", ((TextView) phoneGroup.findViewById(R.id.user_list_phoneno_no)).getText().toString());
        RecyclerView phoneAccounts = phoneGroup.findViewById(R.id.user_list_merchant_recyclerview);
        assertEquals(1, phoneAccounts.getAdapter().getItemCount());

        // the "Test" label sits in the row that takes the tap
        TextView testLabel = phoneAccounts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_profile_merchant_list_button);
        assertEquals(R.id.merchant_mail_layout, ((View) testLabel.getParent()).getId());
        ((View) testLabel.getParent()).performClick();
        Intent test = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, test.getAction());
        assertEquals(SetupTestHelper.server().baseUrl() + "/test/" + shop, test.getDataString());
    }
}
