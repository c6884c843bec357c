/*
 * Builds the About screen: two card-style ViewPagers, one with six intro cards and one with three
 * tutorial video cards, plus the app version, an email action and a notification-issue prompt.
 * Video thumbnails are loaded through the YouTube thumbnail API, and a tap opens the video in the
 * standalone YouTube player. Both callbacks pick the video by using the page position as an index
 * into videoIds, so videoItems and videoIds must keep the same order and length. onCreate finds
 * the views that onResume later shows or hides.
 */
package com.selrelor.secureid.secureid;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.daab.secureid.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.NetworkUtils;
import com.selrelor.common_constants.SensitiveKeys;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.passwordmanager.util.ViewUtils;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.secureid.accountsetup.OnboardingItem;
import com.selrelor.secureid.util.CardPageTransformer;
import com.selrelor.secureid.util.EmailUtil;
import com.selrelor.secureid.util.ToastUtils;
import com.selrelor.view.ViewVisibility;

import java.util.ArrayList;

public class AboutActivity extends AppCompatActivity {

    ViewPager introPager, videoPager;
    ArrayList<OnboardingItem> introItems, videoItems;
    private ArrayList<YouTubeThumbnailView> thumbnailViews;

    /**
     * Starts this screen with a plain intent that carries no extras.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);

        // The toolbar title is set to an empty string, so no text shows in it.
        CommonUtils.initToolbar(ViewUtils.findToolbar(this, R.id.toolbar), this).setTitle("");

        introPager = findViewById(R.id.viewpager);
        videoPager = findViewById(R.id.viewpager2);
        thumbnailViews = new ArrayList<>();
        // Looked up here and used in onResume, which runs after onCreate.
        issueNotificationsContainer = ViewUtils.findRelativeLayout(this, R.id.rl_issue_with_notifications);
        issueNotificationsLayout = ViewUtils.findLinearLayout(this, R.id.ll_issue_with_notifiactions);

        // Only the inner layout is toggled here, with GONE so it takes no space; the outer
        // container is shown or hidden separately in onResume.
        int vis = MerchantPrefs.checkOnlyGuestUserSetup() ? View.GONE : View.VISIBLE;
        issueNotificationsLayout.setVisibility(vis);

        // Cards are added in page order; each takes a title, a drawable and a description.
        introItems = new ArrayList<>();
        Resources r = getResources();
        OnboardingItem item = new OnboardingItem();
        item.setTitle(r.getString(R.string.app_name));
        item.setImgResourceId(R.drawable.secureid_logo2);
        // getText keeps any styling in the string resource, unlike the getString used for the
        // titles and the video descriptions.
        item.setDescription(r.getText(R.string.text_intro_screen_1_description));
        introItems.add(item);

        item = new OnboardingItem();
        item.setTitle(r.getString(R.string.text_maclock_login_into_your_mac));
        item.setImgResourceId(R.drawable.login_to_your_mac);
        item.setDescription(r.getText(R.string.text_intro_screen_2_description));
        introItems.add(item);

        item = new OnboardingItem();
        item.setTitle(r.getString(R.string.text_login_into_100_apps));
        item.setImgResourceId(R.drawable.login_to_100_apps);
        item.setDescription(r.getText(R.string.text_intro_screen_3_description));
        introItems.add(item);

        item = new OnboardingItem();
        item.setTitle(r.getString(R.string.text_safe));
        item.setImgResourceId(R.drawable.safe_icon);
        item.setDescription(r.getText(R.string.text_intro_screen_4_description));
        introItems.add(item);

        item = new OnboardingItem();
        item.setTitle(r.getString(R.string.text_easy));
        item.setImgResourceId(R.drawable.easy_icon);
        item.setDescription(r.getText(R.string.text_intro_screen_5_description));
        introItems.add(item);

        item = new OnboardingItem();
        item.setTitle(r.getString(R.string.text_protection));
        item.setImgResourceId(R.drawable.protection_icon);
        item.setDescription(r.getText(R.string.text_intro_screen_6_description));
        introItems.add(item);

        // video page items
        videoItems = new ArrayList<>();
        Resources rx = getResources();
        item = new OnboardingItem();
        item.setTitle(rx.getString(R.string.text_how_setup));
        item.setImgResourceId(R.drawable.setupicon);
        // All three video cards share the same description string.
        item.setDescription(rx.getString(R.string.text_video_description));
        videoItems.add(item);

        item = new OnboardingItem();
        item.setTitle(rx.getString(R.string.text_how_login));
        item.setImgResourceId(R.drawable.login_icon);
        item.setDescription(rx.getString(R.string.text_video_description));
        videoItems.add(item);

        item = new OnboardingItem();
        item.setTitle(rx.getString(R.string.text_how_authorise));
        item.setImgResourceId(R.drawable.authorizeicon);
        item.setDescription(rx.getString(R.string.text_video_description));
        videoItems.add(item);

        // Entry i is the video for video card i, read by position in both the thumbnail callback
        // and the click callback; a card without a matching ID would make videoIds.get throw
        // IndexOutOfBoundsException.
        videoIds = new ArrayList<>();
        videoIds.add("0dRA_4NK4fU");
        videoIds.add("KmL4WBMym9M");
        videoIds.add("__RE5Iu2s4Y");

        IntroPagerAdapter adapter = new IntroPagerAdapter(this);
        adapter.setData(introItems);
        introPager.setAdapter(adapter);

        // The three callbacks are field initialisers, so they already exist when onCreate runs,
        // even though they are declared further down.
        VideoPagerAdapter videoPagerAdapter = new VideoPagerAdapter(getApplicationContext(), thumbnailCallback,
                videoClickListener, videoDeleteListener);
        videoPagerAdapter.setData(videoItems);
        videoPager.setAdapter(videoPagerAdapter);

        // Only records the selected video page in currentPage.
        videoPager.addOnPageChangeListener(pageChangeListener);

        // Lets each page draw outside its own bounds instead of being clipped by the pager.
        introPager.setClipChildren(false);

        introPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.pager_margin));

        // Keeps up to three pages on each side of the current one instantiated instead of
        // destroying them when they scroll away.
        introPager.setOffscreenPageLimit(3);

        // false keeps the normal drawing order of the pages.
        introPager.setPageTransformer(false, new CardPageTransformer(this));

        videoPager.setClipChildren(false);

        videoPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.pager_margin));

        // With three video cards, this keeps every video page alive from any position, so no video
        // page is destroyed while swiping.
        videoPager.setOffscreenPageLimit(3);

        videoPager.setPageTransformer(false, new CardPageTransformer(this));

        // SHOW APP VERSION
        TextView textView = ViewUtils.findTextView(this, R.id.tv_app_version);
        CommonUtils.setAppVersionLabel(textView);
    }

    RelativeLayout issueNotificationsContainer;
    LinearLayout issueNotificationsLayout;

    @Override
    public void onResume() {
        super.onResume();

        AppController appController = AppController.getInstance();
        // Re-checked on every resume, so the prompt follows AppController's current answer each
        // time the screen comes back to the front.
        boolean canAskUserToAddToWhiteList = appController.canAskUserToAddAppToWhiteList();

        if (canAskUserToAddToWhiteList) {
            ViewVisibility.show(issueNotificationsContainer);

            // The click handler is attached only while the container is shown.
            issueNotificationsContainer.setOnClickListener(view -> {

                boolean forcePreAskUserDialog = false;

                HomeActivity.showDialogAskingUserToWhitelistApp(AboutActivity.this, forcePreAskUserDialog, false);
            });
        } else {

            ViewVisibility.hide(issueNotificationsContainer);
        }
    }

    private static final String TAG = "AboutActivity";

    /**
     * The View argument is not used; the handler only starts an email and reacts to its result.
     */
    public void contactUsOnClickListener(View view) {

        // The subject carries the app version from CommonUtils, and the body and CC list are
        // empty. A negative return means no email app could take the request; any other value
        // closes this screen.
        int result = EmailUtil.composeEmail(this, new String[]{"info@company.example"},
                new String[]{},
                "Diagnostic Data - " +
                CommonUtils.getAppVersion(AppController.getInstance()) +
                " - Secure ID Android App", "");
        if (result < 0) {
            ToastUtils.shortToast("No supported email app found");
        }
        else {
            Logger.d(TAG, "EMAIL SENT SUCCESSFULLY");
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar's up button, closes the screen; the superclass
        // result is still returned.
        this.finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set to the selected video page index by pageChangeListener.
     */
    private int currentPage = 0;

    ArrayList<String> videoIds;

    /**
     * For one video page, shows the spinner and starts the thumbnail view with the API key. Once
     * the loader is ready, it requests the thumbnail of the videoIds entry at that position.
     */
    ThumbnailInitialiseCallback thumbnailCallback = new ThumbnailInitialiseCallback() {
        @Override
        public void onYoutubeVideoInitialiseCallback(YouTubeThumbnailView view, int position, final ImageView thumbnail, final ProgressBar progressBar) {

            Logger.d(TAG, "onYoutubeVideoInitialiseCallback" + String.valueOf(position));

            ViewVisibility.show(progressBar);

            // initialize works asynchronously; the listener receives a YouTubeThumbnailLoader on
            // success.
            view.initialize(SensitiveKeys.getInstance().getGoogleAPIKey(),
                    new YouTubeThumbnailView.OnInitializedListener() {

                        @Override
                        public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {

                            loader.setVideo(videoIds.get(position));
                            loader.setOnThumbnailLoadedListener(new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                                @Override
                                public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s) {

                                    // After one thumbnail the spinner is hidden, the loader is
                                    // released to free its resources because each loader serves a
                                    // single video here, and the page's ImageView is made visible.
                                    ViewVisibility.hide(progressBar);
                                    loader.release();
                                    ViewVisibility.show(thumbnail);

                                }

                                @Override
                                public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {

                                }
                            });
                        }

                        @Override
                        public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView,
                                                            YouTubeInitializationResult youTubeInitializationResult) {

                        }
                    });
        }
    };

    /**
     * A tap first checks connectivity, then builds a standalone player intent that starts at 0 ms,
     * autoplays and does not use lightbox mode.
     */
    VideoClickListener videoClickListener = new VideoClickListener() {
        @Override
        public void onVideoClickListener(YouTubeThumbnailView view, int position) {

            boolean isConnected = NetworkUtils.isConnected(AboutActivity.this);
            if (isConnected) {

                Intent intent = YouTubeStandalonePlayer.createVideoIntent(
                        AboutActivity.this,
                        SensitiveKeys.getInstance().getGoogleAPIKey(),
                        videoIds.get(position)
                        /**startTimeMillis*/, 0
                        /**autoplay*/, true
                        /**lightBoxMode*/, false
                );

                Logger.d(TAG, "resolveActivity: " + intent.resolveActivity(getPackageManager()));
                // check for youtube app
                if (intent.resolveActivity(getPackageManager()) != null) {
                    // Reached only when resolveActivity found a handler, since startActivity
                    // without one throws ActivityNotFoundException.
                    startActivity(intent);
                } else {
                    ToastUtils.shortToast(getString(R.string.text_can_not_play_video));
                }
            } else {
                // When offline, only a toast is shown and no intent is built.
                ToastUtils.shortToast(getResources().getString(R.string.text_offline));
            }
        }

    };

    VideoDeleteListener videoDeleteListener = new VideoDeleteListener() {
        @Override
        public void onVideoDeleteViewCallback(int position) {

        }
    };

    /**
     * Only onPageSelected acts, storing the position; scroll events are ignored.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            Logger.d(TAG, "onPageSelected " + String.valueOf(position));

            currentPage = position;

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Implemented by videoClickListener and passed to VideoPagerAdapter; position is used as the
     * index into videoIds.
     */
    public interface VideoClickListener {

        void onVideoClickListener(YouTubeThumbnailView view, int position);

    }

    /**
     * Implemented by videoDeleteListener and passed to VideoPagerAdapter.
     */
    public interface VideoDeleteListener {

        void onVideoDeleteViewCallback(int position);

    }

    /**
     * Implemented by thumbnailCallback; the ProgressBar is shown first, then hidden and the
     * ImageView shown once the thumbnail has loaded.
     */
    public interface ThumbnailInitialiseCallback {
        void onYoutubeVideoInitialiseCallback(YouTubeThumbnailView view, int position, ImageView
                thumbnail, ProgressBar progressBar);
    }
}
