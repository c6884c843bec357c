/*
 * Two-way binding for the manual OTP entry sheet. When the account changes, a pass copies its
 * issuer name, account id and secret key into three EditTexts. Three watchers, attached once on
 * the first pass, write each edit back into whichever account is current at that moment. Three
 * click adapters send the icon container, delete and add clicks to the view-model, which is read
 * when the click happens. The otpAccount and viewModel fields it writes belong to
 * AddOtpManuallySheetBinding, and this object's monitor guards the dirty mask.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter;
import com.selrelor.passwordmanager.otp.model.TotpAccount;

public final class ManualOtpEntryBindingImpl extends AddOtpManuallySheetBinding implements OnClickCallbackAdapter.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * The adapter ids are 1 for the icon container, 2 for tvDeleteManually and 3 for
     * tvAddManually.
     */
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback3;
    /**
     * Copies etAccountNameManual's text into the account's accountId. It reads the otpAccount
     * field at change time, so edits reach the current account and are dropped while none is set.
     */
    private androidx.databinding.InverseBindingListener accountIdWatcher = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String accountName = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etAccountNameManual);
            TotpAccount otpAccount = ManualOtpEntryBindingImpl.this.otpAccount;
            if (otpAccount != null) {
                otpAccount.setAccountId(accountName);
            }
        }
    };

    /**
     * Writes etSecretKeyManual's text into the current account's secret key. Nothing is written
     * while no account is set.
     */
    private androidx.databinding.InverseBindingListener secretKeyWatcher = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String secretKey = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etSecretKeyManual);
            TotpAccount otpAccount = ManualOtpEntryBindingImpl.this.otpAccount;
            if (otpAccount != null) {
                otpAccount.setSecretKey(secretKey);
            }
        }
    };

    /**
     * Pairs etAppNameManual with issuerName, the same pair that executeBindings fills in the other
     * direction.
     */
    private androidx.databinding.InverseBindingListener issuerNameWatcher = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String issuerName = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etAppNameManual);
            TotpAccount otpAccount = ManualOtpEntryBindingImpl.this.otpAccount;
            if (otpAccount != null) {
                otpAccount.setIssuerName(issuerName);
            }
        }
    };

    static {
        sIncludes = null;

        // Slots 7 and 8 hold views that have ids but no binding expression.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.manual_otp_entry_content, 7);
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.iv_otp_account_icon, 8);
    }

    // 0x1: otpAccount, 0x2: viewModel, 0x4: initial binding
    private long mDirtyFlags = -1L;

    private ManualOtpEntryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root,
                                      @Nullable Object[] bindings) {
        // Slot order follows the layout's binding indexes. Slot 0 holds the root view, and slots 7
        // and 8 come from the id map.
        super(bindingComponent, root, (android.widget.EditText) bindings[4]
                , (android.widget.EditText) bindings[3]
                , (android.widget.EditText) bindings[2]
                , (de.hdodenhof.circleimageview.CircleImageView) bindings[8]
                , (android.widget.LinearLayout) bindings[7]
                , (android.widget.RelativeLayout) bindings[0]
                , (android.widget.RelativeLayout) bindings[1]
                , (com.selrelor.andorid.util.MyriadFontTextView) bindings[6]
                , (com.selrelor.andorid.util.MyriadFontTextView) bindings[5]
        );


        // Clears the binding tags that mapBindings used to locate these views.
        this.etAccountNameManual.setTag(null);
        this.etAppNameManual.setTag(null);
        this.etSecretKeyManual.setTag(null);
        this.manualOtpSheetContainer.setTag(null);
        this.otpAccountIconContainer.setTag(null);
        this.tvAddManually.setTag(null);
        this.tvDeleteManually.setTag(null);
        // Stores this binding on the root so it can be found from that view later.
        setRootTag(root);
        // listeners
        mCallback3 = new OnClickCallbackAdapter(this, 3);
        mCallback1 = new OnClickCallbackAdapter(this, 1);
        mCallback2 = new OnClickCallbackAdapter(this, 2);
        invalidateAll();
    }

    public ManualOtpEntryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Fills nine slots, indexes 0 to 8, and hands the array to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x4 passes both the 0x5 account checks and the 0x4 setup check. The first pass
            // therefore fills the texts and attaches the watchers and listeners.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Unknown ids return false, so a generic caller can tell this layout does not use them.
        if (com.selrelor.passwordmanager.BR.otpAccount == variableId) {
            setOtpAccount((TotpAccount) variable);
        } else if (com.selrelor.passwordmanager.BR.viewModel == variableId) {
            setViewModel((com.selrelor.passwordmanager.totp.TotpViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setOtpAccount(@Nullable TotpAccount otpAccount) {
        // A new account sets 0x1, so the next pass rewrites all three texts. Watchers that are
        // already attached write to the new account at once, because they read the field on each
        // change.
        this.otpAccount = otpAccount;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.selrelor.passwordmanager.BR.otpAccount);
        super.requestRebind();
    }

    @Override
    public final void setViewModel(@Nullable com.selrelor.passwordmanager.totp.TotpViewModel viewModel) {
        // No check in executeBindings tests 0x2: 0x2 & 0x5 = 0 and 0x2 & 0x4 = 0, so the pass
        // changes no view. The click handlers read this field when a click happens.
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.selrelor.passwordmanager.BR.viewModel);
        super.requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshots and clears the mask in one locked step, so bits set during the pass wait
            // for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String otpAccountIssuerName = null;
        // Reads the field once, so all three texts come from the same account.
        TotpAccount otpAccount = this.otpAccount;
        String otpAccountAccountId = null;
        String otpAccountSecretKey = null;

        // For a null account the three strings stay null, and the EditTexts are set from null.
        if ((dirtyFlags & 0x5L) != 0) {

            if (otpAccount != null) {
                // read otpAccount.issuerName
                otpAccountIssuerName = otpAccount.getIssuerName();
                // read otpAccount.accountId
                otpAccountAccountId = otpAccount.getAccountId();
                // read otpAccount.secretKey
                otpAccountSecretKey = otpAccount.getSecretKey();
            }
        }
        // If a setText here changes a field whose watcher is attached, that watcher writes the
        // same value back into the account just read.
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etAccountNameManual, otpAccountAccountId);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etAppNameManual, otpAccountIssuerName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etSecretKeyManual, otpAccountSecretKey);
        }
        // This runs after the texts are set. On the first pass the initial fill therefore happens
        // before any watcher is attached and writes nothing back.
        if ((dirtyFlags & 0x4L) != 0) {

            // The three nulls leave the before, on and after text hooks unset. Only the
            // inverse-binding listener is installed.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etAccountNameManual, null, null, null, accountIdWatcher);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etAppNameManual, null, null, null, issuerNameWatcher);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etSecretKeyManual, null, null, null, secretKeyWatcher);
            this.otpAccountIconContainer.setOnClickListener(mCallback1);
            this.tvAddManually.setOnClickListener(mCallback3);
            this.tvDeleteManually.setOnClickListener(mCallback2);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Each id selects the handler for the view that its adapter was attached to.
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                com.selrelor.passwordmanager.totp.TotpViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                // The click is dropped while no view-model is set.
                if (viewModelJavaLangObjectNull) {


                    viewModel.onChooseImageClicked();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                com.selrelor.passwordmanager.totp.TotpViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // Id 2 (tvDeleteManually) calls the cancel handler on the view-model.
                    viewModel.onCancelAddingNewAccountBtnClicked();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                com.selrelor.passwordmanager.totp.TotpViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // Id 3 (tvAddManually) triggers the save. By then the watchers have copied
                    // each edit into the bound account.
                    viewModel.onSaveOtpAccountBtnClicked();
                }
                break;
            }
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every field change, so no observed field causes a rebind.
        return false;
    }
}
