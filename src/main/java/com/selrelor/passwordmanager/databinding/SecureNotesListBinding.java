/*
 * Declares the typed view holder for the activity_secure_notes_list layout. It exposes back,
 * progress bar, recycler view, search view and toolbar as final fields and holds a view model, a
 * click handler and an Activity. Their getters read protected fields, while the setters are left
 * abstract for SecureNotesListBindingImpl to implement. Instances come from the static inflate and
 * bind factories, which pass the layout id to the library and cast the result.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.notes.SecureNotesList;
import com.selrelor.passwordmanager.notes.viewmodel.NotesListViewModel;

public abstract class SecureNotesListBinding extends ViewDataBinding {
    // variables
    protected NotesListViewModel mViewModel;
    protected SecureNotesList.ClickHandler mClickHandler;
    protected Activity mActivity;
    public final android.widget.ImageView back;
    public final android.widget.ProgressBar progressBar;
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    public final androidx.appcompat.widget.SearchView searchView;
    public final androidx.appcompat.widget.Toolbar toolbar;
    protected SecureNotesListBinding(Object object, View root, android.widget.ImageView back, android.widget.ProgressBar progressBar, androidx.recyclerview.widget.RecyclerView recyclerView, androidx.appcompat.widget.SearchView searchView, androidx.appcompat.widget.Toolbar toolbar) {
        // The local field count of 2 matches the two LiveData slots that the implementing subclass
        // observes.
        super(object, root, 2);
        this.back = back;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.searchView = searchView;
        this.toolbar = toolbar;
    }
    /**
     * Abstract; in SecureNotesListBindingImpl the setter stores the value, marks a dirty bit and
     * requests a rebind.
     */
    public abstract void setViewModel(NotesListViewModel viewModel);
    public NotesListViewModel getViewModel() {
        return mViewModel;
    }
    public abstract void setClickHandler(SecureNotesList.ClickHandler clickHandler);
    public SecureNotesList.ClickHandler getClickHandler() {
        return mClickHandler;
    }
    public abstract void setActivity(Activity activity);
    public Activity getActivity() {
        return mActivity;
    }
    /**
     * Uses the default binding component. The view is added to root only when attachToRoot is
     * true.
     */
    public static SecureNotesListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static SecureNotesListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (SecureNotesListBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.activity_secure_notes_list, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates with no parent and no attach, so the caller must add getRoot() to a view tree.
     */
    public static SecureNotesListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static SecureNotesListBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        return (SecureNotesListBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.activity_secure_notes_list, null, false, bindingComponent);
    }
    /**
     * Wraps a view that is already inflated; the cast assumes it came from
     * activity_secure_notes_list.
     */
    public static SecureNotesListBinding bind(View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static SecureNotesListBinding bind(View view, Object bindingComponent) {
        return (SecureNotesListBinding)bind(bindingComponent, view, R.layout.activity_secure_notes_list);
    }
}
