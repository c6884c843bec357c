/*
 * Holds typed references to the views of the secure notes editor layout: a back icon, title and
 * description inputs, a last-updated text, a save text and a toolbar. It also declares two
 * bindable variables, a SecureNotesEditor.ClickHandler and a NoteEditorViewModel, whose setters a
 * concrete subclass must supply. Every static inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or bind with the activity_secure_notes_editor layout id and
 * casts the result to this type. Overloads without a component argument pass DataBindingUtil's
 * default component. Callers obtain an instance from these factories, then set the handler and
 * view model.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.notes.SecureNotesEditor;
import com.selrelor.passwordmanager.notes.viewmodel.NoteEditorViewModel;
import com.selrelor.passwordmanager.util.GITextInputEditText;

public abstract class ActivitySecureNotesEditorBinding extends ViewDataBinding {

    public final ImageView back;
    public final GITextInputEditText description;
    public final MyriadFontTextView lastUpdatedText;
    public final MyriadFontTextView save;
    public final GITextInputEditText title;
    public final Toolbar toolbar;

    @Bindable
    protected SecureNotesEditor.ClickHandler mClickHandler;

    @Bindable
    protected NoteEditorViewModel mViewModel;

    /**
     * Receives views already located in the inflated hierarchy and keeps them as final fields; the
     * parameter lastUpdateatText is stored into lastUpdatedText.
     */
    protected ActivitySecureNotesEditorBinding(Object component, View root,
                                               ImageView back,
                                               GITextInputEditText description, MyriadFontTextView lastUpdateatText,
                                               MyriadFontTextView save,
                                               GITextInputEditText title, Toolbar toolbar) {

        // The 3 is the count of observable fields this binding may register change listeners for,
        // and ViewDataBinding sizes its listener table from it.
        super(component, root, 3);
        this.back = back;
        this.description = description;
        this.lastUpdatedText = lastUpdateatText;
        this.save = save;
        this.title = title;
        this.toolbar = toolbar;
    }

    /**
     * Abstract so the concrete subclass can store the handler, mark it dirty and schedule a
     * rebind; the getter below only returns whatever was last stored.
     */
    public abstract void setClickHandler(@Nullable SecureNotesEditor.ClickHandler clickHandler);
    @Nullable
    public SecureNotesEditor.ClickHandler getClickHandler() {
        return mClickHandler;
    }

    public abstract void setViewModel(@Nullable NoteEditorViewModel viewModel);
    @Nullable
    public NoteEditorViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Inflates a new layout; with attachToRoot true the new view is added to root, otherwise root
     * only supplies layout parameters.
     */
    @NonNull
    public static ActivitySecureNotesEditorBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup root,
                                                           boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivitySecureNotesEditorBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup root,
                                                           boolean attachToRoot, @Nullable Object component) {

        return (ActivitySecureNotesEditorBinding) ViewDataBinding.inflateInternal(inflater,
                R.layout.activity_secure_notes_editor, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and no attachment, so the root view gets no layout parameters from a
     * container.
     */
    @NonNull
    public static ActivitySecureNotesEditorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivitySecureNotesEditorBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable Object component) {

        return (ActivitySecureNotesEditorBinding) ViewDataBinding.inflateInternal(inflater,
                R.layout.activity_secure_notes_editor, null, false, component);
    }

    /**
     * Wraps a view already inflated from this layout instead of inflating a new one.
     */
    public static ActivitySecureNotesEditorBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivitySecureNotesEditorBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivitySecureNotesEditorBinding) bind(component, view,
                R.layout.activity_secure_notes_editor);
    }
}
