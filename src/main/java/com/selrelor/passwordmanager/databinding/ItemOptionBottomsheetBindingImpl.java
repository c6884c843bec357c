/*
 * Connects an OptionsBottomSheet.OptionsClickHandler to the two cards of the options layout.
 * setClickHandler stores the handler and flags a rebind. executeBindings wraps the handler in a
 * reused edit listener and share listener and attaches them to the cards. Each listener forwards
 * the clicked view to the handler's edit or share method. Dirty bits in mDirtyFlags, guarded by
 * the instance lock, tell executeBindings whether anything changed.
 */
package com.selrelor.passwordmanager.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.credential.OptionsBottomSheet;

public final class ItemOptionBottomsheetBindingImpl extends ItemOptionBottomsheetBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // With no id map, all three views are found by tag: root at slot 0, edit card at 1, share
        // card at 2.
        sViewsWithIds = null;
    }

    /**
     * Created lazily on the first non-null bind and kept; later binds only swap the handler inside
     * via setValue.
     */
    private EditClickListener mClickHandlerEditClickHandler;
    private ShareClickListener mClickHandlerShareClickHandler;
    /**
     * Bit 0x1 marks a handler change, 0x2 a full invalidation; invalidateAll in the constructor
     * overwrites the initial -1 with 0x2.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final CardView editCard;
    @NonNull
    private final CardView shareCard;

    public ItemOptionBottomsheetBindingImpl(@NonNull final DataBindingComponent bindingComponent, @NonNull View view) {
        // Three slots: root and the two cards.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds));
    }

    private ItemOptionBottomsheetBindingImpl(@NonNull final DataBindingComponent bindingComponent, @NonNull View view,
                                             Object[] bindings) {
        super(bindingComponent, view);
        this.rootLayout = (LinearLayout) bindings[0];
        // Each tagged view has its lookup tag cleared once resolved.
        this.rootLayout.setTag(null);
        this.editCard = (CardView) bindings[1];
        this.editCard.setTag(null);
        this.shareCard = (CardView) bindings[2];
        this.shareCard.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Unknown variable ids return false without changing state.
        if (BR.clickHandler == variableId) {
            setClickHandler((OptionsBottomSheet.OptionsClickHandler) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setClickHandler(@Nullable OptionsBottomSheet.OptionsClickHandler clickHandler) {
        this.clickHandler = clickHandler;
        synchronized (this) {
            // ORed so a pending full invalidation is kept.
            this.mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and resetting under the lock lets a setter that runs during the pass queue
            // another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        OptionsBottomSheet.OptionsClickHandler clickHandler = this.clickHandler;
        android.view.View.OnClickListener androidViewViewOnClickListenerClickHandlerShareClickHandler = null;
        android.view.View.OnClickListener clickHandlerEditClickHandler =
                null;

        // The mask 0x3 covers both a handler change and a full invalidation, so either one rewires
        // the cards.
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null handler, both listener variables stay null, so setOnClickListener(null)
            // below removes earlier listeners. For example, setClickHandler(null) sets bit 0x1,
            // passes the mask and clears both cards.
            if (clickHandler != null) {
                // read clickHandler::share
                androidViewViewOnClickListenerClickHandlerShareClickHandler = (((mClickHandlerShareClickHandler == null) ? (mClickHandlerShareClickHandler = new ShareClickListener()) : mClickHandlerShareClickHandler).setValue(
                        clickHandler));
                // read clickHandler::edit
                clickHandlerEditClickHandler = (((mClickHandlerEditClickHandler == null) ? (mClickHandlerEditClickHandler = new EditClickListener()) : mClickHandlerEditClickHandler).setValue(
                        clickHandler));
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.editCard.setOnClickListener(clickHandlerEditClickHandler);
            this.shareCard.setOnClickListener(androidViewViewOnClickListenerClickHandlerShareClickHandler);
        }
    }

    // Listener Stub Implementations
    public static final class EditClickListener implements android.view.View.OnClickListener {
        private OptionsBottomSheet.OptionsClickHandler clickHandler;

        public EditClickListener setValue(OptionsBottomSheet.OptionsClickHandler clickHandler) {
            this.clickHandler = clickHandler;
            // Returns null for a null handler, so the caller attaches no listener instead of one
            // with nothing to call.
            return clickHandler == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // When attached by executeBindings, the handler is non-null, because setValue returns
            // null otherwise and the card then gets no listener.
            this.clickHandler.edit(arg0);
        }
    }

    public static final class ShareClickListener implements android.view.View.OnClickListener {
        private OptionsBottomSheet.OptionsClickHandler clickHandler;

        public ShareClickListener setValue(OptionsBottomSheet.OptionsClickHandler clickHandler) {
            this.clickHandler = clickHandler;
            return clickHandler == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Same guarantee as the edit listener: it is attached only after setValue received a
            // non-null handler.
            this.clickHandler.share(arg0);
        }
    }
}
