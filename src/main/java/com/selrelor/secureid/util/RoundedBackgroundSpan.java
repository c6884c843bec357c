package com.selrelor.secureid.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.daab.secureid.R;
import com.selrelor.passwordmanager.util.CommonUtils;

/**
 * Draws the span's text in white over a rounded rectangle in settings_backup_bg. The constructor
 * replaces the field defaults with dp-based sizes converted to pixels.
 */
public class RoundedBackgroundSpan extends ReplacementSpan {

    /**
     * <p>Define the background <code>Color</code> of the text.</p>
     */
    private int backgroundColor = 0;

    /**
     * <p>Define the <code>Color</code> of the text.</p>
     */
    private int textColor = 0;

    /**
     * <p>The radius to use during the background rounding.</p>
     */
    private int radius = 10;

    /**
     * <p>Used to determine the padding of the background sizes.</p>
     */
    private int horizontalPadding = 10;
    private int verticalPadding = 6;

    private static final String tag = "k";

    /**
     * <p>Construct the <code>RoundedBackgroundSpan</code></p>
     *
     * @param context        The <code>Context</code> in which the <code>RoundedBackgroundSpan</code>
     *                       will be used.
     */
    public RoundedBackgroundSpan(final Context context) {
        super();

        backgroundColor = context.getResources().getColor(R.color.settings_backup_bg);
        textColor = context.getResources().getColor(R.color.white);
        horizontalPadding = CommonUtils.dpToPx(4, context);
        verticalPadding = CommonUtils.dpToPx(2, context);
        radius = CommonUtils.dpToPx(4, context);


    }

    /**
     *
     * @see ReplacementSpan#draw(Canvas, CharSequence, int, int, float, int, int, int, Paint)
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {

        // Horizontal padding is drawn outside the width that getSize reports. Both top and bottom
        // move up by verticalPadding: with top 0, bottom 40 and padding 6, the box spans -6 to 34.
        final RectF rect = new RectF
                (x - horizontalPadding,
                        top - verticalPadding,
                        x + paint.measureText(text, start, end) + horizontalPadding,
                        bottom - verticalPadding);

        // The shared paint keeps textColor after drawing.
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, radius, radius, paint);

        paint.setColor(textColor);
        canvas.drawText(text, start, end, x, y, paint);
    }

    /**
     *
     * @see ReplacementSpan#getSize(Paint, CharSequence, int, int, Paint.FontMetricsInt)
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        // Only the text width is reported, and fm is left unchanged, so the line height is
        // unaffected.
        return Math.round(paint.measureText(text, start, end));
    }

}
