/*
 * Shrinks pages and pulls them toward the middle as they move away from the centre of the
 * ViewPager, giving a card-stack look.
 */
package com.selrelor.secureid.util;

import android.content.Context;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

public final class CardPageTransformer implements ViewPager.PageTransformer {

    private ViewPager viewPager;
    private int translationRange;

    public CardPageTransformer(Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        // 180 dp in pixels, rounded: at density 2.0, 180 * 2 + 0.5 = 360.5, which becomes 360.
        this.translationRange = (int) ((90 * 2) * scale + 0.5f);
    }

    @Override
    public final void transformPage(View view, float position) {

        if (viewPager == null) {
            // Takes each page's direct parent to be the ViewPager and caches it on the first call.
            viewPager = (ViewPager) view.getParent();
        }

        float viewCenter = view.getLeft() + view.getMeasuredWidth() / 2;
        float parentCenter = viewPager.getScrollX() + viewPager.getMeasuredWidth() / 2;
        float offset = viewCenter - parentCenter;
        // A page one full pager width right of centre gives 0.38, so scale 0.62 and, with a 360 px
        // range, a shift of about -137 px back toward the centre.
        float offsetRate = offset * 0.38f / viewPager.getMeasuredWidth();

        float scaleFactor = 1 - Math.abs(offsetRate);

        // Skipped once the page is about 2.63 pager widths from centre, where the scale would
        // reach zero or below.
        if (scaleFactor > 0) {
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            view.setTranslationX(-translationRange * offsetRate);
        }
        // Set on every page on each call, in pixels.
        ViewCompat.setElevation(view, 7);
    }

}
