/*
 * Bottom sheet that offers edit and share actions for one credential. newInstance stores the
 * credential in the fragment arguments, and onCreateView reads it back and binds an
 * OptionsClickHandler. The handler forwards each choice to a CredentialsViewModel shared with the
 * host activity and then closes the sheet. onCreateDialog makes the sheet open fully expanded with
 * a rounded background.
 */
package com.selrelor.passwordmanager.credential;

import com.selrelor.passwordmanager.R;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.selrelor.passwordmanager.credentials.CredentialsViewModel;
import com.selrelor.passwordmanager.databinding.ItemOptionBottomsheetBinding;
import com.selrelor.passwordmanager.model.CredentialJsonConverter;
import com.selrelor.passwordmanager.model.PasswordEntry;

public class OptionsBottomSheet extends BottomSheetDialogFragment {

    private static final String TAG = CredentialJsonConverter.class.getSimpleName();
    /**
     * Read from the arguments in onCreateView; stays null when the sheet was created without
     * arguments.
     */
    PasswordEntry credential;
    CredentialsViewModel actionsViewModel;
    private ItemOptionBottomsheetBinding binding;

    /**
     * credential is cast to Parcelable before it is stored, so it must implement Parcelable; the
     * key matches the one read in onCreateView.
     */
    public static OptionsBottomSheet newInstance(PasswordEntry credential) {

        OptionsBottomSheet sheet = new OptionsBottomSheet();
        Bundle args = new Bundle();

        args.putParcelable("describable_key", (Parcelable) credential);

        sheet.setArguments(args);

        return sheet;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // The sheet container is looked up when the dialog is shown, after the fragment's view has
        // been placed into it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                // Peek height is set to the full screen height in pixels, so the collapsed state
                // is as tall as the screen; on a 2400px-tall display the peek is 2400px.
                behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                bottomSheet.setBackground(getResources().getDrawable(R.drawable.rounded_top_transparent_bg));
            }
        });
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.item_option_bottomsheet, container,
                false);
        binding.setLifecycleOwner(this);

        // Scoped to the activity, not the fragment, so the actions reach the same
        // CredentialsViewModel instance that other fragments of that activity obtain.
        this.actionsViewModel = ViewModelProviders.of(this.requireActivity()).get(CredentialsViewModel.class);

        Bundle arguments = getArguments();

        if (arguments != null) {
            credential = (PasswordEntry) arguments.getParcelable("describable_key");
        }

        // Without a credential the sheet asks to close at once; the view is still built and
        // returned below.
        if (credential == null) {
            dismiss();
        }

        binding.setClickHandler(new OptionsClickHandler());

        return binding.getRoot();
    }

    /**
     * Each method takes a View so the layout can bind it as a click handler. Exceptions from the
     * view model are caught and printed, so the dialog is dismissed in every case.
     */
    public final class OptionsClickHandler {

        public final void edit(View view) {
            try {
                // Passes only the id, while share below passes the whole entry.
                actionsViewModel.updateCredentialClicked(credential.getId());

            } catch (Exception e) {
                e.printStackTrace();
            }
            getDialog().dismiss();
        }

        public final void share(View view) {
            try {
                actionsViewModel.shareClicked(credential);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getDialog().dismiss();
        }
    }
}
