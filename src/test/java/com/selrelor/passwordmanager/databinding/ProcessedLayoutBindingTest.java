package com.selrelor.passwordmanager.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.selrelor.passwordmanager.R;
import com.selrelor.secureid.databinding.FilteredTxnListBindingImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProcessedLayoutBindingTest {

    private final LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light_NoActionBar));

    @Test
    public void otpAccountSheetSlotsMapToTheViewsAndTheSheetHasItsBehavior() {
        CoordinatorLayout parent = new CoordinatorLayout(inflater.getContext());
        View root = inflater.inflate(R.layout.otp_account_list_sheet, parent, false);
        OtpAccountListSheetBinding binding = new OtpAccountListSheetBindingImpl(null, root);

        assertSame(root, binding.rlTotpAccountListBottomSheet);
        assertSame(root.findViewById(R.id.rv_otp_accounts), binding.rvOtpAccounts);
        assertSame(root.findViewById(R.id.serch_view_totp), binding.serchViewTotp);
        assertNull(root.getTag());
        parent.addView(root);
        assertNotNull(BottomSheetBehavior.from(binding.rlTotpAccountListBottomSheet));
    }

    @Test
    public void filteredTxnListMapsItsIdViews() {
        View root = inflater.inflate(com.daab.secureid.R.layout.filtered_txn_list_layout, null, false);
        FilteredTxnListBindingImpl binding = new FilteredTxnListBindingImpl(null, root);

        assertSame(root.findViewById(com.daab.secureid.R.id.recyclerView), binding.recyclerView);
        assertSame(root.findViewById(com.daab.secureid.R.id.empty_view), binding.emptyView);
    }
}
