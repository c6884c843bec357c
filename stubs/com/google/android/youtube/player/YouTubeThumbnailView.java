// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no registry serves.
// A plain image view. The YouTube app's thumbnail service is not on this system, so initialize reports
// SERVICE_MISSING, as the API does on a device without the YouTube app.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView
{
	public interface OnInitializedListener
	{
		void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

		void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
	}

	public YouTubeThumbnailView(Context context)
	{
		super(context);
	}

	public YouTubeThumbnailView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void initialize(String developerKey, OnInitializedListener listener)
	{
		new Handler(Looper.getMainLooper()).post(
			() -> listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING));
	}
}
