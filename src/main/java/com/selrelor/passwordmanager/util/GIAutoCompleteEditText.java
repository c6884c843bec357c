/*
 * Adds two hooks to the platform auto-complete view: a SelectionConverter that decides what text a
 * picked suggestion puts in the field, and an error LiveData whose values are shown through
 * GITextInputEditText.showError. The observer is registered with observeForever only while the
 * view is attached and removed on detach, so the LiveData keeps no reference to a detached view.
 */
package com.selrelor.passwordmanager.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

/**
 * Auto-complete field with a LiveData-driven error (as GITextInputEditText) and a settable
 * conversion of a chosen suggestion into the field's text.
 */
public class GIAutoCompleteEditText extends AppCompatAutoCompleteTextView {

    public interface SelectionConverter {
        CharSequence convert(Object item);
    }

    private LiveData<String> errorLiveData;
    /**
     * One observer instance is kept in a field so removeObserver can match the exact object that
     * was registered.
     */
    private final Observer<String> errorObserver = error -> GITextInputEditText.showError(this, error);
    private SelectionConverter selectionConverter;

    public GIAutoCompleteEditText(Context context) {
        super(context);
    }

    public GIAutoCompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GIAutoCompleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSelectionConverter(SelectionConverter selectionConverter) {
        this.selectionConverter = selectionConverter;
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        // Without a converter the default conversion applies.
        return selectionConverter != null ? selectionConverter.convert(selectedItem) : super.convertSelectionToString(selectedItem);
    }

    public void setErrorLiveData(LiveData<String> errorLiveData) {
        // The previous LiveData is unhooked first so its values stop reaching this field after a
        // switch.
        if (this.errorLiveData != null) {
            this.errorLiveData.removeObserver(errorObserver);
        }
        this.errorLiveData = errorLiveData;
        // While detached, registration waits for onAttachedToWindow.
        if (errorLiveData != null && isAttachedToWindow()) {
            errorLiveData.observeForever(errorObserver);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (errorLiveData != null) {
            errorLiveData.observeForever(errorObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the view leaves the window, the mirror of the registration in
        // onAttachedToWindow.
        if (errorLiveData != null) {
            errorLiveData.removeObserver(errorObserver);
        }
        super.onDetachedFromWindow();
    }
}
