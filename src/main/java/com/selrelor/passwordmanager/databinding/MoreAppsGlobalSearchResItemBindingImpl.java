/*
 * Fills a search result row from an AppDetailsEntity. setAppDetails stores the entity and flags a
 * rebind. executeBindings reads the entity's logo URL and name and hands them to
 * BindingAdapters.setImage and TextViewBindingAdapter.setText. The constructor finds the views by
 * tag through mapBindings and schedules the first full bind. mDirtyFlags, guarded by the instance
 * lock, is the state shared between the setter and the binding pass.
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

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.model.AppDetailsEntity;

import de.hdodenhof.circleimageview.CircleImageView;

public final class MoreAppsGlobalSearchResItemBindingImpl extends MoreAppsGlobalSearchResItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // With no id map, the three views are found by tag: root at slot 0, logo at 1, title at 2.
        sViewsWithIds = null;
    }

    /**
     * Bit 0x1 marks new app details, 0x2 a full invalidation; invalidateAll replaces the initial
     * -1 with 0x2.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final RelativeLayout rootLayout;

    public MoreAppsGlobalSearchResItemBindingImpl(@NonNull final DataBindingComponent bindingComponent,
     @NonNull View root) {
        this(bindingComponent, root
         , mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private MoreAppsGlobalSearchResItemBindingImpl(@NonNull final DataBindingComponent bindingComponent,
     @NonNull View root
            , Object[] bindings) {
        super(bindingComponent, root,
         (CircleImageView) bindings[1],
         (MyriadFontTextView) bindings[2]);
        // Lookup tags are cleared once each tagged view is resolved.
        this.ivLogo.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvAppTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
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
        // Other variable ids return false without touching state.
        if (BR.appDetails == variableId) {
            setAppDetails((AppDetailsEntity) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setAppDetails(@Nullable AppDetailsEntity appDetails) {
        this.appDetails = appDetails;
        synchronized (this) {
            // ORed so a pending full invalidation is not dropped.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.appDetails);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, @Nullable Object object,
     int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and resetting under the lock lets a setter running mid-pass queue another
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AppDetailsEntity appDetails = this.appDetails;
        java.lang.String appDetailsAppLogoUrl = null;
        java.lang.String appDetailsAppName = null;
        // Either dirty bit re-reads both values. With null details, both stay null, so setImage
        // receives a null URL and the title is set to null, replacing what an earlier binding
        // showed.
        if ((dirtyFlags & 0x3L) != 0) {
            if (appDetails != null) {
                // read appDetails.appLogoUrl
                appDetailsAppLogoUrl = appDetails.getAppLogoUrl();
                // read appDetails.appName
                appDetailsAppName = appDetails.getAppName();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            com.selrelor.passwordmanager.binding.BindingAdapters.setImage(this.ivLogo, appDetailsAppLogoUrl);
            TextViewBindingAdapter.setText(this.tvAppTitle, appDetailsAppName);
        }
    }
}
