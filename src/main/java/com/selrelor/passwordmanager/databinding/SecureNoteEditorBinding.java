/*
 * Binds the secure note editor screen to a NoteEditorViewModel and a
 * SecureNotesEditor.ClickHandler, in both directions. Setting a variable, or a change in one of
 * the three observed LiveData values (new-note flag, content, title), sets a bit in mDirtyFlags
 * and requests a rebind. executeBindings then takes and clears those bits and refreshes only the
 * views whose inputs changed. Typing in the title or description runs an inverse listener that
 * writes the text back into the matching LiveData. Three listener stubs forward back, share and
 * save clicks to the click handler.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.binding.BindingAdapters;
import com.selrelor.passwordmanager.notes.SecureNotesEditor;

public final class SecureNoteEditorBinding extends ActivitySecureNotesEditorBinding{

    /**
     * With no included layouts, the bindings array is filled only from this layout's own views.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * These views are found by id rather than by binding tag; the toolbar lands in slot 7 of the
     * bindings array.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 7);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * shareButton is held only in this class, so its click listener and visibility are set through
     * this field.
     */
    private final android.widget.ImageView shareButton;
    /**
     * Listener stubs are created on first use and then reused, and each rebind only swaps the
     * click handler they call.
     */
    private NoteEditorSaveClickListener saveListener;
    private NoteEditorBackClickListener backListener;
    private NoteEditorShareClickListener shareListener;
    // listeners
    private androidx.databinding.InverseBindingListener descriptionviewModelNewNotesAddAndroidxDatabindingInverseBindingAdapterjtextChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {

            String textString = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(description);
            com.selrelor.passwordmanager.notes.viewmodel.NoteEditorViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getNotesContent()
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelNotesContent = null;
            // viewModel.getNotesContent().setValue(((java.lang.String) textString))
            boolean viewModelNotesContentJavaLangObjectNull = false;
            // viewModel
            viewModelJavaLangObjectNull = (viewModel) != (null);
            // viewModel != null
            if (viewModelJavaLangObjectNull) {



                // viewModel.getNotesContent()
                viewModelNotesContent = viewModel.getNotesContent();

                viewModelNotesContentJavaLangObjectNull = (viewModelNotesContent) != (null);
                if (viewModelNotesContentJavaLangObjectNull) {




                    // Storing the value makes the observed content LiveData report a change and
                    // sets bit 0x2. The next pass calls TextViewBindingAdapter.setText, which
                    // leaves the view alone when the text is unchanged, so typing does not loop
                    // back into the field.
                    viewModelNotesContent.setValue(((java.lang.String) (textString)));
                }
            }
        }
    };
    /**
     * Mirror of the description listener, writing the title text into viewModel.getNotesTitle(). A
     * null view model or null title LiveData drops the text.
     */
    private androidx.databinding.InverseBindingListener tviewModelNewNotesTitleAndroidxDatabindingInverseBindingAdapterjtextChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {

            String textString = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(title);
            com.selrelor.passwordmanager.notes.viewmodel.NoteEditorViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getNotesTitle()
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelNotesTitle = null;
            // viewModel.getNotesTitle().setValue(((java.lang.String) textString))
            boolean viewModelNotesTitleJavaLangObjectNull = false;
            // viewModel
            viewModelJavaLangObjectNull = (viewModel) != (null);
            // viewModel != null
            if (viewModelJavaLangObjectNull) {



                // viewModel.getNotesTitle()
                viewModelNotesTitle = viewModel.getNotesTitle();

                viewModelNotesTitleJavaLangObjectNull = (viewModelNotesTitle) != (null);
                if (viewModelNotesTitleJavaLangObjectNull) {




                    viewModelNotesTitle.setValue(((java.lang.String) (textString)));
                }
            }
        }
    };
    /**
     * mapBindings walks the inflated tree once and returns 8 slots: tagged views at 0 to 6 plus
     * the toolbar at 7. The private constructor then unpacks them.
     */
    public SecureNoteEditorBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    /**
     * Passes slots 1, 5, 6, 3, 4 and 7 to the parent's view fields in its parameter order. Each
     * cast must match the layout's view type, or a ClassCastException is thrown here.
     */
    private SecureNoteEditorBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (android.widget.ImageView) bindings[1]
            , (com.selrelor.passwordmanager.util.GITextInputEditText) bindings[5]
            , (com.selrelor.andorid.util.MyriadFontTextView) bindings[6]
            , (com.selrelor.andorid.util.MyriadFontTextView) bindings[3]
            , (com.selrelor.passwordmanager.util.GITextInputEditText) bindings[4]
            , (androidx.appcompat.widget.Toolbar) bindings[7]
            );
        // Clears the lookup tag that mapBindings read from each bound view, before the root
        // receives the binding's own tag.
        this.back.setTag(null);
        this.description.setTag(null);
        this.lastUpdatedText.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.shareButton = (android.widget.ImageView) bindings[2];
        this.shareButton.setTag(null);
        this.save.setTag(null);
        this.title.setTag(null);
        // setRootTag ties this binding to root, so a later bind on the same view finds it.
        // invalidateAll then queues the first full pass.
        setRootTag(root);
                invalidateAll();
    }

    /**
     * Replaces any pending bits with 0x20 alone. 0x20 is part of each input mask tested in
     * executeBindings, so one full pass refreshes every view, and it is the only bit that attaches
     * the two text watchers.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    /**
     * Returns true while any bit is set, since a set bit is a change that executeBindings has not
     * yet applied.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a generic variable id to the typed setter and returns false for ids this layout does
     * not declare. The casts throw if the value has the wrong type.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (BR.clickHandler == variableId) {
            setClickHandler((com.selrelor.passwordmanager.notes.SecureNotesEditor.ClickHandler) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((com.selrelor.passwordmanager.notes.viewmodel.NoteEditorViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the handler, marks bit 0x8, notifies observers of the clickHandler property and asks
     * for a rebind. The views' click listeners change only when executeBindings runs.
     */
    @Override
    public void setClickHandler(SecureNotesEditor.ClickHandler ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }
    /**
     * Marks bit 0x10, which appears in every view-model mask (0x30, 0x31, 0x32, 0x34). A new model
     * therefore refreshes title, description, date, and share and save visibility on the next
     * pass.
     */
    @Override
    public void setViewModel(com.selrelor.passwordmanager.notes.viewmodel.NoteEditorViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }



    /**
     * localFieldId is the slot given to updateLiveDataRegistration: 0 is the new-note flag, 1 the
     * content and 2 the title. A true return tells the library to schedule a rebind.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onNewNoteFieldChanged(fieldId);
            case 1 :
                return onNotesContentFieldChanged(fieldId);
            case 2 :
                return onNotesTitleFieldChanged(fieldId);
        }
        return false;
    }
    /**
     * Only BR._all marks bit 0x1; any other id returns false and schedules nothing.
     */
    private boolean onNewNoteFieldChanged(int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule as above, marking bit 0x2 for content.
     */
    private boolean onNotesContentFieldChanged(int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule as above, marking bit 0x4 for title.
     */
    private boolean onNotesTitleFieldChanged(int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Copies and clears the pending bits under the lock, so changes made while this pass runs set
     * fresh bits for the next one. Bits 0x40 to 0x800 are added only to the local copy to pick
     * branches and are never stored back.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean newNote = false;
        int viewModelFromSahredLinkViewVISIBLEViewGONE = 0;
        long viewModelModifiedDate = 0L;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsNewNote = null;
        int vie = 0;
        java.lang.Boolean viewModelIsNewNoteJavaLangObjectNull = null;
        com.selrelor.passwordmanager.notes.SecureNotesEditor.ClickHandler clickHandler = mClickHandler;
        boolean viewModelFromSahredLink = false;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelNotesContent = null;
        java.lang.String viewModelNotesContentGetValue = null;
        int viewModelFromSahredLinkViewVISIBLEViewGONEViewVISIBLEViewVISIBLE = 0;
        com.selrelor.passwordmanager.notes.viewmodel.NoteEditorViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelNotesTitle = null;
        java.lang.String viewModelNotesTitleGetValue = null;
        NoteEditorSaveClickListener saveClickListener = null;

        NoteEditorShareClickListener shareClickListener = null;

        NoteEditorBackClickListener backClickListener = null;

        // 0x28 is the click-handler bit or the full bit. With a null handler the three listener
        // locals stay null and the buttons get null listeners, so clicks do nothing.
        if ((dirtyFlags & 0x28L) != 0) {



                // setValue returns the stub itself when the handler is non-null, so one instance
                // per button is reused across passes.
                if (clickHandler != null) {
                    // read clickHandler::save
                    saveClickListener = (((saveListener == null) ? (saveListener = new NoteEditorSaveClickListener()) : saveListener).setValue(clickHandler));
                    // read clickHandler::back
                    backClickListener = (((backListener == null) ? (backListener = new NoteEditorBackClickListener()) : backListener).setValue(clickHandler));
                    // read clickHandler::share
                    shareClickListener = (((shareListener == null) ? (shareListener = new NoteEditorShareClickListener()) : shareListener).setValue(clickHandler));
                }
        }
        // 0x37 covers every view-model input, so all model reads below are skipped when only the
        // click handler changed.
        if ((dirtyFlags & 0x37L) != 0) {

            if ((dirtyFlags & 0x31L) != 0) {

                // isFromSahredLink() stays false when there is no view model. A false value sets
                // local bit 0x40, which enables the new-note read further down.
                if (viewModel != null) {
                    // read viewModel.isFromSahredLink()
                    viewModelFromSahredLink = viewModel.isFromSahredLink();
                }
                if ((dirtyFlags & 0x31L) != 0) {
                    if(viewModelFromSahredLink) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                if((dirtyFlags & 0x30L) != 0) {
                    if(viewModelFromSahredLink) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
            }
            // Even when the view model or the LiveData is null, updateLiveDataRegistration(1, ...)
            // still runs. This moves or drops the observation in slot 1, so later content changes
            // reach onNotesContentFieldChanged.
            if ((dirtyFlags & 0x32L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getNotesContent()
                    viewModelNotesContent = viewModel.getNotesContent();
                }
                updateLiveDataRegistration(1, viewModelNotesContent);


                if (viewModelNotesContent != null) {
                    // read viewModel.getNotesContent().getValue()
                    viewModelNotesContentGetValue = viewModelNotesContent.getValue();
                }
            }
            // The modified date falls back to 0 with no view model. It is not observed, so it
            // refreshes only when the model or all bindings change.
            if ((dirtyFlags & 0x30L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getModifiedDate()
                    viewModelModifiedDate = viewModel.getModifiedDate();
                }
            }
            // Title follows the same pattern in slot 2: a null model or null LiveData leaves the
            // text null.
            if ((dirtyFlags & 0x34L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getNotesTitle()
                    viewModelNotesTitle = viewModel.getNotesTitle();
                }
                updateLiveDataRegistration(2, viewModelNotesTitle);


                if (viewModelNotesTitle != null) {
                    // read viewModel.getNotesTitle().getValue()
                    viewModelNotesTitleGetValue = viewModelNotesTitle.getValue();
                }
            }
        }
        // Reached only when isFromSahredLink() was false or there was no view model. A shared-link
        // note neither reads nor observes the new-note flag in this pass.
        if ((dirtyFlags & 0x40L) != 0) {



                if (viewModel != null) {
                    // read viewModel.getIsNewNote()
                    viewModelIsNewNote = viewModel.getIsNewNote();
                }
                updateLiveDataRegistration(0, viewModelIsNewNote);


                if (viewModelIsNewNote != null) {
                    // read viewModel.getIsNewNote().getValue()
                    viewModelIsNewNoteJavaLangObjectNull = viewModelIsNewNote.getValue();
                }

                // safeUnbox turns a null LiveData value into false, so an unknown state counts as
                // an existing note and vie becomes VISIBLE.
                newNote = safeUnbox(viewModelIsNewNoteJavaLangObjectNull);
            if((dirtyFlags & 0x40L) != 0) {
                if(newNote) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }


                // read !newNote ? View.VISIBLE : View.GONE
                vie = ((newNote) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }

        // Example: isFromSahredLink() true gives GONE for the share button. When it is false,
        // newNote true gives vie = GONE and newNote false gives VISIBLE. With a shared link vie
        // keeps its default 0, but that value is not chosen.
        if ((dirtyFlags & 0x31L) != 0) {

                // read viewModel.isFromSahredLink() ? View.GONE : vie
                viewModelFromSahredLinkViewVISIBLEViewGONE = ((viewModelFromSahredLink) ? (android.view.View.GONE) : (vie));
        }
        // Save is visible only when isFromSahredLink() is true. It is GONE otherwise, including
        // when the view model is null.
        if ((dirtyFlags & 0x30L) != 0) {

                // read viewModel.isFromSahredLink() ? View.VISIBLE : View.GONE
                viewModelFromSahredLinkViewVISIBLEViewGONEViewVISIBLEViewVISIBLE = ((viewModelFromSahredLink) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Listeners are applied under the same 0x28 mask that built them, so the views always
        // match the current handler, including being cleared.
        if ((dirtyFlags & 0x28L) != 0) {

            this.back.setOnClickListener(backClickListener);
            this.shareButton.setOnClickListener(shareClickListener);
            this.save.setOnClickListener(saveClickListener);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.description, viewModelNotesContentGetValue);
        }
        // The watchers are fixed fields, so they are attached only on a full pass. A view model
        // swap needs no reattach, because each listener reads mViewModel at the moment the user
        // types.
        if ((dirtyFlags & 0x20L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.description, null, null, null, descriptionviewModelNewNotesAddAndroidxDatabindingInverseBindingAdapterjtextChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.title, null, null, null, tviewModelNewNotesTitleAndroidxDatabindingInverseBindingAdapterjtextChanged);
        }
        if ((dirtyFlags & 0x30L) != 0) {

            // With no view model, editedAt receives 0 as the date.
            BindingAdapters.editedAt(this.lastUpdatedText, viewModelModifiedDate);
            this.save.setVisibility(viewModelFromSahredLinkViewVISIBLEViewGONEViewVISIBLEViewVISIBLE);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // Uses the value chosen above from the shared-link and new-note flags.
            this.shareButton.setVisibility(viewModelFromSahredLinkViewVISIBLEViewGONE);
        }
        // Title text is set only when the model, the title LiveData or all bindings changed.
        if ((dirtyFlags & 0x34L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, viewModelNotesTitleGetValue);
        }
    }
    // Listener Stub Implementations
    public static class NoteEditorBackClickListener implements android.view.View.OnClickListener{
        /**
         * onClick calls value with no null check, so the stub is only installed when setValue
         * returned itself.
         */
        private com.selrelor.passwordmanager.notes.SecureNotesEditor.ClickHandler value;
        /**
         * Returning null for a null handler lets the caller pass the result straight to
         * setOnClickListener, which clears the click.
         */
        public NoteEditorBackClickListener setValue(com.selrelor.passwordmanager.notes.SecureNotesEditor.ClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.back(arg0);
        }
    }
    /**
     * Same pattern as the back stub, but forwarding to share.
     */
    public static class NoteEditorShareClickListener implements android.view.View.OnClickListener{
        private com.selrelor.passwordmanager.notes.SecureNotesEditor.ClickHandler value;
        public NoteEditorShareClickListener setValue(com.selrelor.passwordmanager.notes.SecureNotesEditor.ClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.share(arg0);
        }
    }
    /**
     * Same pattern as the back stub, but forwarding to save.
     */
    public static class NoteEditorSaveClickListener implements android.view.View.OnClickListener{
        private com.selrelor.passwordmanager.notes.SecureNotesEditor.ClickHandler value;
        public NoteEditorSaveClickListener setValue(com.selrelor.passwordmanager.notes.SecureNotesEditor.ClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.save(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.getIsNewNote()
        flag 1 (0x2L): viewModel.getNotesContent()
        flag 2 (0x4L): viewModel.getNotesTitle()
        flag 3 (0x8L): clickHandler
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): all bindings
        flag 6 (0x40L): viewModel.isFromSahredLink() false
        flag 7 (0x80L): viewModel.isFromSahredLink() true
        flag 8 (0x100L): viewModel.isFromSahredLink() false
        flag 9 (0x200L): viewModel.isFromSahredLink() true
        flag 10 (0x400L): newNote false
        flag 11 (0x800L): newNote true
    flag mapping end*/
}
