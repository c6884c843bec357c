/*
 * Binds one row of a list of apps: it shows the app name from an AppDetailsEntity and routes taps
 * on the details area to an AppClickListener. The setters store the variable, mark a dirty bit and
 * ask the data-binding framework for a rebind. The framework later calls executeBindings, which
 * reads and clears the bits under a lock and only touches the views those bits cover. The tap is
 * not wired into the bindings themselves: one click adapter, made in the constructor, calls back
 * into _internalCallbackOnClick, which reads the current listener and entity at the moment of the
 * tap.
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

public final class MoreAppsDiffColorItemBindingImpl extends MoreAppsItemViewBinding implements OnClickCallbackAdapter.ClickCallback {

    /**
     * No included layouts, so mapBindings has no nested bindings to build.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Puts views that have an id but no binding expression into slots 3 to 5 of the bindings
     * array; slots 0 to 2 are filled from the views' binding tags.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_app_icon, 3);
        sViewsWithIds.put(R.id.rl_diff_color, 4);
        sViewsWithIds.put(R.id.rl_more_apps_app_name, 5);
    }

    private final RelativeLayout mRoot;
    private final View.OnClickListener mCallback;
    /**
     * Bit 1 marks a new entity, bit 2 a new callback and bit 4 a full refresh; it starts with
     * every bit set until the constructor's invalidateAll replaces it with 4.
     */
    private long mDirtyFlags = -1;

    public MoreAppsDiffColorItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Six slots: the root, the two bound views and the three id-only views mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));

    }

    private MoreAppsDiffColorItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (ImageView) bindings[3]
                , (View) bindings[4]
                , (RelativeLayout) bindings[5]
                , (RelativeLayout) bindings[1],
                (MyriadFontTextView) bindings[2]);
        this.mRoot = (RelativeLayout) bindings[0];
        // The binding tags were only needed so mapBindings could locate these views, so they are
        // cleared here.
        this.mRoot.setTag(null);
        this.rlMoreAppsDetails.setTag(null);
        this.tvAppName.setTag(null);

        setRootTag(root);
        // A single adapter with source id 1 is built once and reused by every rebind, so the
        // listener object never changes.
        this.mCallback = new OnClickCallbackAdapter(this, 1);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: pending bits are replaced by bit 4 alone, which still
            // passes both tests in executeBindings (4 & 5 and 4 & 4), so the name and the listener
            // are both refreshed.
            mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        if (BR.appDetailsEntity == variableId) {
            setAppDetailsEntity((AppDetailsEntity) variable);
        } else if (BR.callBack == variableId) {
            setCallBack((AppClickListener) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public final void setAppDetailsEntity(AppDetailsEntity appDetailsEntity) {
        this.appDetails = appDetailsEntity;
        synchronized (this) {
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.appDetailsEntity);
        super.requestRebind();
    }

    @Override
    public final void setCallBack(AppClickListener callBack) {
        this.callBack = callBack;
        synchronized (this) {
            // No test in executeBindings reads bit 2; a new callback takes effect because the
            // click handler reads the field when tapped.
            mDirtyFlags |= 2;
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
            // Reading and clearing under the lock means a setter that runs during this pass marks
            // bits for the next pass instead of being lost.
            mDirtyFlags = 0;
        }
        AppDetailsEntity appDetailsEntity = this.appDetails;
        String appDetailsEntityAppName = null;

        // Example: after construction and one setAppDetailsEntity the flags are 4 | 1 = 5, so the
        // name is read and the listener set; a later entity change leaves only 1, which updates
        // the name alone.
        if ((dirtyFlags & 5) != 0) {

            // A null entity leaves the name null, so the text view is given null.
            if (appDetailsEntity != null) {
                // read appDetailsEntity.appName
                appDetailsEntityAppName = appDetailsEntity.getAppName();
            }
        }

        if ((dirtyFlags & 4) != 0) {

            this.rlMoreAppsDetails.setOnClickListener(mCallback);
        }

        if ((dirtyFlags & 5) != 0) {

            TextViewBindingAdapter.setText(this.tvAppName, appDetailsEntityAppName);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {

        AppDetailsEntity appDetailsEntity = this.appDetails;
        AppClickListener callBack = this.callBack;

        boolean callBackJavaLangObjectNull = false;
        // With no callback the tap is dropped; otherwise the entity is passed as it is now, which
        // may be null.
        if ((callBack) != (null)) {
            callBackJavaLangObjectNull = true;
        }
        if (callBackJavaLangObjectNull) {
            callBack.onAppClicked(appDetailsEntity);
        }
    }
}
