/*
 * Fills a search-result row from a PasswordEntry: the user name, the app's logo, and a title that
 * is the app name or, when that is empty, the app URL. setCredential marks a dirty bit and
 * requests a rebind; executeBindings snapshots the bits, reads the credential and its
 * AppDetailsEntity, and chooses the title. It also sets two further bits on its own local copy to
 * decide whether the URL must be read.
 */
package com.selrelor.passwordmanager.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.binding.BindingAdapters;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.model.PasswordEntry;

public final class MyAppsGlobalSearchResItemBindingImpl extends MyAppsGlobalSearchResItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The edit icon has an id but no expression, so it is placed in slot 4 and never updated
        // here.
        sViewsWithIds.put(R.id.iv_edit, 4);
    }

    private final CardView mRoot;
    /**
     * Bit 1 is a new credential and bit 2 a full refresh; bits 4 and 8 are only set on the local
     * copy in executeBindings.
     */
    private long mDirtyFlags = -1L;

    public MyAppsGlobalSearchResItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, MyAppsGlobalSearchResItemBindingImpl.sIncludes, sViewsWithIds));
    }

    private MyAppsGlobalSearchResItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 4, 1, 2, 3 feed the base constructor's edit icon, logo, app title and user title
        // in that order.
        super(bindingComponent, root, (ImageView) bindings[4], (ImageView) bindings[1], (MyriadFontTextView) bindings[2], (MyriadFontTextView) bindings[3]);
        this.ivLogo.setTag(null);
        this.mRoot = (CardView) bindings[0];
        this.mRoot.setTag(null);
        this.tvAppTitle.setTag(null);
        this.tvUserTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Replaces pending bits with 2, which passes the 3 test, so every bound view is
            // redrawn.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.credential == variableId) {
            setCredential((PasswordEntry) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public final void setCredential(PasswordEntry credential) {
        this.credential = credential;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.credential);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // The defaults are what reach the views when the credential or its AppDetailsEntity is
        // null.
        boolean appDetailsEntityAppNameIsEmpty = false;
        String credentialUserName = null;
        String appDetailsEntityAppLogoUrl = null;
        PasswordEntry credential = this.credential;
        String appDetailsEntityAppUrl = null;
        String appDetailsEntityAppName = null;
        AppDetailsEntity appDetailsEntity = null;

        if ((dirtyFlags & 3L) != 0) {
            if (credential != null) {
                credentialUserName = credential.getUserName();
                appDetailsEntity = credential.getAppDetailsEntity();
            }

            // A null AppDetailsEntity leaves both logo URL and name null.
            if (appDetailsEntity != null) {
                appDetailsEntityAppLogoUrl = appDetailsEntity.getAppLogoUrl();
                appDetailsEntityAppName = appDetailsEntity.getAppName();
            }

            // TextUtils.isEmpty is true for null as well as for an empty string, so a missing
            // entity also counts as an empty name.
            appDetailsEntityAppNameIsEmpty = TextUtils.isEmpty(appDetailsEntityAppName);
            if ((dirtyFlags & 3L) != 0) {
                if (appDetailsEntityAppNameIsEmpty) {
                    // Bit 8 means the URL is needed and bit 4 means the name is used; both live
                    // only in the local copy and are never stored back.
                    dirtyFlags |= 8L;
                } else {
                    dirtyFlags |= 4L;
                }
            }
        }

        // The app URL is only needed when the app name is empty
        if ((dirtyFlags & 8L) != 0) {
            // The entity can still be null here, in which case the title ends up null.
            if (appDetailsEntity != null) {
                appDetailsEntityAppUrl = appDetailsEntity.getAppUrl();
            }
        }

        if ((dirtyFlags & 3L) != 0) {
            // Example: name "" makes the empty test true, so bit 8 is set, the URL is read and
            // shown as the title; a non-empty name is shown and the URL is never read.
            String appNameOrAppUrl = (appDetailsEntityAppNameIsEmpty) ? appDetailsEntityAppUrl : appDetailsEntityAppName;
            BindingAdapters.setImage(this.ivLogo, appDetailsEntityAppLogoUrl);
            TextViewBindingAdapter.setText(this.tvAppTitle, appNameOrAppUrl);
            TextViewBindingAdapter.setText(this.tvUserTitle, credentialUserName);
        }
    }

}
