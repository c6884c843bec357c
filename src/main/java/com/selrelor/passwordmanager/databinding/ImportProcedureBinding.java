/*
 * Gives typed access to the views of the import_procedure layout and holds the CsvImportViewModel
 * bound to it. The static inflate and bind methods create an instance for
 * R.layout.import_procedure or attach one to it. The overloads without a component pass
 * DataBindingUtil's default component to their component-taking counterparts, which call into
 * ViewDataBinding. A concrete subclass supplies setImportPasswordsMainViewModel and the view
 * updates, while the getter here returns whatever that setter last stored.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.import_passwords.CsvImportViewModel;

public abstract class ImportProcedureBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivBack;
    @NonNull
    public final ImageView ivCsvFile;
    @NonNull
    public final RelativeLayout rlImportContent;
    @NonNull
    public final RelativeLayout rlImportHeader;
    @NonNull
    public final MyriadFontTextView tvImport;
    @NonNull
    public final MyriadFontTextView tvImportHeading;
    @NonNull
    public final MyriadFontTextView tvImportStepOne;
    @NonNull
    public final MyriadFontTextView tvImportStepThree;
    @NonNull
    public final MyriadFontTextView tvImportStepTwo;
    protected CsvImportViewModel importPasswordsMainViewModel;

    protected ImportProcedureBinding(Object _bindingComponent, View _root, ImageView ivBack
            , ImageView ivCsvFile, RelativeLayout rlImportContent, RelativeLayout rlImportHeader,
                                     MyriadFontTextView tvImport, MyriadFontTextView tvImportHeading,
                                     MyriadFontTextView tvImportStepOne, MyriadFontTextView tvImportStepThree,
                                     MyriadFontTextView tvImportStepTwo) {
        // The 0 is the number of observable fields this binding watches, so changes inside the
        // view model never trigger a rebind by themselves; only the setter does.
        super(_bindingComponent, _root, 0);
        this.ivBack = ivBack;
        this.ivCsvFile = ivCsvFile;
        this.rlImportContent = rlImportContent;
        this.rlImportHeader = rlImportHeader;
        this.tvImport = tvImport;
        this.tvImportHeading = tvImportHeading;
        this.tvImportStepOne = tvImportStepOne;
        this.tvImportStepThree = tvImportStepThree;
        this.tvImportStepTwo = tvImportStepTwo;
    }

    /**
     * The concrete subclass stores the value, marks it dirty and requests a rebind.
     */
    public abstract void setImportPasswordsMainViewModel(@Nullable CsvImportViewModel importPasswordsMainViewModel);

    @Nullable
    public CsvImportViewModel getImportPasswordsMainViewModel() {
        return importPasswordsMainViewModel;
    }

    /**
     * Uses the default binding component. root supplies layout params, and attachToRoot decides
     * whether the inflated view is added to it or left for the caller to add.
     */
    public static ImportProcedureBinding inflate(@NonNull LayoutInflater inflater,
                                                 @NonNull android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ImportProcedureBinding inflate(@NonNull LayoutInflater inflater,
                                                 @NonNull android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ImportProcedureBinding>inflateInternal(inflater, R.layout.import_procedure,
                root, attachToRoot, component);
    }

    /**
     * Inflates with a null parent and attachToRoot false, so the returned root view is detached
     * and has no parent layout params.
     */
    public static ImportProcedureBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ImportProcedureBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<ImportProcedureBinding>inflateInternal(inflater, R.layout.import_procedure,
                null, false, component);
    }

    /**
     * Wraps a view already inflated from import_procedure. The cast in the component-taking
     * overload relies on the view coming from that layout.
     */
    public static ImportProcedureBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ImportProcedureBinding bind(@NonNull View view, @Nullable Object component) {
        return (ImportProcedureBinding) bind(component, view, R.layout.import_procedure);
    }
}
