/*
 * Declares the abstract binding for the quick_action_item_layout resource. It holds the ImageView
 * found in that layout and two int variables, and offers static factories that inflate or bind the
 * layout. Each factory without a component argument passes DataBindingUtil.getDefaultComponent()
 * to its component-taking overload, which asks ViewDataBinding to build the concrete subclass and
 * casts the result. Subclasses supply the two setters, and the getters here only read the
 * protected fields.
 */
package com.selrelor.secureid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.daab.secureid.R;

public abstract class QuickActionItemBinding extends ViewDataBinding {

    @NonNull
    public final ImageView actionIcon;

    /**
     * Both ids start at 0 and are written only by the subclass setters.
     */
    protected int actionTextResId;
    protected int drawableResId;

    protected QuickActionItemBinding(Object _bindingComponent, View _root, ImageView actionIcon) {
        // A local field count of 0 means no observable objects are tracked, so field-change
        // callbacks have nothing to report.
        super(_bindingComponent, _root, 0);
        this.actionIcon = actionIcon;
    }

    public abstract void setActionTextResId(int actionTextResId);

    public int getDrawableResId() {
        return drawableResId;
    }

    public int getActionTextResId() {
        return actionTextResId;
    }

    public abstract void setDrawableResId(int drawableResId);

    @NonNull
    public static QuickActionItemBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static QuickActionItemBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final Object component) {
        return (QuickActionItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.quick_action_item_layout, root, attachToRoot, component);
    }

    @NonNull
    public static QuickActionItemBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static QuickActionItemBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final Object component) {
        // Inflates with no parent and without attaching, so layout params on the root XML element
        // are not resolved against a parent.
        return (QuickActionItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.quick_action_item_layout, null, false, component);
    }

    @NonNull
    public static QuickActionItemBinding bind(@NonNull final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static QuickActionItemBinding bind(@NonNull final View view, @Nullable final Object component) {
        return (QuickActionItemBinding)bind(component, view, R.layout.quick_action_item_layout);
    }
}
