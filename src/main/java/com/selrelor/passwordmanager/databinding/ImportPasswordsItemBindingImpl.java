/*
 * Fills one import list item from a PasswordEntry. Setting the entry marks it dirty and schedules
 * a rebind, and executeBindings then copies the entry's user name into tvAccountName. The
 * constructor looks up the views once into seven slots: the root in slot 0, tvAccountName in slot
 * 1 through its binding tag, and the rest by id. Dirty bit 0x1 means the entry changed and 0x2
 * means rebind everything; either one leads to the same single text update.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.BR;

public final class ImportPasswordsItemBindingImpl extends ImportPasswordsItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // These slot numbers must match the casts in the private constructor: 2 icon container, 3
        // icon, 4 first letter, 5 details, 6 URL.
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.rl_account_icon, 2);
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.iv_account_icon, 3);
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.tv_account_first_letter, 4);
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.rl_account_details, 5);
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.tv_url, 6);
    }
    // views
    @NonNull
    private final RelativeLayout rootLayout;

    public ImportPasswordsItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ImportPasswordsItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (de.hdodenhof.circleimageview.CircleImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[2]
            , (com.selrelor.andorid.util.MyriadFontTextView) bindings[4]
            , (com.selrelor.andorid.util.MyriadFontTextView) bindings[1]
            , (com.selrelor.andorid.util.MyriadFontTextView) bindings[6]
            );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // tvAccountName carries a binding expression, so its lookup tag is cleared like the
        // root's.
        this.tvAccountName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Replaces all flags with 0x2. The constructor calls this, so the first rebind writes
            // the name even before any entry is set.
            mDirtyFlags = 0x2L;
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

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any id other than userCredential returns false, leaving that variable unhandled here.
        if (BR.userCredential == variableId) {
            setUserCredential((com.selrelor.passwordmanager.model.PasswordEntry) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setUserCredential(@Nullable com.selrelor.passwordmanager.model.PasswordEntry UserCredential) {
        this.mUserCredential = UserCredential;
        synchronized(this) {
            // OR keeps any pending 0x2, so setting the entry before the first rebind still
            // produces a full pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.userCredential);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The flags are copied and reset under the lock, so a flag set while this pass runs is
            // kept for the next pass.
            mDirtyFlags = 0;
        }
        java.lang.String userCredentialUserName = null;
        com.selrelor.passwordmanager.model.PasswordEntry userCredential = mUserCredential;

        // The 0x3 mask accepts either bit. After setUserCredential the flags are 0x1, 0x1 & 0x3 =
        // 0x1, so the name is read and set.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null entry leaves the name null, which clears the text instead of throwing.
                if (userCredential != null) {
                    // read userCredential.userName
                    userCredentialUserName = userCredential.getUserName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAccountName, userCredentialUserName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
