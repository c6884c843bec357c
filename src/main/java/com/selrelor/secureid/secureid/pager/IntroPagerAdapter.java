/*
 * Shows a fixed sequence of layouts in a classic ViewPager, one page per layout resource ID in the
 * given array, in array order. Each page is inflated when the pager asks for it, added to the
 * container and returned as its own key, so isViewFromObject compares by identity and destroyItem
 * casts the key back to a View to remove it.
 */
package com.selrelor.secureid.secureid.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public final class IntroPagerAdapter extends PagerAdapter {

    private Context context;
    private int[] layoutIds;
    public IntroPagerAdapter(final int[] layoutIds, Context context) {
        this.layoutIds = layoutIds;
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot false and then calling addView adds the view exactly once.
        // The position is always below getCount, which is the array length.
        View view = layoutInflater.inflate(this.layoutIds[position], container, false);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return this.layoutIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
