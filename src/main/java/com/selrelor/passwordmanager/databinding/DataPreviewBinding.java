/*
 * Declares the typed view holder for the data_preview layout. It exposes one final field per view
 * a caller may need, all set once by the constructor, and holds a slot for the
 * ImportPreviewViewModel the layout binds to. Callers get an instance from inflate, which inflates
 * R.layout.data_preview, or from bind, which wraps a view that is already inflated. Both return
 * the concrete subclass that the data binding library pairs with this layout. Setting the view
 * model is abstract so that the subclass can record the change and schedule a rebind.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.import_passwords.ImportPreviewViewModel;

@SuppressWarnings("unused")
public abstract class DataPreviewBinding extends ViewDataBinding {

    public final RelativeLayout dataPreviewFooter;

    /**
     * These are the icons for the four field rows, plus ivBack, which the concrete binding wires
     * to the back click handler.
     */
    public final ImageView ivAccountName;
    public final ImageView ivBack;
    public final ImageView ivPassword;
    public final ImageView ivUrl;
    public final ImageView ivUserName;

    public final LinearLayout llSetValues;

    public final RelativeLayout rlAccountName;
    public final RelativeLayout rlPassword;
    public final RelativeLayout rlUrl;
    public final RelativeLayout rlUserName;

    /**
     * There is one spinner per field row; this class only exposes them and neither fills nor reads
     * them.
     */
    public final AppCompatSpinner spinnerAccountName;
    public final AppCompatSpinner spinnerPassword;
    public final AppCompatSpinner spinnerUrl;
    public final AppCompatSpinner spinnerUserName;

    public final MyriadFontTextView tvAccountName;
    public final MyriadFontTextView tvDataPreview;
    public final MyriadFontTextView tvFileName;
    public final MyriadFontTextView tvImport;
    public final MyriadFontTextView tvPassword;
    public final MyriadFontTextView tvUrl;
    public final MyriadFontTextView tvUserName;

    /**
     * This is kept here so getDataPreviewViewModel works for every subclass; the subclass assigns
     * it in setDataPreviewViewModel and reads it when a click arrives.
     */
    protected ImportPreviewViewModel dataPreviewViewModel;

    protected DataPreviewBinding(Object _bindingComponent, View _root, RelativeLayout dataPreviewFooter,
            ImageView ivAccountName, ImageView ivBack, ImageView ivPassword,
            ImageView ivUrl, ImageView ivUserName, LinearLayout llSetValues,
            RelativeLayout rlAccountName, RelativeLayout rlPassword, RelativeLayout rlUrl,
            RelativeLayout rlUserName, AppCompatSpinner spinnerAccountName, AppCompatSpinner spinnerPassword,
            AppCompatSpinner spinnerUrl, AppCompatSpinner spinnerUserName, MyriadFontTextView tvAccountName,
            MyriadFontTextView tvDataPreview, MyriadFontTextView tvFileName, MyriadFontTextView tvImport,
            MyriadFontTextView tvPassword, MyriadFontTextView tvUrl, MyriadFontTextView tvUserName) {
        // The 0 tells ViewDataBinding that this layout observes no fields, so no field listeners
        // are allocated.
        super(_bindingComponent, _root, 0);
        this.dataPreviewFooter = dataPreviewFooter;
        this.ivAccountName = ivAccountName;
        this.ivBack = ivBack;
        this.ivPassword = ivPassword;
        this.ivUrl = ivUrl;
        this.ivUserName = ivUserName;
        this.llSetValues = llSetValues;
        this.rlAccountName = rlAccountName;
        this.rlPassword = rlPassword;
        this.rlUrl = rlUrl;
        this.rlUserName = rlUserName;
        this.spinnerAccountName = spinnerAccountName;
        this.spinnerPassword = spinnerPassword;
        this.spinnerUrl = spinnerUrl;
        this.spinnerUserName = spinnerUserName;
        this.tvAccountName = tvAccountName;
        this.tvDataPreview = tvDataPreview;
        this.tvFileName = tvFileName;
        this.tvImport = tvImport;
        this.tvPassword = tvPassword;
        this.tvUrl = tvUrl;
        this.tvUserName = tvUserName;
    }

    public ImportPreviewViewModel getDataPreviewViewModel() {
        return dataPreviewViewModel;
    }

    /**
     * Implementations are expected to store the model in dataPreviewViewModel and request a
     * rebind.
     */
    public abstract void setDataPreviewViewModel(ImportPreviewViewModel dataPreviewViewModel);

    @NonNull
    public static DataPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default binding component registered with DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DataPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false, root only supplies layout parameters, and the returned
        // binding's root view is not added to it.
        return ViewDataBinding.inflateInternal(inflater, R.layout.data_preview, root, attachToRoot, component);
    }

    @NonNull
    public static DataPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DataPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passing no parent means the inflated root gets no layout parameters from a container.
        return ViewDataBinding.inflateInternal(inflater, R.layout.data_preview, null, false, component);
    }

    public static DataPreviewBinding bind(@NonNull View view) {
        // view must be the root of an inflated data_preview layout for the cast in the overload
        // below to hold.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DataPreviewBinding bind(@NonNull View view, @Nullable Object component) {
        return (DataPreviewBinding)bind(component, view, R.layout.data_preview);
    }
}
