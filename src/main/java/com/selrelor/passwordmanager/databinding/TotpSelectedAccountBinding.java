/*
 * Binds the selected TOTP account's details: issuer, account name, a token title formatted from a
 * string resource, a letter icon, the current code and a blur overlay. The setters for
 * selectedOtpAccount and viewModel set dirty bits, and so do changes to the view model's
 * showDummyData and showBlurView LiveData. executeBindings copies and clears these bits under the
 * lock, then adds derived bits 0x20 to 0x400 to its local copy to choose what to compute, such as
 * the real code or "000000". Five clicks on the images and the blur view go through
 * OnClickCallbackAdapter to TotpViewModel methods.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.BR;

public final class TotpSelectedAccountBinding extends SelectedOtpDetailsBinding implements com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter.ClickCallback {

    /**
     * Views that have an id but no binding expression go into mapBindings slots 11 to 15 through
     * this table; slots 0 to 10 come from binding tags in the layout.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.content, 11);
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.totp_selected_account_details_header, 12);
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.iv_selected_totp_account_icon, 13);
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.selected_account_totp_code_container, 14);
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.rl_totp_bottom_options, 15);
    }

    /**
     * Field numbers do not follow source ids: mCallback1 reports 3, mCallback2 reports 1,
     * mCallback3 reports 4, mCallback4 reports 2 and mCallback5 reports 5.
     * _internalCallbackOnClick switches on the source id.
     */
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback4;
    private final View.OnClickListener mCallback5;

    /**
     * mapBindings collects 16 views: tagged views at 0 to 10 and the views listed in sViewsWithIds
     * at 11 to 15.
     */
    public TotpSelectedAccountBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private TotpSelectedAccountBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must follow the superclass constructor's parameter order; for example, index
        // 11 is the content view, as mapped in sViewsWithIds.
        super(bindingComponent, root
                , (android.widget.RelativeLayout) bindings[11]
                , (android.widget.ImageView) bindings[6]
                , (android.widget.ImageView) bindings[13]
                , (android.widget.ImageButton) bindings[9]
                , (android.widget.ImageButton) bindings[8]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.RelativeLayout) bindings[15]
                , (android.widget.RelativeLayout) bindings[14]
                , (android.widget.RelativeLayout) bindings[0]
                , (com.github.mmin18.widget.RealtimeBlurView) bindings[10]
                , (android.widget.RelativeLayout) bindings[12]
                , (com.selrelor.andorid.util.MyriadFontTextView) bindings[2]
                , (com.selrelor.andorid.util.MyriadFontTextView) bindings[3]
                , (com.selrelor.andorid.util.MyriadFontTextView) bindings[4]
                , (com.selrelor.andorid.util.MyriadFontTextView) bindings[5]
                , (com.selrelor.andorid.util.MyriadFontTextView) bindings[7]
        );
        // Only the tagged views have their binding tags cleared; the views found by id carry no
        // such tag.
        this.ivBackUpIcon.setTag(null);
        this.ivTotpDetailsViewCopy.setTag(null);
        this.ivTotpDetailsViewPlusIcon.setTag(null);
        this.ivTotpInfo.setTag(null);
        this.selectedOtpDetailsContainer.setTag(null);
        this.totpBlurView.setTag(null);
        this.tvSelectedTotpAccountIcon.setTag(null);
        this.tvSelectedTotpAccountIssuer.setTag(null);
        this.tvSelectedTotpAccountName.setTag(null);
        this.tvSelectedTotpAccountTokenTitle.setTag(null);
        this.tvTotpDetailsViewCodeFirst.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter(this, 3);
        mCallback2 = new com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter(this, 1);
        mCallback3 = new com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter(this, 4);
        mCallback4 = new com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter(this, 2);
        mCallback5 = new com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter(this, 5);
        // A full rebind, so the first pass binds every view and attaches all five click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // 0x10 lies in every mask tested in executeBindings, so this bit alone rebinds all
                // views.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts. The derived bits 0x20 to 0x400 live only in executeBindings' local
        // copy and never reach mDirtyFlags.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * An unknown BR id returns false; a value of the wrong type for a known id fails the cast.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.selectedOtpAccount == variableId) {
            setSelectedOtpAccount((com.selrelor.passwordmanager.otp.model.TotpAccount) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((com.selrelor.passwordmanager.totp.TotpViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x4 is in masks 0x14 and 0x1d, so a new account refreshes its texts and icon and
     * recomputes the shown code. The account object itself is not observed, so its current code is
     * re-read only on a rebind.
     */
    public void setSelectedOtpAccount(com.selrelor.passwordmanager.otp.model.TotpAccount SelectedOtpAccount) {
        this.mSelectedOtpAccount = SelectedOtpAccount;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.selectedOtpAccount);
        super.requestRebind();
    }
    /**
     * Bit 0x8 reaches masks 0x1d and 0x1a, which moves both LiveData observations to the new view
     * model.
     */
    public void setViewModel(com.selrelor.passwordmanager.totp.TotpViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * Local field 0 is showDummyData and field 1 is showBlurView, matching the
     * updateLiveDataRegistration ids in executeBindings.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onShowDummyDataChanged(fieldId);
            case 1 :
                return onShowBlurViewChanged(fieldId);
        }
        return false;
    }
    /**
     * A whole-value LiveData change (BR._all) sets 0x1, which reaches mask 0x1d and chooses the
     * shown code again.
     */
    private boolean onShowDummyDataChanged(int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x2, which reaches only mask 0x1a, so only the blur view's visibility is bound again.
     */
    private boolean onShowBlurViewChanged(int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock keeps changes made during the pass as new bits for
        // the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String accountName = null;
        java.lang.String SelectedOtpAccountIssuerName = null;
        java.lang.String tokenTitle = null;
        // Each field is read once, so the whole pass works with one account and one view model.
        com.selrelor.passwordmanager.otp.model.TotpAccount SelectedOtpAccount = mSelectedOtpAccount;
        java.lang.String issuerNameFirstCharAsIcon = null;
        boolean ShowDummyData = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelShowBlurView = null;
        boolean ShowBlurView = false;
        int ivImageVisibility = 0;
        com.selrelor.passwordmanager.totp.TotpViewModel ViewModel = mViewModel;
        boolean accountImgPathEmpty = false;
        java.lang.String otpCode = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelShowDummyData = null;
        java.lang.Boolean ViewModelShowBlurViewGet = null;
        java.lang.Boolean ViewModelShowDummyDataGet = null;
        java.lang.String imgPath = null;
        android.content.res.Resources viewSelectedTotpAccountTokenTitleResources = null;
        boolean SelectedOtpAccountIssuerNameEmpty = false;

        // Mask 0x14 is selectedOtpAccount or full rebind. With a null account, every string stays
        // null, the token title is still formatted with a null issuer, and both empty checks are
        // true.
        if ((dirtyFlags & 0x14L) != 0) {
            if (SelectedOtpAccount != null) {
                // read SelectedOtpAccount.accountDisplayName
                accountName = SelectedOtpAccount.getAccountDisplayName();
                // read SelectedOtpAccount.issuerName
                SelectedOtpAccountIssuerName = SelectedOtpAccount.getIssuerName();
                // read SelectedOtpAccount.imagePath
                imgPath = SelectedOtpAccount.getImagePath();
            }


            // read @string/totp_code_title_format
            viewSelectedTotpAccountTokenTitleResources = tvSelectedTotpAccountTokenTitle.getResources();
            // read String.format(@string/totp_code_title_format, SelectedOtpAccount.issuerName)
            tokenTitle = viewSelectedTotpAccountTokenTitleResources.getString(com.selrelor.passwordmanager.R.string.totp_code_title_format, SelectedOtpAccountIssuerName);
            // read SelectedOtpAccount.issuerName.empty
            SelectedOtpAccountIssuerNameEmpty = android.text.TextUtils.isEmpty(SelectedOtpAccountIssuerName);
            // read SelectedOtpAccount.imagePath.empty
            accountImgPathEmpty = android.text.TextUtils.isEmpty(imgPath);
            // Records the issuer case in the local flags as 0x400 (empty) or 0x200 (not empty), so
            // the letter icon is derived only for a non-empty issuer.
            if((dirtyFlags & 0x14L) != 0) {
                if(SelectedOtpAccountIssuerNameEmpty) {
                        dirtyFlags |= 0x400L;
                } else {
                        dirtyFlags |= 0x200L;
                }
            }
            // The letter icon is VISIBLE only when the account has no image path; otherwise it is
            // INVISIBLE and still takes up its space. The empty case is also noted as 0x100 and
            // the other as 0x80.
            if((dirtyFlags & 0x14L) != 0) {
                if(accountImgPathEmpty) {
                        dirtyFlags |= 0x100L;
                } else {
                        dirtyFlags |= 0x80L;
                }
            }


            // read SelectedOtpAccount.imagePath.empty ? View.VISIBLE : View.INVISIBLE
            ivImageVisibility = accountImgPathEmpty ? android.view.View.VISIBLE : android.view.View.INVISIBLE;
        }
        // Mask 0x1f is any input bit or a full rebind; the two inner masks choose which LiveData
        // to read again.
        if ((dirtyFlags & 0x1fL) != 0) {

            // Mask 0x1d includes the account bit 0x4 because the shown code depends on both
            // showDummyData and the account.
            if ((dirtyFlags & 0x1dL) != 0) {

                    if (ViewModel != null) {
                        // read ViewModel.showDummyData
                        ViewModelShowDummyData = ViewModel.mShowDummyData;
                    }
                    // Observes showDummyData as local field 0; a null view model passes null and
                    // drops the observation.
                    updateLiveDataRegistration(0, ViewModelShowDummyData);


                    if (ViewModelShowDummyData != null) {
                        // read ViewModel.showDummyData.get()
                        ViewModelShowDummyDataGet = ViewModelShowDummyData.getValue();
                    }

                // read ViewModel.showDummyData.get()?.booleanValue()
                ShowDummyData = ViewDataBinding.safeUnbox(ViewModelShowDummyDataGet);
                if((dirtyFlags & 0x1dL) != 0) {
                    // Derives 0x40 for dummy data and 0x20 for real data; only 0x20 leads to
                    // reading the account's current code. Example: showDummyData false with an
                    // account set gives 0x20, so getCurrentOtp() is called.
                    if(ShowDummyData) {
                            dirtyFlags |= 0x40L;
                    } else {
                            dirtyFlags |= 0x20L;
                    }
                }
            }
            // Mask 0x1a is showBlurView, viewModel or full rebind; a missing view model or an
            // unset value unboxes to false.
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (ViewModel != null) {
                        // read ViewModel.showBlurView
                        ViewModelShowBlurView = ViewModel.mShowBlurView;
                    }
                    // Observes showBlurView as local field 1, replacing any earlier LiveData in
                    // that slot.
                    updateLiveDataRegistration(1, ViewModelShowBlurView);


                    if (ViewModelShowBlurView != null) {
                        // read ViewModel.showBlurView.get()
                        ViewModelShowBlurViewGet = ViewModelShowBlurView.getValue();
                    }

                // read ViewModel.showBlurView.get()?.booleanValue()
                ShowBlurView = ViewDataBinding.safeUnbox(ViewModelShowBlurViewGet);
            }
        }
        // Reached only when dummy data is off; with a null account, otpCode stays null.
        if ((dirtyFlags & 0x20L) != 0) {

                if (SelectedOtpAccount != null) {
                    // read SelectedOtpAccount.currentOtp
                    otpCode = SelectedOtpAccount.getCurrentOtp();
                }
        }
        // Runs only for a non-empty issuer, so substring(0, 1) always has a character to take:
        // issuer "acme" gives "a", then "A".
        if((dirtyFlags & 0x200L) != 0) {
            // read SelectedOtpAccount.issuerName.substring(0, 1)
            if (SelectedOtpAccountIssuerName != null) {
                issuerNameFirstCharAsIcon = SelectedOtpAccountIssuerName.substring(0, 1);
            }
            if(issuerNameFirstCharAsIcon != null) {
                // read SelectedOtpAccount.issuerName.substring(0, 1).toUpperCase()
                issuerNameFirstCharAsIcon = (issuerNameFirstCharAsIcon).toUpperCase();
            }
        }
        // Example: showDummyData true sets 0x40 and leaves 0x20 clear, so otpCode is never read
        // and "000000" is shown.
        if ((dirtyFlags & 0x1dL) != 0) {

                // read ShowDummyData ? "000000" : SelectedOtpAccount.currentOtp
                otpCode = ShowDummyData ? "000000" : otpCode;
        }
        if ((dirtyFlags & 0x14L) != 0) {
                // an empty issuer name is shown as is, otherwise its upper-cased first letter
                if (SelectedOtpAccountIssuerNameEmpty) {
                        issuerNameFirstCharAsIcon = SelectedOtpAccountIssuerName;
                }
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // The blur view's visibility follows the unboxed showBlurView, which is false when the
            // view model or the value is missing.
            com.selrelor.passwordmanager.binding.BindingAdapters.setVisibilityBoolean(this.totpBlurView, ShowBlurView);
        }
        // The five listeners never change after construction, so they are attached only on a full
        // rebind.
        if((dirtyFlags & 0x10L) != 0) {

            this.ivBackUpIcon.setOnClickListener(mCallback4);
            this.ivTotpDetailsViewCopy.setOnClickListener(mCallback3);
            this.ivTotpDetailsViewPlusIcon.setOnClickListener(mCallback1);
            this.ivTotpInfo.setOnClickListener(mCallback2);
            this.totpBlurView.setOnClickListener(mCallback5);
        }
        // Mask 0x14 sets every text derived from the account, plus the letter icon's visibility,
        // from the values worked out above.
        if((dirtyFlags & 0x14L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSelectedTotpAccountIcon, issuerNameFirstCharAsIcon);
            this.tvSelectedTotpAccountIcon.setVisibility(ivImageVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSelectedTotpAccountIssuer, SelectedOtpAccountIssuerName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSelectedTotpAccountName, accountName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSelectedTotpAccountTokenTitle, tokenTitle);
        }
        // Uses the same mask 0x1d that chose otpCode, so the shown code and its source always
        // change together.
        if ((dirtyFlags & 0x1dL) != 0) {

            com.selrelor.passwordmanager.binding.BindingAdapters.setDisplayOtp(this.tvTotpDetailsViewCodeFirst, otpCode);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // SelectedOtpAccount
        com.selrelor.passwordmanager.otp.model.TotpAccount SelectedOtpAccount = mSelectedOtpAccount;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.selrelor.passwordmanager.totp.TotpViewModel viewModel = mViewModel;



        // Source id 1 (ivTotpInfo) and id 2 (ivBackUpIcon) both call onInfoIconClicked; id 3 (plus
        // icon) calls onAddOtpAccountBtnClicked; id 4 (copy icon) calls onCopyOtpCodeBtnClicked;
        // id 5 (blur view) calls onBlurViewClicked. With a null view model, the click is ignored.
        switch(sourceId) {
            case 1: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onInfoIconClicked();
                }
                break;
            }
            case 2: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onInfoIconClicked();
                }
                break;
            }
            case 3: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onAddOtpAccountBtnClicked();
                }
                break;
            }
            case 4: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // Passes the account read at click time, which is null if none has been set.
                    viewModel.onCopyOtpCodeBtnClicked(SelectedOtpAccount);
                }
                break;
            }
            case 5: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onBlurViewClicked();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: ViewModel.showDummyData
        0x2L: ViewModel.showBlurView
        0x4L: selectedOtpAccount
        0x8L: viewModel
        0x10L: full rebind
        0x20L / 0x40L: ShowDummyData false / true
        0x80L / 0x100L: SelectedOtpAccount.imagePath not empty / empty
        0x200L / 0x400L: SelectedOtpAccount.issuerName not empty / empty
    */
}
