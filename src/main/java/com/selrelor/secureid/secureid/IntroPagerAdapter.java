/*
 * Builds the intro pager pages from a list of OnboardingItem entries. Each page inflates the same
 * layout and fills in the item's title, icon and description. The first page shows them in the
 * app-label area and every later page in the other-label area. setData has to supply the list
 * before the pager asks for a count or a page.
 */
package com.selrelor.secureid.secureid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.daab.secureid.R;
import com.selrelor.secureid.secureid.accountsetup.OnboardingItem;

import java.util.ArrayList;

public final class IntroPagerAdapter extends PagerAdapter {

    ArrayList<OnboardingItem> items;
    private Context context;

    public IntroPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference, not copied; getCount and instantiateItem read it, so it must
     * be set before the adapter is attached.
     */
    public final void setData(ArrayList<OnboardingItem> items) {
        this.items = items;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without attaching so the layout gets the container's parameters; the view is
        // added to the container explicitly at the end.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.generic_intro_screen, container, false);
        final TextView appLabel = view.findViewById(R.id.secureid_label);
        final TextView otherLabel = view.findViewById(R.id.other_label);
        final TextView description = view.findViewById(R.id.tv_description);
        final ImageView appIcon = view.findViewById(R.id.app_icon);
        final ImageView otherIcon = view.findViewById(R.id.other_icon);
        final LinearLayout appLabelView = view.findViewById(R.id.app_label_view);
        final LinearLayout otherLabelView = view.findViewById(R.id.other_label_view);
        final OnboardingItem item = items.get(position);

        // Position 0 fills the app label block and every later page fills the other label block.
        // INVISIBLE keeps the hidden block's space, so the description sits in the same place on
        // every page.
        if (position != 0) {
            appLabelView.setVisibility(View.INVISIBLE);
            otherLabelView.setVisibility(View.VISIBLE);
            otherLabel.setText(item.getTitle());
            otherIcon.setImageResource(item.getImgResourceId());
            description.setText(item.getDescription());
        } else {
            appLabelView.setVisibility(View.VISIBLE);
            otherLabelView.setVisibility(View.INVISIBLE);
            appLabel.setText(item.getTitle());
            appIcon.setImageResource(item.getImgResourceId());
            description.setText(item.getDescription());
        }

        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object view) {
        // Removes the exact view that instantiateItem returned as the page's key object.
        container.removeView((View) view);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own view, so identity comparison matches a page to its
        // view.
        return view == object;
    }

}
