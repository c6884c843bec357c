/*
 * Base binding for the import-passwords list layout. It exposes the back icon, footer, recycler
 * view and two text views, and holds one PasswordsListViewModel variable. The concrete subclass
 * sets that variable through the abstract setter and wires the click handling. The static inflate
 * and bind methods create or wrap views of the import_passwords_list_view layout, and overloads
 * without a component pass DataBindingUtil.getDefaultComponent().
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.import_passwords.PasswordsListViewModel;

public abstract class ImportPasswordsListViewBinding extends ViewDataBinding {
  @Bindable
  protected PasswordsListViewModel mImportPasswordsListViewModel;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RelativeLayout rlPasswordsListFooter;

  @NonNull
  public final RecyclerView rvImportPasswords;

  @NonNull
  public final MyriadFontTextView tvFoundPasswords;

  @NonNull
  public final MyriadFontTextView tvImport;

  protected ImportPasswordsListViewBinding(Object _bindingComponent, View _root, ImageView ivBack,
      RelativeLayout rlPasswordsListFooter, RecyclerView rvImportPasswords,
      MyriadFontTextView tvFoundPasswords, MyriadFontTextView tvImport) {
    // Passes 0 as the local field count, so no observable fields are tracked.
    super(_bindingComponent, _root, 0);
    this.ivBack = ivBack;
    this.rlPasswordsListFooter = rlPasswordsListFooter;
    this.rvImportPasswords = rvImportPasswords;
    this.tvFoundPasswords = tvFoundPasswords;
    this.tvImport = tvImport;
  }

  /**
   * The subclass implements this by storing the value, marking it dirty and requesting a rebind.
   */
  public abstract void setImportPasswordsListViewModel(
      @Nullable PasswordsListViewModel importPasswordsListViewModel);

  @Nullable
  public PasswordsListViewModel getImportPasswordsListViewModel() {
    return mImportPasswordsListViewModel;
  }

  @NonNull
  public static ImportPasswordsListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ImportPasswordsListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated views are added to root; with false, root is used only
    // for layout parameters.
    return (ImportPasswordsListViewBinding)ViewDataBinding.inflateInternal(inflater, R.layout.import_passwords_list_view, root, attachToRoot, component);
  }

  @NonNull
  public static ImportPasswordsListViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ImportPasswordsListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false mean the views come back detached from any parent.
    return (ImportPasswordsListViewBinding)ViewDataBinding.inflateInternal(inflater, R.layout.import_passwords_list_view, null, false, component);
  }

  public static ImportPasswordsListViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ImportPasswordsListViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding that ViewDataBinding.bind returns for the import_passwords_list_view
    // layout id on the given view.
    return (ImportPasswordsListViewBinding)bind(component, view, R.layout.import_passwords_list_view);
  }
}
