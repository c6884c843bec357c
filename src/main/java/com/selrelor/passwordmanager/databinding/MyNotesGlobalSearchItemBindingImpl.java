/*
 * Fills a note row from a UserNote: title, content and the modified-at time go into three text
 * views held as private fields. setModel marks a dirty bit and requests a rebind; executeBindings
 * reads and clears the bits under a lock, then reads all three values and writes them together,
 * with the time going through BindingAdapters.editedAt.
 */
package com.selrelor.passwordmanager.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.binding.BindingAdapters;
import com.selrelor.passwordmanager.notes.data.UserNote;

public final class MyNotesGlobalSearchItemBindingImpl extends MyNotesGlobalSearchItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No view is mapped by id alone; every slot is filled from binding tags.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private final MyriadFontTextView mBoundView1;
    private final MyriadFontTextView mBoundView2;
    private final MyriadFontTextView mBoundView3;
    private long mDirtyFlags = -1L;

    public MyNotesGlobalSearchItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Four slots: the card at 0 and the three text views at 1 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private MyNotesGlobalSearchItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The card is slot 0, the root, so the base class field refers to the root itself.
        super(bindingComponent, root, (CardView) bindings[0]);
        this.card.setTag(null);
        this.mBoundView1 = (MyriadFontTextView) bindings[1];
        this.mBoundView1.setTag(null);
        this.mBoundView2 = (MyriadFontTextView) bindings[2];
        this.mBoundView2.setTag(null);
        this.mBoundView3 = (MyriadFontTextView) bindings[3];
        this.mBoundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 1 marks a new model and bit 2 a full refresh; replacing pending bits with 2
            // still passes the 3 test, so all three views are redrawn.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.model == variableId) {
            setModel((UserNote) variable);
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
    public final void setModel(UserNote model) {
        this.model = model;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.model);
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
        UserNote model = this.model;
        // With a null model the title and content stay null and 0 is passed as the modified time.
        long modelModifiedAt = 0L;
        String modelTitle = null;
        String modelContent = null;

        // The model's values are read only when bit 1 or bit 2 is pending, that is when the note
        // changed or a full refresh was asked for.
        if ((dirtyFlags & 3L) != 0) {

            if (model != null) {
                modelTitle = model.getTitle();
                modelModifiedAt = model.getModifiedAt();
                modelContent = model.getContent();
            }

        }

        if ((dirtyFlags & 3L) != 0) {
            TextViewBindingAdapter.setText(this.mBoundView1, modelTitle);
            TextViewBindingAdapter.setText(this.mBoundView2, modelContent);
            // The modified time goes through the project's own adapter, not the text adapter, so
            // its display is decided there.
            BindingAdapters.editedAt(this.mBoundView3, modelModifiedAt);
        }
    }

}
