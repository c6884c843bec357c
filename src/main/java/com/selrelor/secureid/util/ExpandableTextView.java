/*
 * A click flips the expanded flag and redraws: while expanded is true the trimmed text is shown,
 * otherwise the full text. Every setText stores the full text, rebuilds the trimmed copy and
 * redraws, and setTrimLength does the same.
 */
package com.selrelor.secureid.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.selrelor.secureid.R;

/**
 * TextView that toggles between a trimmed and the full text on each click.
 * The trim length comes from the trimLength attribute (default 100).
 */
public class ExpandableTextView extends TextView {

    private boolean expanded;
    private TextView.BufferType bufferType;
    private CharSequence originalText;
    private CharSequence trimmedText;

    private int trimLength;


    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Starts true, so the trimmed text shows first.
        expanded = true;

        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        trimLength = a.getInt(R.styleable.ExpandableTextView_trimLength, 100);
        a.recycle();
        // The super constructor can already have called the overridden setText while trimLength
        // was still 0, so the trimmed copy is rebuilt now that the real length is known.
        trimmedText = getTrimmedText();
        updateDisplayedText();

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                updateDisplayedText();
                requestFocusFromTouch();
            }
        });
    }

    private void updateDisplayedText() {
        CharSequence displayableText = getDisplayableText();
        super.setText(displayableText, bufferType);
    }

    private CharSequence getDisplayableText() {
        return expanded ? trimmedText : originalText;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Every text set, including any from the super constructor, passes through here and is
        // kept as the full text.
        this.originalText = text;
        this.trimmedText = getTrimmedText();
        bufferType = type;
        updateDisplayedText();
    }

    private CharSequence getTrimmedText() {

        if (originalText != null && originalText.length() > trimLength) {
            // Keeps trimLength + 1 characters, then appends " ...". With trimLength 100 and 150
            // characters, 101 characters plus the suffix are shown.
            return new SpannableStringBuilder(originalText, 0, trimLength + 1).append(" ...");
        } else {
            return originalText;
        }
    }

    public CharSequence getOriginalText() {
        return originalText;
    }

    /**
     * Rebuilds the trimmed copy and redraws at once, in whichever state the view is in.
     */
    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        this.trimmedText = getTrimmedText();
        updateDisplayedText();
    }

    public int getTrimLength() {
        return trimLength;
    }
}
