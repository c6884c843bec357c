/*
 * Declares the abstract binding for a note shown in global search results: the root card as a
 * public field, the UserNote variable that the subclass setter fills, and static factories. The
 * overloads without a component delegate to the ones taking DataBindingUtil's default component,
 * which inflate or bind this layout.
 */
package com.selrelor.passwordmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.notes.data.UserNote;

public abstract class MyNotesGlobalSearchItemBinding extends ViewDataBinding {
    /**
     * The card is the layout's root view, so the root and this field are the same view.
     */
    public final CardView card;
    /**
     * Set through setModel in the subclass so that a rebind is scheduled along with the value.
     */
    protected UserNote model;

    protected MyNotesGlobalSearchItemBinding(Object _bindingComponent, View _root, CardView card) {
        // No observable local fields are tracked.
        super(_bindingComponent, _root, 0);
        this.card = card;
    }

    public UserNote getModel() {
        return model;
    }

    public abstract void setModel(UserNote userNote);

    public static MyNotesGlobalSearchItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MyNotesGlobalSearchItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // Inflates into root, attached or not as attachToRoot says.
        return (MyNotesGlobalSearchItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.my_notes_global_search_item, root, attachToRoot, component);
    }

    public static MyNotesGlobalSearchItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MyNotesGlobalSearchItemBinding inflate(LayoutInflater inflater, Object component) {
        // Inflates with no parent and does not attach.
        return (MyNotesGlobalSearchItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.my_notes_global_search_item, null, false, component);
    }

    public static MyNotesGlobalSearchItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MyNotesGlobalSearchItemBinding bind(View view, Object component) {
        // Wraps an existing view of this layout instead of inflating one.
        return (MyNotesGlobalSearchItemBinding) bind(component, view, R.layout.my_notes_global_search_item);
    }
}
