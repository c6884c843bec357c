/*
 * Binds one note to a card that shows its title, content, shared marker and modified time, and
 * sends card and share-button clicks to a click handler. setModel and setClickHandler store their
 * values, mark bits in mDirtyFlags and request a rebind. executeBindings later takes and clears
 * those bits under the lock, reads the note and pushes its values into the six views. Clicks come
 * back through OnClickCallbackAdapter as source ids 1 and 2, and _internalCallbackOnClick reads
 * the current note and handler at that moment.
 */
package com.selrelor.passwordmanager.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.selrelor.andorid.util.MyriadFontTextView;
import com.selrelor.passwordmanager.BR;
import com.selrelor.passwordmanager.binding.BindingAdapters;
import com.selrelor.passwordmanager.binding.listener.OnClickCallbackAdapter;
import com.selrelor.passwordmanager.notes.data.NotesListAdapter.NoteClickHandler;
import com.selrelor.passwordmanager.notes.data.UserNote;

public final class NoteItemBinding extends NotesListItemBinding implements OnClickCallbackAdapter.ClickCallback {
  
  
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  
  private static final SparseIntArray sViewsWithIds = null;
  
  private final CardView cardView;
  
  private final MyriadFontTextView titleView;
  
  private final ImageView sharedIcon;
  
  private final ImageView shareButton;
  
  private final MyriadFontTextView contentView;
  
  private final MyriadFontTextView modifiedView;
  
  private final View.OnClickListener shareClickListener;
  
  private final View.OnClickListener openClickListener;
  
  /**
   * Bit 0x1 means the note changed, 0x2 the click handler changed and 0x4 a full invalidation; 0x8
   * to 0x40 are only set on the local copy inside executeBindings. The starting value of -1 lasts
   * only until the constructor calls invalidateAll.
   */
  private long mDirtyFlags = -1L;
  
  public NoteItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // The 6 is the number of slots in the bindings array, one per bound view, indexed 0 to 5 as
    // the private constructor casts them.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  
  private NoteItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root);
    this.cardView = (CardView) bindings[0];
    // Each tag that mapBindings used to locate a view is cleared once the view is held in a field.
    this.cardView.setTag(null);
    this.titleView = (MyriadFontTextView) bindings[1];
    this.titleView.setTag(null);
    this.sharedIcon = (ImageView) bindings[2];
    this.sharedIcon.setTag(null);
    this.shareButton = (ImageView) bindings[3];
    this.shareButton.setTag(null);
    this.contentView = (MyriadFontTextView) bindings[4];
    this.contentView.setTag(null);
    this.modifiedView = (MyriadFontTextView) bindings[5];
    this.modifiedView.setTag(null);
    setRootTag(root);
    // listeners
    this.shareClickListener = new OnClickCallbackAdapter(this, 2);
    this.openClickListener = new OnClickCallbackAdapter(this, 1);
    // This is called last, so every view and listener field is assigned before the first rebind is
    // scheduled.
    invalidateAll();
  }
  
  @Override
  public void invalidateAll() {
    synchronized(this) {
        // This assigns rather than ORs, so any pending bits are replaced. Bit 4 alone still
        // refreshes everything: 4 & 0x5 = 4, so the note values are read, and 4 & 0x4 = 4, so the
        // listeners are attached.
        mDirtyFlags = 4;
    }    
    requestRebind();
  }
  
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }
  
  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
      // Unknown ids fall through to false, so the caller can tell that this layout has no such
      // variable.
      if (BR.model == variableId) {
            setModel((UserNote) variable);
        }
        else if (BR.clickHandler == variableId) {
            setClickHandler((NoteClickHandler) variable);
        }
        else {
            variableSet = false;
        }
    return variableSet;
  }
  
  @Override
  public void setModel(UserNote model) {
    this.mModel = model;
    synchronized(this) {
        // Only bit 0x1 feeds the 0x5 mask in executeBindings, so a new note refreshes the title,
        // content, icon and modified time.
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.model);
    super.requestRebind();
  }
  
  @Override
  public void setClickHandler(NoteClickHandler clickHandler) {
    this.mClickHandler = clickHandler;
    synchronized(this) {
        // Bit 0x2 is in neither mask that executeBindings tests, so a new handler repaints
        // nothing; it is read only when a click arrives.
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.clickHandler);
    super.requestRebind();
  }
  
  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // Bits are copied and cleared under the lock, so a setter that runs during binding sets fresh
    // bits for the next pass instead of losing them.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    java.lang.String modelContent = null;
    java.lang.String modelTitle = null;
    boolean modelIsShared = false;
    com.selrelor.passwordmanager.notes.data.UserNote model = this.mModel;
    int modelIsSharedViewVISIBLEViewINVISIBLE = 0;
    boolean javaLangStringModelTitleTrimEmpty = false;
    long modelModifiedAt = 0;
    java.lang.String modelGetTrimmedTitle = null;
    java.lang.String modelTitleTrim = null;

    if ((dirtyFlags & 0x5L) != 0) {

        if ((dirtyFlags & 0x5L) != 0) {
            // With a null note every value keeps its default: null texts, shared false (icon
            // INVISIBLE) and a modified time of 0.
            if (model != null) {
                // read model.content
                modelContent = model.getContent();
                // read model.title
                modelTitle = model.getTitle();
                // read model.modifiedAt
                modelModifiedAt = model.getModifiedAt();
                // read model.shared
                modelIsShared = model.isShared();
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(modelIsShared) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }

                if (modelTitle != null) {
                    // read model.title.trim()
                    modelTitleTrim = modelTitle.trim();
                }
            // read model.shared ? View.VISIBLE : View.INVISIBLE
            modelIsSharedViewVISIBLEViewINVISIBLE = ((modelIsShared) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));


                if (modelTitleTrim != null) {
                    // read model.title.trim().isEmpty()
                    javaLangStringModelTitleTrimEmpty = modelTitleTrim.isEmpty();
                }
            if((dirtyFlags & 0x5L) != 0) {
                // Bit 0x40 records that the trimmed title is empty. A title of "   " trims to "",
                // which sets 0x40; a title of "Bank" sets 0x20. A null title leaves the flag
                // false.
                if(javaLangStringModelTitleTrimEmpty) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
        }
    }
        // getTrimmedTitle is read only for a blank title. Otherwise the raw, untrimmed title is
        // shown, and a null title stays null.
        if ((dirtyFlags & 0x40L) != 0) {

                if (model != null) {
                    // read model.getTrimmedTitle()
                    modelGetTrimmedTitle = model.getTrimmedTitle();
                }
        }

        // read model.title.trim().isEmpty() ? model.getTrimmedTitle() : model.title
        String title = ((javaLangStringModelTitleTrimEmpty) ? (modelGetTrimmedTitle) : (modelTitle));
    if ((dirtyFlags & 0x4L) != 0) {
        // Listeners are attached only when bit 0x4 is set, which happens after invalidateAll
        // rather than on every note change.
        this.cardView.setOnClickListener(this.openClickListener);
        this.shareButton.setOnClickListener(this.shareClickListener);
    }
    if ((dirtyFlags & 0x5L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, title);
        this.sharedIcon.setVisibility(modelIsSharedViewVISIBLEViewINVISIBLE);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.contentView, modelContent);
        // The raw timestamp is passed to BindingAdapters.editedAt, and it is 0 when no note is
        // set.
        BindingAdapters.editedAt(this.modifiedView, modelModifiedAt);
    }
  }
  
  @Override
  public final void _internalCallbackOnClick(int sourceId , View view) {
    // Unlike the view values, the note and handler are read here at click time. A null handler
    // drops the click, and a null note is passed on unchanged.
    switch(sourceId) {
      case 2: {
        // model
        com.selrelor.passwordmanager.notes.data.UserNote model = this.mModel;
        // clickHandler
        com.selrelor.passwordmanager.notes.data.NotesListAdapter.NoteClickHandler clickHandler = this.mClickHandler;
        // clickHandler != null
        boolean clickHandlerJavaLangObjectNull = false;



        clickHandlerJavaLangObjectNull = (clickHandler) != (null);
        if (clickHandlerJavaLangObjectNull) {


            clickHandler.share(model);
        }
        break;
      }
      case 1: {
        // model
        com.selrelor.passwordmanager.notes.data.UserNote model = this.mModel;
        // clickHandler
        com.selrelor.passwordmanager.notes.data.NotesListAdapter.NoteClickHandler clickHandler = this.mClickHandler;
        // clickHandler != null
        boolean clickHandlerJavaLangObjectNull = false;



        clickHandlerJavaLangObjectNull = (clickHandler) != (null);
        if (clickHandlerJavaLangObjectNull) {


            clickHandler.openNotes(model);
        }
        break;
      }
    }
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing is observed as a field, so a field change never triggers a rebind.
    return false;
  }
}
