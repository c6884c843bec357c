/*
 * Implements the quick action item binding by pushing its two int variables into the icon and
 * label views. Each setter stores the value, sets its own bit in mDirtyFlags under the object lock
 * and requests a rebind. executeBindings later takes and clears all bits and updates only the
 * views whose bits are set. invalidateAll sets a separate bit that refreshes both views, and the
 * constructor calls it so the first pass fills every view.
 */
package com.selrelor.secureid.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.binding.BindingAdapters;

public final class QuickActionItemBindingImpl extends QuickActionItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final MyriadFontTextView actionText;
    /**
     * Bit 0x1 marks the action text, 0x2 the drawable and 0x4 a full invalidation; 0 means nothing
     * is pending.
     */
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public QuickActionItemBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // mapBindings fills three slots from the views' binding tags (0 root layout, 1 icon, 2
        // text), so no id map is needed.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, QuickActionItemBindingImpl.sIncludes, QuickActionItemBindingImpl.sViewsWithIds));
    }

    private QuickActionItemBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(bindingComponent, root, (ImageView)bindings[1]);
        // invalidateAll just below replaces this with 4, which hits both the 5 and 6 masks in
        // executeBindings.
        this.mDirtyFlags = -1L;
        this.actionIcon.setTag((Object)null);
        (this.rootLayout = (RelativeLayout)bindings[0]).setTag((Object)null);
        this.actionText = (MyriadFontTextView)bindings[2];
        this.actionText.setTag((Object)null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4L;
        }
        this.requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public final boolean setVariable(final int variableId, @Nullable final Object variable) {
        boolean variableSet = true;
        if (1 == variableId) {
            // Unboxes the argument, so a null or non-Integer value throws instead of returning
            // false.
            this.setActionTextResId((int)variable);
        } else if (12 == variableId) {
            this.setDrawableResId((int)variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setActionTextResId(final int actionTextResId) {
        this.actionTextResId = actionTextResId;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        super.notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public final void setDrawableResId(final int drawableResId) {
        this.drawableResId = drawableResId;
        synchronized (this) {
            this.mDirtyFlags |= 0x2L;
        }
        super.notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(final int localFieldId, @Nullable final Object object, final int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Copying and clearing the flags inside the lock means a setter running during this pass
        // sets a fresh bit for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final int actionTextResId = this.actionTextResId;
        final int drawableResId = this.drawableResId;
        // Mask 5 is 0x1|0x4. For example, after only setDrawableResId the flags are 0x2: 0x2&5 is
        // 0, so the text is skipped, while 0x2&6 is nonzero, so the image updates.
        if ((5L & dirtyFlags) != 0x0L) {
            BindingAdapters.setContentDescription(this.actionIcon, actionTextResId);
            this.actionText.setText(actionTextResId);
        }
        if ((dirtyFlags & 0x6L) != 0x0L) {
            BindingAdapters.setImageResource(this.actionIcon, drawableResId);
        }
    }
}
