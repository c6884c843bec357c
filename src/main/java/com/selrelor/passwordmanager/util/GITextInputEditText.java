/*
 * Binds an error LiveData to a Material text field: the observer is registered with observeForever
 * while the view is attached and removed when it detaches, and a new LiveData replaces the old
 * one's registration. Each value goes through showError, which GIAutoCompleteEditText reuses for
 * its own errors.
 */
package com.selrelor.passwordmanager.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Text field whose error message follows a LiveData (bound from the layouts): the message is
 * shown on the enclosing TextInputLayout, or on the field itself; null or "" clears it.
 */
public class GITextInputEditText extends TextInputEditText {

    private LiveData<String> errorLiveData;
    /**
     * Kept in a field so the same observer object can be removed later.
     */
    private final Observer<String> errorObserver = error -> showError(this, error);

    public GITextInputEditText(Context context) {
        super(context);
    }

    public GITextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GITextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setErrorLiveData(LiveData<String> errorLiveData) {
        // Detaches from the old LiveData so two sources never drive the same field.
        if (this.errorLiveData != null) {
            this.errorLiveData.removeObserver(errorObserver);
        }
        this.errorLiveData = errorLiveData;
        // If not yet attached, onAttachedToWindow does the registration.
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
        // Removed before super so no error lands on a view that is leaving the window.
        if (errorLiveData != null) {
            errorLiveData.removeObserver(errorObserver);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Package-visible so the auto-complete field shares the same display rules.
     */
    static void showError(android.widget.TextView field, String error) {
        CharSequence message = error == null || error.isEmpty() ? null : error;
        // Walks up the parents to the first TextInputLayout, stopping at the first parent that is
        // not a View, the top of the hierarchy.
        for (ViewParent parent = field.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof TextInputLayout) {
                ((TextInputLayout) parent).setError(message);
                return;
            }
        }
        // Without an enclosing layout the TextView's own error popup is used.
        field.setError(message);
    }
}
