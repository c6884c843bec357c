/*
 * Declares the typed view holder for the add_cred_host_bottomsheet layout. It keeps the overlay,
 * the two sheet containers, the content ViewPager2, the previous-navigation image, the nested
 * header binding and the action text as final fields. It also holds three bound values (UI state,
 * a header visibility int and an error state), whose setters a subclass must implement. Callers
 * get an instance through the static inflate or bind factories, which hand the layout id to the
 * library and cast the result to this type.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.addcredential.CredentialErrorState;
import com.selrelor.passwordmanager.addcredential.UIState;

public abstract class AddCredHostBottomSheetBinding extends ViewDataBinding {
    // variables
    protected UIState mUiData;
    protected int mHeaderVis;
    protected CredentialErrorState mErrorState;
    public final View bgOverlay;
    public final RelativeLayout bsContent;
    public final RelativeLayout bsRoot;
    public final ViewPager2 contentPager;
    public final ImageView ivPrevNavigation;
    public final CredentialTopHeaderBinding rlNewCredentialHeader;
    public final MyriadFontTextView tvAction;
    protected AddCredHostBottomSheetBinding(Object _bindingComponent, View _root, View bgOverlay, RelativeLayout bsContent, RelativeLayout bsRoot, ViewPager2 contentPager, ImageView ivPrevNavigation, CredentialTopHeaderBinding rlNewCredentialHeader, MyriadFontTextView tvAction) {
        // The third argument is the library's local field count, so one slot is reserved here for
        // an observed value.
        super(_bindingComponent, _root, 1);
        this.bgOverlay = bgOverlay;
        this.bsContent = bsContent;
        this.bsRoot = bsRoot;
        this.contentPager = contentPager;
        this.ivPrevNavigation = ivPrevNavigation;
        this.rlNewCredentialHeader = rlNewCredentialHeader;
        this.tvAction = tvAction;
    }
    /**
     * Abstract. getUiData only returns whatever sits in mUiData, and how the value gets there is
     * up to the implementing subclass.
     */
    public abstract void setUiData(UIState uiData);
    public UIState getUiData() {
        return mUiData;
    }
    public abstract void setHeaderVis(int headerVis);
    public int getHeaderVis() {
        return mHeaderVis;
    }
    public abstract void setErrorState(CredentialErrorState errorState);
    public CredentialErrorState getErrorState() {
        return mErrorState;
    }
    /**
     * Uses the library's default binding component. The view is built from
     * add_cred_host_bottomsheet and is added to root only when attachToRoot is true.
     */
    public static AddCredHostBottomSheetBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static AddCredHostBottomSheetBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (AddCredHostBottomSheetBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.add_cred_host_bottomsheet, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates with no parent and no attach, so the caller must place getRoot() in a view tree
     * itself.
     */
    public static AddCredHostBottomSheetBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static AddCredHostBottomSheetBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        return (AddCredHostBottomSheetBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.add_cred_host_bottomsheet, null, false, bindingComponent);
    }
    /**
     * Wraps a view that is already inflated; the cast assumes the view came from
     * add_cred_host_bottomsheet.
     */
    public static AddCredHostBottomSheetBinding bind(View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static AddCredHostBottomSheetBinding bind(View view, Object bindingComponent) {
        return (AddCredHostBottomSheetBinding)bind(bindingComponent, view, R.layout.add_cred_host_bottomsheet);
    }
}
