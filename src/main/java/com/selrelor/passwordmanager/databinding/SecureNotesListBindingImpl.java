/*
 * Implements the notes list screen binding, keeping the search view, back button, add button, a
 * search container and an included empty-state placeholder in step with a NotesListViewModel, a
 * click handler and an Activity. Setters and two observed LiveData values (search enabled, list
 * empty) set bits in mDirtyFlags. executeBindings clears those bits and recomputes visibility and
 * listeners for what changed. It then passes the view model and activity into the placeholder
 * binding and runs that child's pending bindings. invalidateAll, hasPendingBindings and
 * setLifecycleOwner also forward to the placeholder so the two bindings share a schedule and
 * owner.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.notes.viewmodel.NotesListViewModel;

public final class SecureNotesListBindingImpl extends SecureNotesListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Ten slots: the placeholder layout is included inside the view at slot 1, and its binding
        // object fills slot 6.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(1
            , new String[] {"notes_empty_screen_placeholder"}
            , new int[] {6}
            , new int[] {com.selrelor.passwordmanager.R.layout.notes_empty_screen_placeholder});
        // The toolbar, recycler view and progress bar are found by id into slots 7 to 9. They are
        // exposed as fields but get no bound data here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 7);
        sViewsWithIds.put(R.id.recycler_view, 8);
        sViewsWithIds.put(R.id.progressBar, 9);
    }
    // views
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    private final com.selrelor.passwordmanager.databinding.EmptyNotesPlaceholderBinding mboundView6;
    private final android.widget.LinearLayout mboundView2;
    private final com.google.android.material.floatingactionbutton.FloatingActionButton mboundView5;
    private NotesListAddClickListener addNewNotesListener;
    private NotesListBackClickListener backListener;
    public SecureNotesListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings builds the 10-slot array, with slot 6 already holding the placeholder's
        // binding.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    /**
     * Slots 3, 9, 8, 4 and 7 fill the parent's back, progressBar, recyclerView, searchView and
     * toolbar fields, in that order.
     */
    private SecureNotesListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ProgressBar) bindings[9]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            , (androidx.appcompat.widget.SearchView) bindings[4]
            , (androidx.appcompat.widget.Toolbar) bindings[7]
            );
        this.back.setTag(null);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView6 = (com.selrelor.passwordmanager.databinding.EmptyNotesPlaceholderBinding) bindings[6];
        // Registers the placeholder as a child binding rather than clearing a tag, since slot 6 is
        // a binding and not a view.
        setContainedBinding(this.mboundView6);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView5 = (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[5];
        this.mboundView5.setTag(null);
        this.searchView.setTag(null);
        setRootTag(root);
                invalidateAll();
    }

    /**
     * Sets the full bit 0x20 here and fully invalidates the placeholder too, because the
     * placeholder keeps its own dirty flags.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        this.mboundView6.invalidateAll();
        requestRebind();
    }

    /**
     * Also returns true when only the placeholder has work pending, even if this binding's flags
     * are zero.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView6.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Returns false for ids this layout does not declare; the casts throw on a wrong value type.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (BR.clickHandler == variableId) {
            setClickHandler((com.selrelor.passwordmanager.notes.SecureNotesList.ClickHandler) variable);
        }
        else if (BR.activity == variableId) {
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

    /**
     * Marks bit 0x4; the back and add listeners change only on the next executeBindings.
     */
    @Override
    public void setClickHandler(com.selrelor.passwordmanager.notes.SecureNotesList.ClickHandler ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }
    /**
     * Marks bit 0x8, which only controls passing the activity to the placeholder.
     */
    @Override
    public void setActivity(Activity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }
    /**
     * Marks bit 0x10, which is in masks 0x30, 0x31 and 0x32, so a new model refreshes both
     * visibilities and the placeholder's model.
     */
    @Override
    public void setViewModel(NotesListViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * Forwards the owner so the placeholder's LiveData observations follow the same lifecycle as
     * this binding's.
     */
    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.mboundView6.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Slot 0 is the search-enabled LiveData and slot 1 the list-empty LiveData, as registered in
     * executeBindings. Unknown slots return false.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onSearchEnableFieldChanged(fieldId);
            case 1 :
                return onListEmptyFieldChanged(fieldId);
        }
        return false;
    }
    /**
     * Only BR._all marks bit 0x1; any other id returns false.
     */
    private boolean onSearchEnableFieldChanged(int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Only BR._all marks bit 0x2; any other id returns false.
     */
    private boolean onListEmptyFieldChanged(int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Takes and clears the pending bits under the lock, so changes made during the pass queue
     * another one. Bits 0x40 to 0x800 are added only to the local copy.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean viewModelIsSearchEnableJavaLangObjectNull = null;
        boolean viewModelIsSearchEnable = false;
        int viewModelIsSearchEnableViewGONEViewVISIBLE = 0;
        com.selrelor.passwordmanager.notes.SecureNotesList.ClickHandler clickHandler = mClickHandler;
        boolean viewModelIsListEmpty = false;
        int viewModelIsListEmptyViewVISIBLEViewGONE = 0;
        Activity activity = mActivity;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> searchEnable = null;
        java.lang.Boolean viewModelIsListEmptyJavaLangObjectNull = null;
        NotesListAddClickListener addNewNotesClickListener = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> isListEmpty = null;
        NotesListBackClickListener backClickListener = null;
        int viewModelIsListEmptyViewVISIBLEViewGONEViewGONEViewVISIBLE = 0;
        NotesListViewModel viewModel = mViewModel;

        // With a null handler both listener locals stay null, so the back button and the add
        // button lose their clicks.
        if ((dirtyFlags & 0x24L) != 0) {

            if (clickHandler != null) {
                // read clickHandler::addNewNotes
                addNewNotesClickListener = (((addNewNotesListener == null) ? (addNewNotesListener = new NotesListAddClickListener()) : addNewNotesListener).setValue(clickHandler));
                // read clickHandler::back
                backClickListener = (((backListener == null) ? (backListener = new NotesListBackClickListener()) : backListener).setValue(clickHandler));
            }
        }
        // 0x31 is the full bit, a view model change or a search-enable change.
        if ((dirtyFlags & 0x31L) != 0) {


            if (viewModel != null) {
                // read viewModel.getIsSearchEnable()
                searchEnable = viewModel.getIsSearchEnable();
            }
            // Registers or drops slot 0 even when the model or LiveData is null, so the
            // observation always tracks the current model.
            updateLiveDataRegistration(0, searchEnable);


            if (searchEnable != null) {
                // read viewModel.getIsSearchEnable().getValue()
                viewModelIsSearchEnableJavaLangObjectNull = searchEnable.getValue();
            }

            // A null LiveData or null value becomes false, so search counts as off and the
            // LinearLayout at slot 2 is VISIBLE.
            viewModelIsSearchEnable = safeUnbox(viewModelIsSearchEnableJavaLangObjectNull);
            if((dirtyFlags & 0x31L) != 0) {
                if(viewModelIsSearchEnable) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }


                // read viewModel.isSearchEnable ? View.GONE : View.VISIBLE
                viewModelIsSearchEnableViewGONEViewVISIBLE = ((viewModelIsSearchEnable) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x32L) != 0) {

            if (viewModel != null) {
                // read viewModel.getIsListEmpty()
                isListEmpty = viewModel.getIsListEmpty();
            }
            // Registers or drops slot 1 the same way for the list-empty LiveData.
            updateLiveDataRegistration(1, isListEmpty);


            if (isListEmpty != null) {
                // read viewModel.getIsListEmpty().getValue()
                viewModelIsListEmptyJavaLangObjectNull = isListEmpty.getValue();
            }

            // Example: isListEmpty true gives placeholder VISIBLE and searchView GONE. False, null
            // or no view model gives placeholder GONE and searchView VISIBLE.
            viewModelIsListEmpty = safeUnbox(viewModelIsListEmptyJavaLangObjectNull);
            if((dirtyFlags & 0x32L) != 0) {
                if(viewModelIsListEmpty) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x32L) != 0) {
                if(viewModelIsListEmpty) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }


                // read viewModel.isListEmpty ? View.VISIBLE : View.GONE
                viewModelIsListEmptyViewVISIBLEViewGONE = ((viewModelIsListEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        if ((dirtyFlags & 0x32L) != 0) {

                // read viewModel.isListEmpty ? View.GONE : View.VISIBLE
                viewModelIsListEmptyViewVISIBLEViewGONEViewGONEViewVISIBLE = ((viewModelIsListEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Listeners are applied under the same 0x24 mask that built them, so the views always
        // match the current handler.
        if ((dirtyFlags & 0x24L) != 0) {

            this.back.setOnClickListener(backClickListener);
            this.mboundView5.setOnClickListener(addNewNotesClickListener);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            // The placeholder is shown or hidden through its root view; its own content is bound
            // by the child binding.
            this.mboundView6.getRoot().setVisibility(viewModelIsListEmptyViewVISIBLEViewGONE);
            this.searchView.setVisibility(viewModelIsListEmptyViewVISIBLEViewGONEViewGONEViewVISIBLE);
        }
        // The activity reaches the placeholder only when it or all bindings changed.
        if ((dirtyFlags & 0x28L) != 0) {

            this.mboundView6.setActivity(activity);
        }
        // The view model reaches the placeholder when it or all bindings changed.
        if ((dirtyFlags & 0x30L) != 0) {

            this.mboundView6.setViewModel(viewModel);
        }
        // Hides the LinearLayout at slot 2 while search is enabled and shows it otherwise.
        if ((dirtyFlags & 0x31L) != 0) {

            this.mboundView2.setVisibility(viewModelIsSearchEnableViewGONEViewVISIBLE);
        }
        // Runs the placeholder's pending bindings after its variables were set above, so it sees
        // the new values in this same pass.
        executeBindingsOn(this.mboundView6);
    }
    // Listener Stub Implementations
    public static class NotesListAddClickListener implements android.view.View.OnClickListener{
        /**
         * onClick calls value with no null check, so the stub is only attached when setValue
         * returned itself.
         */
        private com.selrelor.passwordmanager.notes.SecureNotesList.ClickHandler value;
        /**
         * Returning null for a null handler lets the result go straight to setOnClickListener and
         * clear the click.
         */
        public NotesListAddClickListener setValue(com.selrelor.passwordmanager.notes.SecureNotesList.ClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.addNewNotes(arg0);
        }
    }
    public static class NotesListBackClickListener implements android.view.View.OnClickListener{
        /**
         * Same pattern as the add stub, forwarding to back.
         */
        private com.selrelor.passwordmanager.notes.SecureNotesList.ClickHandler value;
        public NotesListBackClickListener setValue(com.selrelor.passwordmanager.notes.SecureNotesList.ClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.back(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.getIsSearchEnable()
        flag 1 (0x2L): viewModel.getIsListEmpty()
        flag 2 (0x4L): clickHandler
        flag 3 (0x8L): activity
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): all bindings
        flag 6 (0x40L): viewModel.isListEmpty false
        flag 7 (0x80L): viewModel.isListEmpty true
        flag 8 (0x100L): viewModel.isSearchEnable false
        flag 9 (0x200L): viewModel.isSearchEnable true
        flag 10 (0x400L): viewModel.isListEmpty false
        flag 11 (0x800L): viewModel.isListEmpty true
    flag mapping end*/
}
