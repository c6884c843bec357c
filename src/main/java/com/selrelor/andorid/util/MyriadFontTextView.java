/*
 * Text view that renders in a Myriad Pro asset font chosen by fontVariant. The variant comes from
 * the fontVariant XML attribute or from the setRegular, setSemiBold and setBold methods, and each
 * change reloads the font from assets. Both setTypeface overrides ignore the typeface passed in
 * and substitute the asset for the current variant, so styles or outside callers cannot swap the
 * family.
 */
package com.selrelor.andorid.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.selrelor.common_constants.R;

public class MyriadFontTextView extends AppCompatTextView {

    // Font variant: 1 is regular, 2 is semi-bold, 3 is bold
    private int fontVariant = 1;

    /**
     * Has no attributes, so the regular variant is applied.
     */
    public MyriadFontTextView(Context context) {
        super(context);
        applyTypeface();
    }

    public MyriadFontTextView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Delegates to the three-argument constructor, which already reads the attributes, so they are
     * read and the font loaded twice.
     */
    public MyriadFontTextView(Context context,
                              AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // read custom font attributes values from XML file into Java
        TypedArray attributeArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.MyriadFontTextView,
                0,
                0);
        // A missing attribute keeps 1, the regular font.
        fontVariant = attributeArray.getInt(R.styleable.MyriadFontTextView_fontVariant, 1);
        attributeArray.recycle();
        applyTypeface();
    }

    private void applyTypeface() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
                getFontPath(fontVariant));
        setTypeface(tf);
    }

    @Override
    public void setTypeface(Typeface tf) {
        // Any call made from the superclass constructor runs before the field initializer, while
        // fontVariant is still 0, so it gets the regular font.
        tf = Typeface.createFromAsset(getContext().getAssets(),
                getFontPath(fontVariant));
        super.setTypeface(tf);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        tf = Typeface.createFromAsset(getContext().getAssets(),
                getFontPath(fontVariant));
        super.setTypeface(tf, style);
    }

    public void setRegular(Context c) {
        fontVariant = 1;
        applyTypeface();
    }

    public void setBold(Context c) {
        fontVariant = 3;
        applyTypeface();
    }

    public void setSemiBold(Context c) {
        fontVariant = 2;
        applyTypeface();
    }

    /**
     * Any value other than 2 or 3, including 0, maps to the regular font file.
     */
    private static String getFontPath(int fontVariant) {
        String fontPath;
        switch (fontVariant) {
            case 3:
                fontPath = "fonts/MYRIADPRO-BOLD.OTF";
                break;
            case 2:
                fontPath = "fonts/MYRIADPRO-SEMIBOLD.OTF";
                break;
            default:
                fontPath = "fonts/Myriad_Pro_Regular.ttf";
                break;
        }
        return fontPath;
    }
}
