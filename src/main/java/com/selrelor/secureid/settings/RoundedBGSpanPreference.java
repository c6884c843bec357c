/*
 * Shows a preference summary in which the phrase "Tap here" is styled as a rounded button, using a
 * TextAppearanceSpan and a RoundedBackgroundSpan. A summary without the phrase is shown as plain
 * text. onBindViewHolder passes the summary to the static setSpan, which can also style any other
 * TextView.
 */
package com.selrelor.secureid.settings;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.daab.secureid.R;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.secureid.util.RoundedBackgroundSpan;

public class RoundedBGSpanPreference extends Preference {
    public RoundedBGSpanPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public RoundedBGSpanPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RoundedBGSpanPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedBGSpanPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        final View view = holder.itemView;
        // The row must contain a TextView with android.R.id.summary, and the preference must have
        // a non-null summary.
        setSpan(view.getContext(), (TextView) view.findViewById(android.R.id.summary), getSummary());
    }

    public static void setSpan(Context context, TextView summaryView, CharSequence text) {
        String tapHere = "Tap here";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);
        // Only the first occurrence is styled, and the match is case-sensitive.
        int start = text.toString().indexOf(tapHere);
        if (start >= 0) {
            // Adds 5 dp between lines, but only when the phrase is present.
            summaryView.setLineSpacing(CommonUtils.dpToPx(5, context), 1.0f);
            // Span covers two extra characters on each side of the text
            start = start - 2;
            // The phrase is 8 characters long. A match at index 10 gives start 8 and end 8 + 8 + 4
            // = 20, covering two characters before and after it. The text needs those characters
            // on both sides for the span to fit.
            int end = start + tapHere.length() + 4;
            Object span = new TextAppearanceSpan(context, R.style.SettingsButtonStyle);
            // Both spans share one range, so the text style and the rounded background line up.
            builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span = new RoundedBackgroundSpan(context);
            builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            summaryView.setText(builder);
        } else {
            summaryView.setText(text);
        }
    }
}
