package com.selrelor.passwordmanager.databinding;

import com.selrelor.passwordmanager.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.notes.data.NotesListAdapter;
import com.selrelor.passwordmanager.notes.data.UserNote;

/**
 * Base for one row of the notes list. It holds the UserNote and the click handler as bindable
 * variables and exposes no view fields.
 */
public abstract class NotesListItemBinding extends ViewDataBinding {
  @Bindable
  protected UserNote mModel;

  @Bindable
  protected NotesListAdapter.NoteClickHandler mClickHandler;

  protected NotesListItemBinding(Object _bindingComponent, View _root
  ) {
    // No observed local fields, so changes arrive only through the setters.
    super(_bindingComponent, _root, 0);
  }

  /**
   * The setter is abstract, so the concrete binding decides how a new model schedules a rebind.
   */
  public abstract void setModel(@Nullable UserNote model);

  @Nullable
  public UserNote getModel() {
    return mModel;
  }

  public abstract void setClickHandler(
      @Nullable NotesListAdapter.NoteClickHandler clickHandler);

  @Nullable
  public NotesListAdapter.NoteClickHandler getClickHandler() {
    return mClickHandler;
  }

  @NonNull
  public static NotesListItemBinding inflate(@NonNull LayoutInflater inflater,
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
  public static NotesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot are passed through unchanged. With attachToRoot false, root only
    // supplies layout params.
    return ViewDataBinding.inflateInternal(inflater, R.layout.notes_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static NotesListItemBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static NotesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.notes_list_item, null, false, component);
  }

  public static NotesListItemBinding bind(@NonNull View view) {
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
  public static NotesListItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (NotesListItemBinding)bind(component, view, R.layout.notes_list_item);
  }
}
