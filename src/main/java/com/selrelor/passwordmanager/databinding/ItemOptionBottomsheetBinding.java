/*
 * Declares the binding for the item_option_bottomsheet layout. It exposes no child views and
 * carries one variable, an OptionsBottomSheet.OptionsClickHandler. The static inflate and bind
 * methods resolve R.layout.item_option_bottomsheet through ViewDataBinding. The subclass supplies
 * setClickHandler and the listener wiring.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.credential.OptionsBottomSheet;

public abstract class ItemOptionBottomsheetBinding extends ViewDataBinding {

    /**
     * Null until set; while null, the subclass leaves both option cards without click listeners.
     */
    protected OptionsBottomSheet.OptionsClickHandler clickHandler;

    protected ItemOptionBottomsheetBinding(Object _bindingComponent, View _root) {
        // No observable fields are watched, so only setClickHandler can trigger a rebind.
        super(_bindingComponent, _root, 0);
    }

    public abstract void setClickHandler(@Nullable OptionsBottomSheet.OptionsClickHandler clickHandler);

    @Nullable
    public OptionsBottomSheet.OptionsClickHandler getClickHandler() {
        return clickHandler;
    }

    /**
     * Uses the default component. root supplies layout params, and attachToRoot decides whether
     * the view is added to it.
     */
    public static ItemOptionBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
                                                       @NonNull android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemOptionBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
                                                       @NonNull android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ItemOptionBottomsheetBinding>inflateInternal(inflater, R.layout.item_option_bottomsheet,
                root, attachToRoot, component);
    }

    /**
     * Inflates with no parent, so the returned view is detached.
     */
    public static ItemOptionBottomsheetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemOptionBottomsheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<ItemOptionBottomsheetBinding>inflateInternal(inflater, R.layout.item_option_bottomsheet,
                null, false, component);
    }

    /**
     * Attaches to a view already inflated from item_option_bottomsheet; the cast in the
     * component-taking overload relies on that layout.
     */
    public static ItemOptionBottomsheetBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemOptionBottomsheetBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemOptionBottomsheetBinding) bind(component, view, R.layout.item_option_bottomsheet);
    }
}
