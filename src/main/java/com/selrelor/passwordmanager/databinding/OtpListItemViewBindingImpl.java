/*
 * Binds an otp_list_item_view row to a TotpAccount and a TotpViewModel. Setters store the
 * variable, set a dirty bit and request a rebind; executeBindings clears the bits and writes the
 * issuer name and the click listener as the bits require. A row tap goes through
 * OnClickCallbackAdapter to _internalCallbackOnClick, which passes the current account to the view
 * model.
 */
package com.selrelor.passwordmanager.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter;
import com.selrelor.passwordmanager.otp.model.TotpAccount;
import com.selrelor.passwordmanager.totp.TotpViewModel;

/**
 * Concrete binding for otp_list_item_view. It shows the account's issuer name and hands a tap on
 * the row to the view model as a user selection.
 */
public final class OtpListItemViewBindingImpl extends OtpListItemViewBinding implements OnClickCallbackAdapter.ClickCallback {

    /**
     * The layout includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each id to its slot in the bindings array, which the constructor casts in the same
        // order; slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_totp_list_image, 1);
        sViewsWithIds.put(R.id.progress_bar_totp, 2);
        sViewsWithIds.put(R.id.rl_totp_list_image, 3);
        sViewsWithIds.put(R.id.tv_totp_app_name, 4);
        sViewsWithIds.put(R.id.tv_totp_list_image, 5);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    /**
     * One adapter created in the constructor with callback id 1, reused for every bind.
     */
    @NonNull
    private final View.OnClickListener mCallback1;

    /**
     * mapBindings finds 6 views, the root plus the five mapped ids.
     */
    public OtpListItemViewBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private OtpListItemViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[1]
            , (android.widget.ProgressBar) bindings[2]
            , (android.widget.RelativeLayout) bindings[3]
            , (com.selrelor.andorid.util.MyriadFontTextView) bindings[4]
            , (com.selrelor.andorid.util.MyriadFontTextView) bindings[5]
            );
        // Clearing the root's tag and setting the root tag lets the framework find this binding
        // from the view.
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickCallbackAdapter(this, 1);
        // The mDirtyFlags initializer of -1 has already run, and invalidateAll replaces it with
        // 0x4 so the first bind sets everything.
        invalidateAll();
    }

    /**
     * 0x4 is set only here, so a full rebind is the only way the click listener is attached again.
     */
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for any variable id other than otpAccount and viewModel.
     */
    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.otpAccount == variableId) {
            setOtpAccount((TotpAccount) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((TotpViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x1, which makes the next bind refresh the issuer name.
     */
    @Override
    public final void setOtpAccount(@Nullable TotpAccount OtpAccount) {
        this.mOtpAccount = OtpAccount;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.otpAccount);
        super.requestRebind();
    }

    /**
     * Sets bit 0x2; executeBindings writes nothing for this bit because the view model is read
     * only on click.
     */
    @Override
    public final void setViewModel(@Nullable TotpViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * No observable fields are bound, so field changes never trigger a rebind.
     */
    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * The flags are copied and cleared under the lock, so a setter racing with this bind marks the
     * next bind dirty rather than being lost.
     */
    @Override
    protected final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        TotpAccount otpAccount = mOtpAccount;
        String otpAccountIssuerName = null;

        // Mask 0x5 covers an account change (0x1) or a full rebind (0x4); a null account leaves
        // the name null.
        if ((dirtyFlags & 0x5L) != 0) {
                if (otpAccount != null) {
                    // read otpAccount.issuerName
                    otpAccountIssuerName = otpAccount.getIssuerName();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x4L) != 0) {
            // Runs only on a full rebind, such as the first one from the constructor.
            this.mboundView0.setOnClickListener(mCallback1);
        }
        // The text is set even when the name is null, clearing what a recycled row showed.
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.tvTotpAppName, otpAccountIssuerName);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        TotpViewModel viewModel = mViewModel;
        // Only one callback exists, so sourceId is ignored; with no view model the tap does
        // nothing, and a null account is passed on as is.
        TotpAccount otpAccount = mOtpAccount;
        if (viewModel != null) {
            viewModel.onOtpAccountSelected(otpAccount, false);
        }
    }
    // dirty flag
    private long mDirtyFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): otpAccount
        flag 1 (0x2L): viewModel
        flag 2 (0x3L): null
    flag mapping end*/
}
