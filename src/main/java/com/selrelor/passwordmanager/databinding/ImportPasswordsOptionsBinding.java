/*
 * Base binding for the import-options layout. It exposes the back icon, the heading and three
 * option rows (Chrome, CSV and password manager), and holds one CsvImportViewModel variable. The
 * concrete subclass implements the setter and connects the clicks. The static inflate and bind
 * methods create or wrap views of the import_passwords_options layout, and overloads without a
 * component use DataBindingUtil.getDefaultComponent().
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.import_passwords.CsvImportViewModel;

public abstract class ImportPasswordsOptionsBinding extends ViewDataBinding {
  @Bindable
  protected CsvImportViewModel mImportPasswordsMainViewModel;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llImportChrome;

  @NonNull
  public final LinearLayout llImportCsv;

  @NonNull
  public final LinearLayout llImportPswdMgr;

  @NonNull
  public final MyriadFontTextView tvHeading;

  protected ImportPasswordsOptionsBinding(Object _bindingComponent, View _root, ImageView ivBack,
      LinearLayout llImportChrome, LinearLayout llImportCsv, LinearLayout llImportPswdMgr,
      MyriadFontTextView tvHeading) {
    // Passes 0 as the local field count, so the binding observes no fields.
    super(_bindingComponent, _root, 0);
    this.ivBack = ivBack;
    this.llImportChrome = llImportChrome;
    this.llImportCsv = llImportCsv;
    this.llImportPswdMgr = llImportPswdMgr;
    this.tvHeading = tvHeading;
  }

  /**
   * The subclass stores the value, marks bit 0x1 dirty, notifies listeners and requests a rebind.
   */
  public abstract void setImportPasswordsMainViewModel(
      @Nullable CsvImportViewModel importPasswordsMainViewModel);

  @Nullable
  public CsvImportViewModel getImportPasswordsMainViewModel() {
    return mImportPasswordsMainViewModel;
  }

  @NonNull
  public static ImportPasswordsOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ImportPasswordsOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the views to root; false uses root only for layout parameters.
    return (ImportPasswordsOptionsBinding)ViewDataBinding.inflateInternal(inflater, R.layout.import_passwords_options, root, attachToRoot, component);
  }

  @NonNull
  public static ImportPasswordsOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ImportPasswordsOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false return views that are not attached anywhere.
    return (ImportPasswordsOptionsBinding)ViewDataBinding.inflateInternal(inflater, R.layout.import_passwords_options, null, false, component);
  }

  public static ImportPasswordsOptionsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ImportPasswordsOptionsBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding that ViewDataBinding.bind produces for the import_passwords_options layout
    // id.
    return (ImportPasswordsOptionsBinding)bind(component, view, R.layout.import_passwords_options);
  }
}
