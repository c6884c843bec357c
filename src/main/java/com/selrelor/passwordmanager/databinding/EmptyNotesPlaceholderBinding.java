package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.notes.viewmodel.NotesListViewModel;

/**
 * Base for the empty notes screen. It exposes the drive icon, the empty message and the restore
 * row, and holds the view model and activity used by the restore click.
 */
public abstract class EmptyNotesPlaceholderBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivGoogleDrive;

  @NonNull
  public final LinearLayout llEmptyMessage;

  @NonNull
  public final RelativeLayout llRestore;

  @Bindable
  protected NotesListViewModel mViewModel;

  /**
   * Passed to the view model when restore is clicked.
   */
  @Bindable
  protected Activity mActivity;

  protected EmptyNotesPlaceholderBinding(Object _bindingComponent, View _root,
      ImageView ivGoogleDrive, LinearLayout llEmptyMessage, RelativeLayout llRestore) {
    // No observed local fields; both variables reach the binding only through their setters.
    super(_bindingComponent, _root, 0);
    this.ivGoogleDrive = ivGoogleDrive;
    this.llEmptyMessage = llEmptyMessage;
    this.llRestore = llRestore;
  }

  public abstract void setViewModel(@Nullable NotesListViewModel viewModel);

  @Nullable
  public NotesListViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setActivity(@Nullable Activity activity);

  @Nullable
  public Activity getActivity() {
    return mActivity;
  }

  @NonNull
  public static EmptyNotesPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object for
   * receiving custom DataBindingComponents, if they are used to generate
   * BR and Binders classes as DataBindingComponents or adding methods with
   * @BindingAdapter annotation to the baseclasses in data binding build.
   * Prefer {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   *
   */
  @NonNull
  @Deprecated
  public static EmptyNotesPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot are passed through unchanged. With attachToRoot false, root only
    // supplies layout params.
    return ViewDataBinding.inflateInternal(inflater, R.layout.notes_empty_screen_placeholder, root, attachToRoot, component);
  }

  @NonNull
  public static EmptyNotesPlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach the result.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object for
   * receiving custom DataBindingComponents, if they are used to generate
   * BR and Binders classes as DataBindingComponents or adding methods with
   * @BindingAdapter annotation to the baseclasses in data binding build.
   * Prefer {@link #inflate(LayoutInflater)}
   *
   */
  @NonNull
  @Deprecated
  public static EmptyNotesPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.notes_empty_screen_placeholder, null, false, component);
  }

  public static EmptyNotesPlaceholderBinding bind(@NonNull View view) {
    // Binds an already inflated view of this layout using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object for
   * receiving custom DataBindingComponents, if they are used to generate
   * BR and Binders classes as DataBindingComponents or adding methods with
   * @BindingAdapter annotation to the baseclasses in data binding build.
   * Prefer {@link #bind(View)}
   *
   */
  @Deprecated
  public static EmptyNotesPlaceholderBinding bind(@NonNull View view, @Nullable Object component) {
    return (EmptyNotesPlaceholderBinding)bind(component, view, R.layout.notes_empty_screen_placeholder);
  }
}
