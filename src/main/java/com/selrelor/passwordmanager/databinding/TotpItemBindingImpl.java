/*
 * Implements the TOTP row binding. The constructor maps five view slots, keeps the root
 * RelativeLayout for click handling, clears the lookup tags, creates one click callback and
 * invalidates everything. Setters set dirty bits and request a rebind. executeBindings then copies
 * the issuer and display names from the current entry into the two texts, and it attaches the
 * click listener on a full invalidation. A click sends the current entry to the current listener.
 * Dirty bits: 0x1 listener, 0x2 entry, and 0x4 a full invalidation with no variable behind it.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter;

public final class TotpItemBindingImpl extends TotpItemBinding 
    implements OnClickCallbackAdapter.ClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    static {
        // The row contains no included layouts.
        sIncludes = null;

        // The image and the selection icon are found by id at slots 3 and 4; the root (0) and the
        // two texts (1 and 2) are found through binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_totp_image, 3);
        sViewsWithIds.put(R.id.iv_slelected, 4);
    }

    public TotpItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
                               @NonNull View root) {
        // mapBindings fills an Object[5] by slot for the private constructor to cast.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private TotpItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
                                Object[] bindings) {
        super(bindingComponent, root
            , (android.widget.ImageView) bindings[4]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[3]
            , (com.selrelor.andorid.util.MyriadFontTextView) bindings[1]
            , (com.selrelor.andorid.util.MyriadFontTextView) bindings[2]
            );
        // The root RelativeLayout is not a field of TotpItemBinding, so it is kept here to receive
        // the click listener.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvTotpIssuerName.setTag(null);
        this.tvTotpUserName.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickCallbackAdapter(this, 1);
        // Runs after the callback is created, so the first pass attaches a non-null listener to
        // the row.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x4 alone triggers both branches of executeBindings, because the text mask 0x6
            // includes it.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only the listener and entry ids are accepted; any other id returns false and changes
        // nothing.
        boolean variableSet = true;
        if (BR.totpSelectListener == variableId) {
            setTotpSelectListener((com.selrelor.passwordmanager.credentialedit.TotpSelectListener) variable);
        }
        else if (BR.totpEntry == variableId) {
            setTotpEntry((com.selrelor.passwordmanager.otp.model.TotpAccount) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setTotpSelectListener(
            @Nullable com.selrelor.passwordmanager.credentialedit.TotpSelectListener TotpSelectListener) {
        this.mTotpSelectListener = TotpSelectListener;
        synchronized(this) {
            // Bit 0x1 falls under neither mask tested in executeBindings, so a new listener causes
            // no view update; clicks read the field directly.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.totpSelectListener);
        super.requestRebind();
    }
    @Override
    public void setTotpEntry(@Nullable com.selrelor.passwordmanager.otp.model.TotpAccount TotpEntry) {
        this.mTotpEntry = TotpEntry;
        synchronized(this) {
            // Bit 0x2 is within mask 0x6, so a new entry refreshes both texts on the next pass.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.totpEntry);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes are never handled here.
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so that both texts come from the same entry.
        com.selrelor.passwordmanager.otp.model.TotpAccount totpEntry = mTotpEntry;
        java.lang.String totpEntryAccountDisplayName = null;
        java.lang.String totpEntryIssuerName = null;
        // Example: after setTotpEntry, dirtyFlags is 0x2 and 0x2 & 0x6 is nonzero, so both names
        // are read; after only setTotpSelectListener it is 0x1 and the texts are left unchanged.
        if ((dirtyFlags & 0x6L) != 0) {

                // A null entry leaves both names null, and the null text is then passed to both
                // views.
                if (totpEntry != null) {
                    // read totpEntry.accountDisplayName
                    totpEntryAccountDisplayName = totpEntry.getAccountDisplayName();
                    // read totpEntry.issuerName
                    totpEntryIssuerName = totpEntry.getIssuerName();
                }
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // The listener is attached only on a full invalidation; mCallback1 itself never
            // changes.
            this.mboundView0.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTotpIssuerName, totpEntryIssuerName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTotpUserName, totpEntryAccountDisplayName);
        }
    }

    /**
     * sourceId is not checked because 1 is the only callback id; the fields are copied to locals
     * so that one click uses a consistent pair.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // totpSelectListener
        com.selrelor.passwordmanager.credentialedit.TotpSelectListener totpSelectListener = mTotpSelectListener;
        // totpEntry
        com.selrelor.passwordmanager.otp.model.TotpAccount totpEntry = mTotpEntry;
        // totpSelectListener != null
        boolean totpSelectListenderJavaLangObjectNull = false;



        totpSelectListenderJavaLangObjectNull = (totpSelectListener) != (null);
        // Only the listener is checked for null, so onTotpSelected can receive a null entry if
        // none was set.
        if (totpSelectListenderJavaLangObjectNull) {


            totpSelectListener.onTotpSelected(totpEntry);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): totpSelectListener
        flag 1 (0x2L): totpEntry
        flag 2 (0x4L): null
    flag mapping end*/
}
