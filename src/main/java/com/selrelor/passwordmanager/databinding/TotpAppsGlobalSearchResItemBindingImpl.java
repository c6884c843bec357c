/*
 * Binds one search result row by copying an OtpAccount's issuer and display names into two text
 * views and showing or hiding the blur overlay from the protectOtp flag. Each setter stores its
 * value, sets a dirty bit and asks for a rebind. executeBindings later takes and clears those bits
 * under the object's lock and updates only the views whose bits are set. The view fields come from
 * sViewsWithIds through mapBindings, and the constructor marks everything dirty so the first pass
 * fills every view.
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
import com.selrelor.passwordmanager.model.OtpAccount;

/**
 * Concrete binding for totp_apps_global_search_res_item. It shows the issuer and account names and
 * covers the code with the blur view while protectOtp is set.
 */
public final class TotpAppsGlobalSearchResItemBindingImpl extends TotpAppsGlobalSearchResItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Pairs each view ID with its slot in the bindings array. Slot 0 is the root and has no ID
        // here, so the ten IDs fill slots 1 to 10 and mapBindings is asked for 11 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_copy_totp, 1);
        sViewsWithIds.put(R.id.iv_totp_list_image, 2);
        sViewsWithIds.put(R.id.progress_bar_totp, 3);
        sViewsWithIds.put(R.id.rl_start, 4);
        sViewsWithIds.put(R.id.rl_totp_list_image, 5);
        sViewsWithIds.put(R.id.totp_blur_view, 6);
        sViewsWithIds.put(R.id.tv_selected_totp_account_name, 7);
        sViewsWithIds.put(R.id.tv_totp_app_name, 8);
        sViewsWithIds.put(R.id.tv_totp_code, 9);
        sViewsWithIds.put(R.id.tv_totp_list_image, 10);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    public TotpAppsGlobalSearchResItemBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private TotpAppsGlobalSearchResItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (android.widget.ImageView) bindings[1]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[2]
            , (android.widget.ProgressBar) bindings[3]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[5]
            , (com.github.mmin18.widget.RealtimeBlurView) bindings[6]
            , (com.selrelor.andorid.util.MyriadFontTextView) bindings[7]
            , (com.selrelor.andorid.util.MyriadFontTextView) bindings[8]
            , (com.selrelor.andorid.util.MyriadFontTextView) bindings[9]
            , (com.selrelor.andorid.util.MyriadFontTextView) bindings[10]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // This runs last, after every view field is set, because it schedules the first
        // executeBindings.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 falls inside both masks used in executeBindings (0x5 and 0x6), so one
                // full invalidate refreshes the blur and both texts. It replaces the starting
                // value of -1 rather than adding to it.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // A set bit means a setter or invalidateAll has run since executeBindings last cleared
            // the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.protectOtp == variableId) {
            // safeUnbox turns a null Boolean into false, so passing null hides the blur view.
            setProtectOtp(androidx.databinding.ViewDataBinding.safeUnbox((Boolean) variable));
        }
        else if (BR.otpAccount == variableId) {
            setOtpAccount((OtpAccount) variable);
        }
        else {
            // Unknown variable IDs are left alone and reported by returning false.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setProtectOtp(boolean ProtectOtp) {
        this.protectOtp = ProtectOtp;
        synchronized(this) {
            // Only bit 0x1 is set, so the next pass touches the blur view; 0x1 & 0x6 is 0, so the
            // texts stay as they are.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.protectOtp);
        super.requestRebind();
    }

    @Override
    public final void setOtpAccount(@Nullable OtpAccount OtpAccount) {
        this.otpAccount = OtpAccount;
        synchronized(this) {
            // Bit 0x2 matches mask 0x6 only, so changing the account redraws the two names and not
            // the blur view.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.otpAccount);
        super.requestRebind();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched here, so field changes never trigger a rebind.
        return false;
    }

    @Override
    protected final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are taken and cleared in one locked step, so a setter that runs meanwhile
            // sets fresh bits for the next pass instead of losing them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean protectOtp = this.protectOtp;
        OtpAccount otpAccount = this.otpAccount;
        int protectOtpViewVISIBLEViewGONE = 0;
        String otpAccountIssuerName = null;
        String otpAccountAccountDisplayName = null;

        if ((dirtyFlags & 0x5L) != 0) {
                // protectOtp ? View.VISIBLE : View.GONE
                protectOtpViewVISIBLEViewGONE = ((protectOtp) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0x6L) != 0) {
                // With a null account both names stay null, and the two text views are cleared.
                if (otpAccount != null) {
                    // read otpAccount.issuerName
                    otpAccountIssuerName = otpAccount.getIssuerName();
                    // read otpAccount.accountDisplayName
                    otpAccountAccountDisplayName = otpAccount.getAccountDisplayName();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {
            // For example, protectOtp true gives VISIBLE so the blur covers the code, and false
            // gives GONE.
            this.totpBlurView.setVisibility(protectOtpViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.tvSelectedTotpAccountName, otpAccountAccountDisplayName);
            TextViewBindingAdapter.setText(this.tvTotpAppName, otpAccountIssuerName);
        }
    }
    // dirty flag
    private long mDirtyFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): protectOtp
        flag 1 (0x2L): otpAccount
        flag 2 (0x3L): null
    flag mapping end*/
}
