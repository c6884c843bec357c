/*
 * Bottom sheet for sharing one credential as a link. The credential arrives through the fragment
 * arguments and is bound to the layout for display. A UserCredential built from it is handed to a
 * ShareCredentialViewModel scoped to this sheet, which the layout also binds. The click handler
 * forwards a flag that chooses the share target to that view model.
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

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.selrelor.passwordmanager.databinding.ShareCredentialBottomSheetBinding;
import com.selrelor.passwordmanager.model.CredentialJsonConverter;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.model.UserCredential;

public class ShareCredentialBottomSheet extends BottomSheetDialogFragment {

    private static final String TAG = CredentialJsonConverter.class.getSimpleName();
    PasswordEntry credential;
    private ShareCredentialBottomSheetBinding binding;
    private ShareCredentialViewModel viewModel;

    public static ShareCredentialBottomSheet newInstance(PasswordEntry credential) {

        ShareCredentialBottomSheet sheet = new ShareCredentialBottomSheet();
        Bundle args = new Bundle();

        args.putParcelable("describable_key", (Parcelable) credential);

        sheet.setArguments(args);

        return sheet;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BottomSheetDialogStyle);

        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                // The sheet opens expanded to the full screen height, as the other sheets do;
                // unlike OptionsBottomSheet, no background is replaced here.
                behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.share_credential_bottom_sheet, container,
                false);
        binding.setLifecycleOwner(this);

        viewModel = new ViewModelProvider(this).get(ShareCredentialViewModel.class);
        // Binding the view model gives the layout access to its invisiblePassword LiveData, whose
        // value shareCredential later writes into the shared credential.
        binding.setViewModel(viewModel);

        try {
            Bundle arguments = getArguments();

            if (arguments != null) {
                credential = (PasswordEntry) arguments.getParcelable("describable_key");
            }

            binding.setModel(credential);

        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }

        binding.setClickHandler(new ShareCredentialClickHandler());

        // Without a credential the view model keeps none, and shareCredential then returns without
        // doing anything.
        if (credential != null) {
            // The view model works on a UserCredential, because it needs toJson and the sharing
            // flags that the entry type is not shown to provide here.
            viewModel.setmCredential(UserCredential.fromCredential(credential));
        }
        return binding.getRoot();
    }

    public final class ShareCredentialClickHandler {

        /**
         * true sends the link through the app package set in shareOnWhatsApp, and false opens the
         * system share chooser.
         */
        public final void shareCreential(boolean whatsappShare) {
            viewModel.shareCredential(whatsappShare);
        }
    }
}
