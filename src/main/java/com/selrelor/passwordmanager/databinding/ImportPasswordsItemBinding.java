/*
 * Declares the views and the PasswordEntry variable of the import_passwords_item_view layout, and
 * leaves setUserCredential to a subclass that turns the variable into view updates. The static
 * inflate and bind methods all go through ViewDataBinding using that layout id. The overloads
 * without a component supply DataBindingUtil's default component, and the others pass the given
 * component on. The view fields are final and assigned once in the constructor, while
 * mUserCredential is written by the subclass setter.
 */
package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.model.PasswordEntry;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class ImportPasswordsItemBinding extends ViewDataBinding {
  @NonNull
  public final CircleImageView ivAccountIcon;

  @NonNull
  public final RelativeLayout rlAccountDetails;

  @NonNull
  public final RelativeLayout rlAccountIcon;

  @NonNull
  public final MyriadFontTextView tvAccountFirstLetter;

  @NonNull
  public final MyriadFontTextView tvAccountName;

  @NonNull
  public final MyriadFontTextView tvUrl;

  /**
   * Holds the last value passed to setUserCredential. It is null until one is set, and
   * getUserCredential returns it unchanged.
   */
  protected PasswordEntry mUserCredential;

  protected ImportPasswordsItemBinding(Object _bindingComponent, View _root,
      CircleImageView ivAccountIcon, RelativeLayout rlAccountDetails,
      RelativeLayout rlAccountIcon, MyriadFontTextView tvAccountFirstLetter,
      MyriadFontTextView tvAccountName, MyriadFontTextView tvUrl) {
    // Zero observable local fields, so this layout registers no change listeners of its own.
    super(_bindingComponent, _root, 0);
    this.ivAccountIcon = ivAccountIcon;
    this.rlAccountDetails = rlAccountDetails;
    this.rlAccountIcon = rlAccountIcon;
    this.tvAccountFirstLetter = tvAccountFirstLetter;
    this.tvAccountName = tvAccountName;
    this.tvUrl = tvUrl;
  }

  /**
   * Implementations store the entry and schedule a rebind so the item's views follow it.
   */
  public abstract void setUserCredential(@Nullable PasswordEntry userCredential);

  @Nullable
  public PasswordEntry getUserCredential() {
    return mUserCredential;
  }

  @NonNull
  public static ImportPasswordsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes a binding component and is deprecated. Use
   * {@link #inflate(LayoutInflater, ViewGroup, boolean)}.
   */
  @NonNull
  @Deprecated
  public static ImportPasswordsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated view is added to root. The cast holds because the
    // layout id resolves to a binding of this type.
    return (ImportPasswordsItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.import_passwords_item_view, root, attachToRoot, component);
  }

  @NonNull
  public static ImportPasswordsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes a binding component and is deprecated. Use {@link #inflate(LayoutInflater)}.
   */
  @NonNull
  @Deprecated
  public static ImportPasswordsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root
    // itself.
    return (ImportPasswordsItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.import_passwords_item_view, null, false, component);
  }

  public static ImportPasswordsItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes a binding component and is deprecated. Use {@link #bind(View)}.
   */
  @Deprecated
  public static ImportPasswordsItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of import_passwords_item_view for the cast to succeed.
    return (ImportPasswordsItemBinding)bind(component, view, R.layout.import_passwords_item_view);
  }
}
