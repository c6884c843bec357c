/*
 * Concrete binding for the edit_otp_account_details layout. It fills the name field, the issuer
 * label and the issuer icon letter from the bound TotpAccount. It writes text typed into the name
 * field back to that account, and routes taps on the icon, delete and save controls to the
 * TotpViewModel. Each setter sets a bit in mDirtyFlags under the lock and requests a rebind.
 * executeBindings takes and clears the bits, derives the texts in one pass, and sets listeners
 * only on a full invalidation. Click handlers and the text watcher read the current variables when
 * they fire.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter;
import com.selrelor.passwordmanager.otp.model.TotpAccount;
import com.selrelor.passwordmanager.totp.TotpViewModel;

public final class EditOtpAccountDetailsBindingImpl extends EditOtpAccountDetailsBinding implements OnClickCallbackAdapter.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Only views with ids are listed here; slots 0 to 6 are found by layout tags, for 12 slots
        // in all.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_totp_selected_issuer_details_bg, 7);
        sViewsWithIds.put(R.id.iv_totp_issuer_icon, 8);
        sViewsWithIds.put(R.id.tv_app_name_heading, 9);
        sViewsWithIds.put(R.id.tv_account_details_heading, 10);
        sViewsWithIds.put(R.id.tv_totp_url, 11);
    }

    /**
     * There is one listener per control, built once; the number each is created with selects its
     * case in _internalCallbackOnClick.
     */
    private final View.OnClickListener deleteClickListener;
    private final View.OnClickListener saveClickListener;
    private final View.OnClickListener iconClickListener;

    /**
     * The bits are 1 for account changed, 2 for view model changed and 4 for full rebind;
     * executeBindings adds 8 for a non-empty issuer name and 16 for an empty one. The value -1
     * marks everything dirty until invalidateAll sets 4.
     */
    private long mDirtyFlags = -1L;

    public EditOtpAccountDetailsBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private EditOtpAccountDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot indices must match the tags and sViewsWithIds; for example, slot 4 is the name
        // field and slot 2 the icon letter label.
        super(bindingComponent, root, (RelativeLayout) bindings[0], (EditText) bindings[4],
                (ImageView) bindings[8], (LinearLayout) bindings[7], (RelativeLayout) bindings[1],
                (MyriadFontTextView) bindings[10], (MyriadFontTextView) bindings[9],
                (MyriadFontTextView) bindings[3], (MyriadFontTextView) bindings[5],
                (MyriadFontTextView) bindings[2], (MyriadFontTextView) bindings[6],
                (MyriadFontTextView) bindings[11]);
        editOtpAccountDetailsContainer.setTag(null);
        etUserDetails.setTag(null);
        otpAccountIconContainer.setTag(null);
        tvTotpAppName.setTag(null);
        tvTotpDelete.setTag(null);
        tvTotpIssuerIcon.setTag(null);
        tvTotpSave.setTag(null);

        setRootTag(root);
        // The ids 2, 3 and 1 match the delete, save and icon cases in _internalCallbackOnClick.
        deleteClickListener = new OnClickCallbackAdapter(this, 2);
        saveClickListener = new OnClickCallbackAdapter(this, 3);
        iconClickListener = new OnClickCallbackAdapter(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 alone is enough, because every view update in executeBindings is tested
            // against 5 or 4, and 5 includes 4.
            mDirtyFlags = 4;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.otpAccount == variableId) {
            setOtpAccount((TotpAccount) variable);
        } else if (BR.viewModel == variableId) {
            setViewModel((TotpViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setOtpAccount(@Nullable TotpAccount otpAccount) {
        this.otpAccount = otpAccount;
        synchronized (this) {
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.otpAccount);
        super.requestRebind();
    }

    public void setViewModel(@Nullable TotpViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // This sets bit 2, which executeBindings never tests, so the rebind changes no views;
            // the click handlers pick up the new model when tapped.
            mDirtyFlags |= 2;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }

        String stringValue1 = null;
        boolean isAppNameEmpty = false;
        String stringValue3 = null;
        TotpAccount otpAccount = this.otpAccount;

        String appName = null;
        // Mask 5 covers an account change or a full rebind. A null account leaves appName null,
        // which TextUtils.isEmpty treats as empty.
        if ((5 & dirtyFlags) != 0) {
            if (otpAccount != null) {
                stringValue1 = otpAccount.getAccountDisplayName();
                appName = otpAccount.getIssuerName();
            }
            isAppNameEmpty = TextUtils.isEmpty(appName);
            if ((dirtyFlags & 5) != 0) {
                // Records the result of the empty check as a bit so the next step can test it; for
                // example, issuer "example" sets 8, while a null or "" issuer sets 16.
                dirtyFlags |= isAppNameEmpty ? 0x10L : 0x8L;
            }
        }

        // The issuer icon shows the first letter of the issuer name in upper case
        if ((8 & dirtyFlags) != 0) {
            // Bit 8 guarantees appName is non-empty here, so substring(0, 1) cannot go out of
            // range; "example" yields "e", then "E".
            if (appName != null) {
                stringValue3 = appName.substring(0, 1);
            }
            if (stringValue3 != null) {
                stringValue3 = stringValue3.toUpperCase();
            }
        }

        if ((5 & dirtyFlags) != 0) {
            // For an empty issuer, the icon gets the issuer value itself, null or an empty string,
            // so no letter shows.
            if (isAppNameEmpty) {
                stringValue3 = appName;
            }
            // All three texts refresh together whenever the account changes or everything is
            // invalidated.
            TextViewBindingAdapter.setText(this.etUserDetails, stringValue1);
            TextViewBindingAdapter.setText(this.tvTotpAppName, appName);
            TextViewBindingAdapter.setText(this.tvTotpIssuerIcon, stringValue3);
        }

        if ((dirtyFlags & 4) != 0) {
            // Installs the watcher once per full rebind; the three null callbacks mean only the
            // inverse listener is notified of edits.
            TextViewBindingAdapter.setTextWatcher(etUserDetails, null, null, null, userDetailsTextWatcher);
            otpAccountIconContainer.setOnClickListener(iconClickListener);
            tvTotpDelete.setOnClickListener(deleteClickListener);
            tvTotpSave.setOnClickListener(saveClickListener);
        }
    }


    /**
     * Keeps the two-way sync: every edit copies the field's text into the account's display name,
     * and with no account set the edit stays only in the view.
     */
    private InverseBindingListener userDetailsTextWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String nickName = TextViewBindingAdapter.getTextString(etUserDetails);
            TotpAccount otpAccount = EditOtpAccountDetailsBindingImpl.this.otpAccount;
            boolean accountNotNull = (otpAccount != null);
            if (accountNotNull) {
                otpAccount.setAccountDisplayName(nickName);
            }
        }
    };

    @Override
    public void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Each case ignores the tap when no view model is set.
        boolean mViewModelIsNotNull;
        switch (sourceId) {
            case 1:
                TotpViewModel viewModel = this.viewModel;
                mViewModelIsNotNull = viewModel != null;
                if (mViewModelIsNotNull) {
                    viewModel.onChooseImageClicked();
                }
                break;
            case 2:
                TotpViewModel viewModel1 = this.viewModel;
                mViewModelIsNotNull = viewModel1 != null;
                if (mViewModelIsNotNull) {
                    viewModel1.onDeleteOtpAccountBtnClicked();
                }
                break;
            case 3:
                TotpViewModel viewModel2 = this.viewModel;
                mViewModelIsNotNull = viewModel2 != null;
                if (mViewModelIsNotNull) {
                    viewModel2.onSaveOtpAccountBtnClicked();
                }
                break;
        }
    }

    /**
     * Always false, as no observable fields are registered.
     */
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
