/*
 * Reacts to the TOTP-list bottom sheet's state changes by managing the list adapter and the
 * fragment's expanded flag. On expansion the list is filled from the TOTP manager with the
 * fragment's selected account marked. On collapse the adapter is dropped.
 */
package com.selrelor.passwordmanager.credentialedit;

import com.selrelor.passwordmanager.R;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.selrelor.logging.Logger;
import com.selrelor.app.AppUtils;
import com.selrelor.passwordmanager.PasswordManagerCore;

final class BottomSheetStateListener extends BottomSheetBehavior.BottomSheetCallback {
    final AddOrEditCredentialsFragment fragment;
    final AddCredentialViewModel viewModel;

    BottomSheetStateListener(AddOrEditCredentialsFragment addOrEditCredentialsFragment, AddCredentialViewModel addCredentialViewModel) {
        fragment = addOrEditCredentialsFragment;
        viewModel = addCredentialViewModel;
    }

    public final void onSlide(View view, float slideOffset) {
    }

    public final void onStateChanged(View view, int newState) {
        boolean expanded = true;
        // 3 is STATE_EXPANDED. The keyboard is hidden and the list is reloaded. On the first
        // expansion the adapter is created, attached to rv_totp_list and given a vertical divider
        // (orientation 1).
        if (newState == 3) {
            AppUtils.hideKeyboard(fragment.getActivity());
            StringBuilder sb = new StringBuilder("setTotpListAdapter: ");
            String prefix = "totp list adapter is ";
            sb.append(fragment.totpListAdapter != null ? prefix + "not null" : prefix + "null");
            Logger.d(AddOrEditCredentialsFragment.TAG, sb.toString());
            if (fragment.totpListAdapter != null) {
                fragment.totpListAdapter.setPreviouslySelectedTotp(fragment.selectedTotp);
                fragment.totpListAdapter.updateTotpList(PasswordManagerCore.getInstance().getTotpMgr().getTotpList());
                fragment.totpListAdapter.notifyDataSetChanged();
            } else {
                fragment.totpListAdapter = new TotpListAdapter(new TotpSelectionListener(fragment, viewModel));
                RecyclerView recyclerView = fragment.binding.getRoot().findViewById(R.id.rv_totp_list);
                recyclerView.setAdapter(fragment.totpListAdapter);
                fragment.totpListAdapter.setPreviouslySelectedTotp(fragment.selectedTotp);
                fragment.totpListAdapter.updateTotpList(PasswordManagerCore.getInstance().getTotpMgr().getTotpList());
                recyclerView.addItemDecoration(new DividerItemDecoration(fragment.getContext(), 1));
            }
        } else if (newState == 4) {
            // 4 is STATE_COLLAPSED. Dropping the adapter stops the fragment's updateTotpList from
            // forwarding changes, and the next expansion builds a new adapter.
            fragment.totpListAdapter = null;
        }
        AddOrEditCredentialsFragment addOrEditCredentialsFragment = fragment;
        // Only the expanded state counts as expanded; hidden, dragging and settling all clear the
        // flag that the fragment's onBackPressed reads.
        if (newState != 3) {
            expanded = false;
        }
        addOrEditCredentialsFragment.isBottomSheetExpanded = expanded;
    }
}
