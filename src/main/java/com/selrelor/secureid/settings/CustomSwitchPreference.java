/*
 * Extends the AndroidX SwitchPreference with a recursive search that finds the first
 * CompoundButton inside a bound row, which subclasses use to restyle the switch. It also adds a
 * public method that makes the row bind again.
 */
package com.selrelor.secureid.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.preference.SwitchPreference;

public class CustomSwitchPreference extends SwitchPreference {
    public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwitchPreference(Context context) {
        super(context);
    }

    /**
     * Searches depth-first in child order: a nested group is searched fully before its later
     * siblings. So for children [LinearLayout holding a CheckBox, Switch], the CheckBox is
     * returned. Returns null when there is no CompoundButton anywhere below container.
     */
    @Nullable
    final CompoundButton findCompoundButton(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof CompoundButton) {
                return (CompoundButton) child;
            }
            if (child instanceof ViewGroup) {
                // Iterate through children of this container
                final CompoundButton result = findCompoundButton((ViewGroup) child);
                if (result != null) {
                    return result;
                }
            }
        }
        // The CompoundButton was not found in this container
        return null;
    }

    /**
     * notifyChanged makes the preference list bind this row again, which reruns onBindViewHolder.
     */
    public void updateView() {
        notifyChanged();
    }
}
