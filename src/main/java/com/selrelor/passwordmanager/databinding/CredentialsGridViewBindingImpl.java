/*
 * Wires the credentials screen's two buttons to the view-model. On the first binding pass it
 * attaches one click adapter to the add-app text and one to the restore area. Later clicks come
 * back through _internalCallbackOnClick carrying the adapter's id. Setting the activity or the
 * view-model only records a dirty bit and schedules a pass, because no view shows either value.
 * The click handler reads both fields at the moment of the click. The dirty mask is read and
 * written under this object's monitor.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter;

public final class CredentialsGridViewBindingImpl extends CredentialsGridViewBinding implements OnClickCallbackAdapter.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Slots 4 to 7 are views with ids but no binding expression. The other slots come from binding
     * tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * The root RelativeLayout sits in slot 0 and is kept private, since no public field exposes
     * it.
     */
    @NonNull
    private final android.widget.RelativeLayout rlRoot;
    /**
     * This adapter has id 1 and is attached to tvAddApp.
     */
    @Nullable
    private final View.OnClickListener mCallback11;
    /**
     * This adapter has id 2 and is attached to llRestore. The field names do not follow the id
     * order.
     */
    @Nullable
    private final View.OnClickListener mCallback10;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.rlContent, 4);
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.rv_user_credentials_list, 5);
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.rl_empty_message, 6);
        sViewsWithIds.put(com.selrelor.passwordmanager.R.id.iv_google_drive, 7);
    }

    // 0x1: activity, 0x2: viewModel, 0x4: initial binding
    private long mDirtyFlags = -1L;

    public CredentialsGridViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has eight slots, indexes 0 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private CredentialsGridViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root,
                                           @Nullable Object[] bindings) {
        super(bindingComponent, root, (android.widget.ImageView) bindings[7]
                , (android.widget.RelativeLayout) bindings[2]
                , (android.widget.RelativeLayout) bindings[4]
                , (android.widget.LinearLayout) bindings[6]
                , (android.widget.RelativeLayout) bindings[3]
                , (androidx.recyclerview.widget.RecyclerView) bindings[5]
                , (com.selrelor.andorid.util.MyriadFontTextView) bindings[1]
        );


        // Clears the binding tags on the views that mapBindings found by tag.
        this.llRestore.setTag(null);
        this.rlRoot = (android.widget.RelativeLayout) bindings[0];
        this.rlRoot.setTag(null);
        this.rlLoading.setTag(null);
        this.tvAddApp.setTag(null);
        setRootTag(root);
        // listeners
        mCallback11 = new OnClickCallbackAdapter(this, 1);
        mCallback10 = new OnClickCallbackAdapter(this, 2);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x4 is the only bit executeBindings tests, so the first pass after this call
            // attaches both listeners.
            mDirtyFlags = 0x4L;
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
        // Unknown ids return false, so a generic caller learns that this layout does not use them.
        if (com.selrelor.passwordmanager.BR.activity == variableId) {
            setActivity((android.app.Activity) variable);
        } else if (com.selrelor.passwordmanager.BR.viewModel == variableId) {
            setViewModel((com.selrelor.passwordmanager.credentials.CredentialsViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setActivity(@Nullable android.app.Activity activity) {
        // The bit and the rebind change no view, because 0x1 & 0x4 = 0. The stored activity is
        // read at the next restore click.
        this.mActivity = activity;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.selrelor.passwordmanager.BR.activity);
        super.requestRebind();
    }

    @Override
    public final void setViewModel(@Nullable com.selrelor.passwordmanager.credentials.CredentialsViewModel viewModel) {
        // A new view-model is picked up at the next click, not by a binding pass.
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.selrelor.passwordmanager.BR.viewModel);
        super.requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshots and clears the mask under the lock. Setter bits that arrive during the
            // pass wait for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Listeners are attached only on a pass that follows invalidateAll.
        if ((dirtyFlags & 0x4L) != 0) {

            this.llRestore.setOnClickListener(mCallback10);
            this.tvAddApp.setOnClickListener(mCallback11);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        switch (sourceId) {
            // Id 1 is the add-app text. The click does nothing while no view-model is set.
            case 1: {
                // localize variables for thread safety
                com.selrelor.passwordmanager.credentials.CredentialsViewModel viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.addAppClicked();
                }
                break;
            }
            // Id 2 is the restore area. It passes the activity as stored, which may be null,
            // whenever a view-model is set.
            case 2: {
                // localize variables for thread safety
                android.app.Activity activity = mActivity;
                com.selrelor.passwordmanager.credentials.CredentialsViewModel viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.restoreClicked(activity);
                }
                break;
            }
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is no field change to handle.
        return false;
    }
}
