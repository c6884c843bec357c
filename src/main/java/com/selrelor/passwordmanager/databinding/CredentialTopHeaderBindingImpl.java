/*
 * Keeps the credential header in step with one HeaderUIItem. Setting the item marks a dirty bit
 * and asks for a rebind. executeBindings then copies the item's title and app name into two text
 * views, and its two visibility ints onto the edit icon and the more-apps view. Bit 0x1 means the
 * item changed and bit 0x2 means everything must be redrawn; either one leads to the same full
 * update. The dirty word is read and written only under this object's monitor.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.addcredential.HeaderUIItem;

import de.hdodenhof.circleimageview.CircleImageView;

public final class CredentialTopHeaderBindingImpl extends CredentialTopHeaderBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The app icon is found by its view id and stored in slot 5 of the bindings array.
        // mapBindings locates the other five slots without an id entry.
        sViewsWithIds.put(R.id.iv_app_icon, 5);
    }

    @NonNull
    private final RelativeLayout mboundView0;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x2 before
     * any pass runs.
     */
    private long mDirtyFlags = -1L;

    public CredentialTopHeaderBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private CredentialTopHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, ((CircleImageView) bindings[5])
                , ((ImageView) bindings[3])
                , ((com.selrelor.andorid.util.MyriadFontTextView) bindings[2])
                , ((com.selrelor.andorid.util.MyriadFontTextView) bindings[1])
                , ((com.selrelor.andorid.util.MyriadFontTextView) bindings[4])
        );
        this.ivEditAppUrl.setTag(null);
        this.mboundView0 = ((RelativeLayout) bindings[0]);
        this.mboundView0.setTag(null);
        this.tvAppName.setTag(null);
        this.tvLetsConfigure.setTag(null);
        this.tvMoreApps.setTag(null);
        setRootTag(root);
        // Comes after every field is assigned. The first pass fills the views even if
        // setHeaderUIData is never called, using null texts and visibility 0.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites instead of ORing, because 0x2 on its own already selects every update in
            // executeBindings.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for any id other than headerUIData, so a caller can tell the variable is not
     * part of this layout. A value of the wrong type throws ClassCastException at the cast.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.headerUIData == variableId) {
            setHeaderUIData((HeaderUIItem) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setHeaderUIData(@Nullable HeaderUIItem headerUIData) {
        // The field is written before the bit is set, so the pass triggered by the bit reads the
        // new item.
        this.mHeaderUIData = headerUIData;
        synchronized (this) {
            mDirtyFlags |= 0x1;
        }
        notifyPropertyChanged(BR.headerUIData);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step. A setter that runs during this pass then
        // sets a fresh bit and schedules another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // headerUIData
        HeaderUIItem headerUIData = this.mHeaderUIData;
        // headerUIData.title
        java.lang.String headerUIDataTitle = null;
        // headerUIData.editAppNameIconVisibility
        int headerUIDataEditAppNameIconVisibility = 0;
        // headerUIData.moreAppsBtnVisibility
        int headerUIDataMoreAppsBtnVisibility = 0;
        // headerUIData.appName
        java.lang.String headerUIDataAppName = null;


        // Mask 0x3 covers both the item bit and the redraw bit. With a null item both texts become
        // null and both visibilities become 0, which is View.VISIBLE, so the edit icon and the
        // more-apps view are shown.
        if ((dirtyFlags & 0x3L) != 0) {

                // read headerUIData.title
                headerUIDataTitle = headerUIData != null ? headerUIData.getTitle() : null;
                // read headerUIData.appName
                headerUIDataAppName = headerUIData != null ? headerUIData.getAppName() : null;
                // read headerUIData.moreAppsBtnVisibility
                headerUIDataMoreAppsBtnVisibility = headerUIData != null ? headerUIData.getMoreAppsBtnVisibility() : 0;
                // read headerUIData.editAppNameIconVisibility
                headerUIDataEditAppNameIconVisibility = headerUIData != null ? headerUIData.getEditAppNameIconVisibility() : 0;
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.ivEditAppUrl.setVisibility(headerUIDataEditAppNameIconVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAppName, headerUIDataAppName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvLetsConfigure, headerUIDataTitle);
            this.tvMoreApps.setVisibility(headerUIDataMoreAppsBtnVisibility);
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is registered, so there is never anything to mark dirty.
        return false;
    }

}
