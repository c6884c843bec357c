/*
 * Implements the app-row binding: the row shows the entity's app name and sends taps on the
 * details area to the current AppClickListener. Setters record a dirty bit and request a rebind;
 * executeBindings later snapshots the bits and updates only the matching views. Taps go through
 * one OnClickCallbackAdapter, made in the constructor and installed on the first full refresh,
 * into _internalCallbackOnClick, which reads the listener and entity only at tap time.
 */
package com.selrelor.passwordmanager.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter;
import com.selrelor.passwordmanager.credentials.AppClickListener;
import com.selrelor.passwordmanager.model.AppDetailsEntity;

public final class MoreAppsItemBindingImpl extends MoreAppsItemBinding implements OnClickCallbackAdapter.ClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Only the icon has an id and no expression, so it alone goes to slot 3; the details area
        // and name fill slots 1 and 2 from their tags.
        sViewsWithIds.put(R.id.iv_app_icon, 3);
    }

    private final RelativeLayout mRoot;
    private final View.OnClickListener mCallback;
    /**
     * Bit 1 is the entity, bit 2 the callback, bit 4 a full refresh; -1 sets every bit until
     * invalidateAll in the constructor replaces it with 4.
     */
    private long mDirtyFlags = -1L;

    public MoreAppsItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Four slots: root, details area, name text and icon.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private MoreAppsItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order 3, 1, 2 matches the parameter order icon, details area, name of the base
        // constructor.
        super(bindingComponent, root, (ImageView) bindings[3], (RelativeLayout) bindings[1], (MyriadFontTextView) bindings[2]);
        this.mRoot = (RelativeLayout) bindings[0];
        // These tags were only used by mapBindings to locate the views, so they are cleared once
        // mapped.
        this.mRoot.setTag(null);
        this.rlMoreAppsDetails.setTag(null);
        this.tvAppName.setTag(null);
        setRootTag(root);
        // Created once here; rebinding only installs this same object.
        this.mCallback = new OnClickCallbackAdapter(this, 1);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Replaces pending bits with 4, which passes both the 5 and 4 tests, so a full refresh
            // redraws the name and re-installs the listener.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.appDetailsEntity == variableId) {
            setAppDetailsEntity((AppDetailsEntity) variable);
        } else if (BR.callBack == variableId) {
            setCallBack((AppClickListener) variable);
        } else {
            // Returning false tells the caller the id is not a variable of this layout.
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
    public final void setAppDetailsEntity(AppDetailsEntity appDetailsEntity) {
        this.appDetailsEntity = appDetailsEntity;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.appDetailsEntity);
        super.requestRebind();
    }

    @Override
    public final void setCallBack(AppClickListener callBack) {
        this.callBack = callBack;
        synchronized (this) {
            // No rebind test reads bit 2; the click handler picks up the new callback by reading
            // the field when the tap happens.
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(BR.callBack);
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
            // Clearing inside the lock makes a concurrent setter mark bits for a later pass
            // instead of being wiped out.
            this.mDirtyFlags = 0L;
        }
        AppDetailsEntity appDetailsEntity = this.appDetailsEntity;
        String appDetailsEntityAppName = null;

        // Example: flags 1 after an entity change give 1 & 5 != 0, so the name is refreshed, while
        // 1 & 4 = 0 skips the listener.
        if ((dirtyFlags & 5L) != 0) {

            if (appDetailsEntity != null) {
                appDetailsEntityAppName = appDetailsEntity.getAppName();
            }

        }

        if ((dirtyFlags & 4L) != 0) {
            this.rlMoreAppsDetails.setOnClickListener(this.mCallback);
        }

        if ((dirtyFlags & 5L) != 0) {
            TextViewBindingAdapter.setText(this.tvAppName, appDetailsEntityAppName);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        AppDetailsEntity appDetailsEntity = this.appDetailsEntity;
        AppClickListener callBack = this.callBack;

        boolean callBackJavaLangObjectNull = false;
        // A tap with no callback does nothing; the entity passed on may be null.
        if (callBack != null) {
            callBackJavaLangObjectNull = true;
        }

        if (callBackJavaLangObjectNull) {
            callBack.onAppClicked(appDetailsEntity);
        }
    }

}
