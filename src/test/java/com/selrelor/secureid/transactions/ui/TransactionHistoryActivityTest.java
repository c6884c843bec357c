/*
 * Saves requests with chosen statuses the way the app saves handled on-demand requests, then opens
 * the history screen. It checks that the tabs filter them, that a swipe refresh picks up a newly
 * saved one, that tapping an accepted one expands a details sheet with every value visible, and
 * that a pending one leaves the sheet hidden. merchantId must be set before saveTxn, which writes
 * it into each request. The screen loads and animates over real time, so settle alternates real
 * sleeps with looper time before each check.
 */
package com.selrelor.secureid.transactions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daab.secureid.R;
import com.daab.secureid.test.AccountTestHelper;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.ScreensTestHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.push.PendingRequestManager;
import com.selrelor.secureid.transactions.TransactionHistoryManager;
import com.selrelor.secureid.transactions.model.TransactionStatus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class TransactionHistoryActivityTest {
    /**
     * Set by the test from the account it sets up; saveTxn puts it in every request.
     */
    private static String merchantId;

    /** Saves a request the way the app does for an on-demand request it handled. */
    private static void saveTxn(long requestNo, TransactionStatus status) throws Exception {
        // request_no is stored as a string. The JSON becomes a push-data map and then ON_DEMAND
        // push data, which is saved with the given status.
        JSONObject request = new JSONObject().put("request_no", String.valueOf(requestNo))
                .put("entity_type", "AUTH_REQUEST").put("merchant_name", "Shop").put("merchant_id", merchantId);
        TransactionHistoryManager.INSTANCE.saveTxn(PendingRequestManager.makeSecureIdPushData(
                PendingRequestManager.getInstance().convertToPushDataMap(request), false, "ON_DEMAND", false),
                null, null, status, false);
    }

    private static void settle() throws InterruptedException {
        // Eight rounds of 150 ms real sleep plus 150 ms of looper time, about 1.2 seconds of each.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(150);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
        }
    }

    private static RecyclerView page(TransactionHistoryActivity activity, int tab) throws InterruptedException {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        settle();
        // The pager's first child is the RecyclerView of pages; the item at the tab's position is
        // that tab's page, and the list inside it is returned.
        RecyclerView pager = (RecyclerView) ((android.view.ViewGroup) activity.findViewById(R.id.view_pager)).getChildAt(0);
        return pager.findViewHolderForAdapterPosition(tab).itemView.findViewById(R.id.recyclerView);
    }

    @Before
    public void newDevice() {
        ScreensTestHelper.newDevice();
    }

    @Test
    public void tabsFilterHistoryAndTapOpensDetailsOrHandsPendingOn() throws Exception {
        merchantId = AccountTestHelper.setUp("5550100", AccountTestHelper.PIN);
        saveTxn(101, TransactionStatus.ACCEPTED);
        saveTxn(102, TransactionStatus.REJECTED);
        saveTxn(103, TransactionStatus.PENDING);
        TransactionHistoryActivity activity = Robolectric.buildActivity(TransactionHistoryActivity.class,
                new Intent(AppController.getInstance(), TransactionHistoryActivity.class)).setup().get();
        settle();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Four tabs: tab 0 lists all three saved requests, and tab 2 only the accepted one, 101.
        assertEquals(4, tabs.getTabCount());
        assertEquals(3, page(activity, 0).getAdapter().getItemCount());
        assertEquals(1, page(activity, 2).getAdapter().getItemCount());

        // swipe refresh picks up a newly saved one
        saveTxn(104, TransactionStatus.ACCEPTED);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeView);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called directly, as a pull-down would.
        java.lang.reflect.Field listener = swipe.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle();
        ScreensTestHelper.tap(tabs.getTabAt(2).view);
        RecyclerView accepted = page(activity, 2);
        // Requests 101 and 104 are now both accepted.
        assertEquals(2, accepted.getAdapter().getItemCount());

        // an accepted one shows the details sheet
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from((View) activity.findViewById(R.id.sv_txn_details).getParent());
        // The sheet's behaviour sits on the parent of the details view; tapping the first accepted
        // row must expand it.
        ScreensTestHelper.tap(accepted.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_content));
        settle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        RecyclerView info = activity.findViewById(R.id.rv_txn_info);      // each value shows on the sheet
        assertTrue(info.getAdapter().getItemCount() > 1);
        // Each info row's subtitle has a visible rect, so none is cut off the expanded sheet.
        for (int i = 0; i < info.getAdapter().getItemCount(); i++) {
            assertTrue(info.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_txn_sub_title).getGlobalVisibleRect(new Rect()));
        }
        // Back closes the open sheet.
        activity.onBackPressed();
        settle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());

        // a pending one is handed to the push handler, so no sheet
        page(activity, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_content).performClick();
        // Tab 1 lists the pending request, 103; clicking it leaves the sheet hidden.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
    }
}
