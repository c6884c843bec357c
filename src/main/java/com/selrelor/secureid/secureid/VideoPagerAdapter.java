/*
 * Pager adapter for the video cards in the about screen. Each page shows an OnboardingItem's
 * title, description and image together with a YouTube thumbnail. The thumbnail's setup, its
 * clicks and the page's removal are passed, by position, to the three AboutActivity callbacks
 * supplied to the constructor. setData must provide the items before the pager asks for pages.
 */
package com.selrelor.secureid.secureid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.daab.secureid.R;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.selrelor.logging.Logger;
import com.selrelor.secureid.secureid.accountsetup.OnboardingItem;

import java.util.ArrayList;

public class VideoPagerAdapter extends PagerAdapter {

    ArrayList<OnboardingItem> items;
    private Context context;
    AboutActivity.ThumbnailInitialiseCallback videoInitCallback;
    AboutActivity.VideoClickListener videoClickListener;
    AboutActivity.VideoDeleteListener videoDeleteCallback;
    private static final String TAG = "e";

    public VideoPagerAdapter(Context context, AboutActivity.ThumbnailInitialiseCallback videoInitialiseCallback, AboutActivity.VideoClickListener videoClickListener, AboutActivity.VideoDeleteListener videoDeleteCallback) {
        this.context = context;
        this.videoInitCallback = videoInitialiseCallback;
        this.videoClickListener = videoClickListener;
        this.videoDeleteCallback = videoDeleteCallback;
    }

    /**
     * The list is kept by reference; getCount and instantiateItem read it, so it must be set
     * before the adapter is attached.
     */
    public void setData(ArrayList<OnboardingItem> items) {
        this.items = items;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Logger.d(TAG, "instantiateItem "+position);

        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.generic_intro_video_card, container, false);
        TextView title = view.findViewById(R.id.tv_title);
        TextView description = view.findViewById(R.id.tv_description);
        ImageView titleImage = view.findViewById(R.id.img_title);
        ImageView playIconImage = view.findViewById(R.id.img_play_icon);
        ProgressBar progressBar = view.findViewById(R.id.text_dot_loader);
        YouTubeThumbnailView youTubeThumbnailView = view.findViewById(R.id.youtube_view);
        // A tap passes the thumbnail view and this page's position to the owner's click listener.
        youTubeThumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoClickListener.onVideoClickListener(youTubeThumbnailView, position);
            }
        });
        // Hands the thumbnail for this position, along with its play icon and loader, to the owner
        // for setting up; this happens before the item's text is bound.
        videoInitCallback.onYoutubeVideoInitialiseCallback(youTubeThumbnailView, position, playIconImage, progressBar);
        OnboardingItem item = items.get(position);
        title.setText(item.getTitle());
        description.setText(item.getDescription());
        titleImage.setImageResource(item.getImgResourceId());
        container.addView(view);
        return view;

    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        Logger.d(TAG, "destroyItem "+position);
        container.removeView((View) view);
        // Called after the view is removed, so the owner learns which page's thumbnail has gone.
        videoDeleteCallback.onVideoDeleteViewCallback(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own view, so identity comparison matches a page to its
        // view.
        return view == object;
    }

}
