/*
 * Wires the empty-notes placeholder so that a click on the restore area calls restoreClicked on
 * the bound NotesListViewModel, passing the bound Activity. The click listener is installed once,
 * on the full-redraw pass marked by bit 0x4. Setting the activity (bit 0x1) or the view model (bit
 * 0x2) only records the value. The click handler reads both fields at the moment of the click, so
 * later changes take effect without reinstalling anything.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter;
import com.selrelor.passwordmanager.notes.viewmodel.NotesListViewModel;

public final class EmptyNotesPlaceholderBindingImpl extends EmptyNotesPlaceholderBinding implements OnClickCallbackAdapter.ClickCallback{

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;


    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 2 is found through the Google Drive image's id. Slots 0 and 1 hold the message
        // layout and the restore layout, whose tags the constructor clears.
        sViewsWithIds.put(R.id.iv_google_drive, 2);
    }

    private final View.OnClickListener mCallback;
    private long mDirtyFlags = -1L;

    public EmptyNotesPlaceholderBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root)  {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private EmptyNotesPlaceholderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, ((ImageView) bindings[2])
                , ((LinearLayout) bindings[0])
                , ((RelativeLayout) bindings[1])
        );
        this.llEmptyMessage.setTag(null);
        this.llRestore.setTag(null);
        setRootTag(root);
        // listeners
        mCallback = new OnClickCallbackAdapter(this, 1);
        // Must follow the creation of mCallback, because the pass it schedules attaches that
        // listener to llRestore.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is the only bit that executeBindings acts on.
            mDirtyFlags = 0x4L;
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
     * Only the activity and viewModel ids are accepted. Any other id returns false, so the caller
     * knows the variable does not belong to this layout.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.activity == variableId) {
            setActivity((Activity) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((NotesListViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setActivity(@Nullable Activity activity) {
        // The value is only stored for the click handler. The bit it sets is outside the mask in
        // executeBindings, so the pass it requests changes no view.
        this.mActivity = activity;
        synchronized (this) {
            mDirtyFlags |= 0x1;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }

    public void setViewModel(@Nullable NotesListViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The activity and view-model bits on their own change nothing here, because no view
        // displays either value.
        if ((dirtyFlags & 0x4L) != 0) {

            this.llRestore.setOnClickListener(mCallback);
        }
    }

    // Listener Stub Implementations
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // activity
        Activity activity = mActivity;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        NotesListViewModel viewModel = mViewModel;



        // A null view model turns the click into a no-op, while a null activity is still passed
        // on. sourceId is not checked because only one listener, with id 1, routes here.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {



            viewModel.restoreClicked(activity);
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is registered, so no field change ever triggers a rebind.
        return false;
    }
}
