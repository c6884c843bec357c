/*
 * Bottom sheet that shows a credential received through a link and lets the user save or dismiss
 * it. newInstance closes the previous save sheet and stores the credential and sender id as
 * arguments. onCreateView binds these to the layout, picks the name shown as the sender, and hands
 * the credential to a CredentialViewModel scoped to this sheet. The add action delegates to that
 * view model and then closes the sheet.
 */
package com.selrelor.passwordmanager.credential;

import com.selrelor.passwordmanager.R;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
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
import com.selrelor.passwordmanager.databinding.SaveCredentialBottomSheetBinding;
import com.selrelor.passwordmanager.model.CredentialJsonConverter;
import com.selrelor.passwordmanager.model.PasswordEntry;

public class SaveCredentialBottomSheet extends BottomSheetDialogFragment {

    private static final String TAG = CredentialJsonConverter.class.getSimpleName();
    /**
     * The last sheet made by newInstance; it is kept static so the next call can dismiss it first.
     */
    private static SaveCredentialBottomSheet currentSheet;
    PasswordEntry credential;
    private SaveCredentialBottomSheetBinding binding;
    private String senderUserId;
    private CredentialViewModel viewModel;

    /**
     * currentSheet is replaced on every call, even when dismissing the old sheet throws, for
     * instance when that sheet was never attached to a fragment manager.
     */
    public static SaveCredentialBottomSheet newInstance(PasswordEntry credential, String senderUserId) {

        // Only one save sheet is shown at a time
        try {
            if (currentSheet != null) {
                currentSheet.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentSheet = new SaveCredentialBottomSheet();
        Bundle args = new Bundle();

        args.putParcelable("describable_key", (Parcelable) credential);
        // A String is Serializable, so it is stored with putSerializable and read back with
        // getSerializable under the same key.
        args.putSerializable("fromuserid_key", senderUserId);

        currentSheet.setArguments(args);

        return currentSheet;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog, because the dialog is constructed
        // with the theme that getTheme returns at that moment.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BottomSheetDialogStyle);

        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.save_credential_bottom_sheet, container,
                false);
        binding.setLifecycleOwner(this);

        // Scoped to this fragment, so each sheet gets its own view model, and the credential set
        // below stays with that sheet.
        viewModel = new ViewModelProvider(this).get(CredentialViewModel.class);

        try {
            Bundle arguments = getArguments();

            if (arguments != null) {
                credential = (PasswordEntry) arguments.getParcelable("describable_key");
                senderUserId = (String) arguments.getSerializable("fromuserid_key");
            }
            binding.setModel(credential);

            // The sender label is the decrypted sender id when it is non-empty, otherwise the
            // credential's user name; for example, a null sender and the user name "user1" show
            // "user1".
            if (senderUserId != null && !TextUtils.isEmpty(senderUserId)) {
                binding.setSenderUserId(senderUserId);

            } else {
                if (credential != null && credential.getUserName() != null) {
                    binding.setSenderUserId(credential.getUserName());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }

        binding.setClickHandler(new SaveCredentialClickHandler());

        // This must happen before the add click, because validateAndSaveCredential reads this
        // entry; it can be null if the arguments were missing.
        viewModel.setUserCredential(credential);

        return binding.getRoot();
    }

    public final class SaveCredentialClickHandler {

        /**
         * The view model shows its own result toast, so the handler only closes the sheet
         * afterwards.
         */
        public final void addCreential(View view) {
            viewModel.validateAndSaveCredential();
            getDialog().dismiss();
        }

        public final void dismiss(View view) {
            getDialog().dismiss();
        }
    }
}
