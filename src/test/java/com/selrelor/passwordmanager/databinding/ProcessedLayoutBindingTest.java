/*
 * Checks the generated data binding classes against inflated layouts. Bindings built straight from
 * a root view must map their fields to the views with those ids. Bindings from DataBindingUtil
 * must show their variables and follow LiveData under a resumed lifecycle owner. Every layout in
 * both mappers' lookup tables must inflate to a non-null binding. A single inflater with a
 * Material theme is shared, and find and showsText search a view tree depth first.
 */
package com.selrelor.passwordmanager.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.credential.ShareCredentialViewModel;
import com.selrelor.passwordmanager.model.UserCredential;
import com.selrelor.secureid.databinding.FilteredTxnListBindingImpl;
import com.selrelor.secureid.databinding.GlobalSearchFragmentBinding;
import com.selrelor.secureid.databinding.QuickActionItemBinding;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.daab.secureid.test.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ProcessedLayoutBindingTest {

    /**
     * Material components need a Material theme on the context they are inflated with.
     */
    private final LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light_NoActionBar));

    @Test
    public void otpAccountSheetSlotsMapToTheViewsAndTheSheetHasItsBehavior() {
        // Inflating against a CoordinatorLayout without attaching gives the root coordinator
        // layout params; adding it later lets BottomSheetBehavior.from find the behavior, which it
        // throws without.
        CoordinatorLayout parent = new CoordinatorLayout(inflater.getContext());
        View root = inflater.inflate(R.layout.otp_account_list_sheet, parent, false);
        // The binding is built with no data binding component, straight from the inflated root.
        OtpAccountListSheetBinding binding = new OtpAccountListSheetBindingImpl(null, root);

        assertSame(root, binding.rlTotpAccountListBottomSheet);
        assertSame(root.findViewById(R.id.rv_otp_accounts), binding.rvOtpAccounts);
        assertSame(root.findViewById(R.id.serch_view_totp), binding.serchViewTotp);
        // The constructor leaves no tag on the root view.
        assertNull(root.getTag());
        parent.addView(root);
        assertNotNull(BottomSheetBehavior.from(binding.rlTotpAccountListBottomSheet));
    }

    @Test
    public void filteredTxnListMapsItsIdViews() {
        // No parent here, since this layout needs none of a parent's params.
        View root = inflater.inflate(com.daab.secureid.R.layout.filtered_txn_list_layout, null, false);
        FilteredTxnListBindingImpl binding = new FilteredTxnListBindingImpl(null, root);

        assertSame(root.findViewById(com.daab.secureid.R.id.recyclerView), binding.recyclerView);
        assertSame(root.findViewById(com.daab.secureid.R.id.empty_view), binding.emptyView);
    }

    /** The first view of the given type under root, depth first. */
    private static <T extends View> T find(View root, Class<T> type) {
        // The root itself is returned first, then each child subtree in order; null when nothing
        // matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String textOf(View root) {
        // The text of the first TextView found; throws NullPointerException when the tree holds
        // none.
        return find(root, TextView.class).getText().toString();
    }

    private static boolean showsText(View root, String text) {
        // contentEquals compares any CharSequence, such as styled text, by its characters.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void secureIdLayoutShowsItsVariable() {
        QuickActionItemBinding binding = DataBindingUtil.inflate(inflater, com.daab.secureid.R.layout.quick_action_item_layout, null, false);
        binding.setActionTextResId(com.daab.secureid.R.string.title_settings);
        // Applies the variable at once instead of on the next frame.
        binding.executePendingBindings();
        assertEquals(inflater.getContext().getString(com.daab.secureid.R.string.title_settings), textOf(binding.getRoot()));
    }

    @Test
    public void includedLayoutIsBoundByItsParent() {
        GlobalSearchFragmentBinding binding = DataBindingUtil.inflate(inflater, com.daab.secureid.R.layout.global_search_fragment, null, false);
        binding.executePendingBindings();
        // The text is set inside the included layout, so the whole tree is searched.
        assertTrue(showsText(binding.getRoot(), inflater.getContext().getString(com.daab.secureid.R.string.title_add_account)));
    }

    @Test
    public void passwordManagerLayoutShowsItsModelAndFollowsLiveData() {
        ShareCredentialBottomSheetBinding binding = DataBindingUtil.inflate(inflater, R.layout.share_credential_bottom_sheet, null, false);
        LifecycleOwner owner = new LifecycleOwner() {
            // The registry is built in a field initializer with this owner and moved to RESUMED,
            // so LiveData observers are active.
            private final LifecycleRegistry registry = new LifecycleRegistry(this);
            { registry.setCurrentState(Lifecycle.State.RESUMED); }

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        ShareCredentialViewModel viewModel = new ShareCredentialViewModel(RuntimeEnvironment.getApplication());
        binding.setLifecycleOwner(owner);
        binding.setModel(new UserCredential("Mail", "https://mail.example", "ann", "pw", null));
        binding.setViewModel(viewModel);
        binding.executePendingBindings();
        assertEquals("Mail", textOf(binding.getRoot()));
        // The first CompoundButton in the tree, whose checked state follows the view model's
        // invisiblePassword.
        CompoundButton invisiblePassword = find(binding.getRoot(), CompoundButton.class);
        assertFalse(invisiblePassword.isChecked());

        // A new LiveData value reaches the view only once pending bindings are executed.
        viewModel.getInvisiblePassword().setValue(true);
        binding.executePendingBindings();
        assertTrue(invisiblePassword.isChecked());
    }

    @Test
    public void everyMapperLayoutInflatesToItsBinding() throws Exception {
        for (Class<?> mapper : new Class<?>[]{com.selrelor.secureid.DataBinderMapperImpl.class, com.selrelor.passwordmanager.DataBinderMapperImpl.class}) {
            // A private static field of the generated mapper, whose keys are the layout ids it
            // knows.
            Field lookup = mapper.getDeclaredField("INTERNAL_LAYOUT_ID_LOOKUP");
            lookup.setAccessible(true);
            SparseIntArray layouts = (SparseIntArray) lookup.get(null);
            for (int i = 0; i < layouts.size(); i++) {
                int layoutId = layouts.keyAt(i);
                String name = inflater.getContext().getResources().getResourceEntryName(layoutId);
                ViewDataBinding binding;
                try {
                    // Each layout is inflated under an unattached CoordinatorLayout, as the sheet
                    // layouts need coordinator params.
                    binding = DataBindingUtil.inflate(inflater, layoutId, new CoordinatorLayout(inflater.getContext()), false);
                } catch (RuntimeException e) {
                    // The failure carries the layout's resource name, so the broken layout is
                    // named.
                    throw new AssertionError(name, e);
                }
                assertNotNull(name, binding);
            }
        }
    }
}
