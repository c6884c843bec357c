// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no registry serves.
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader
{
	enum ErrorReason
	{
		NETWORK_ERROR,
		UNKNOWN
	}

	interface OnThumbnailLoadedListener
	{
		void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

		void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
	}

	void setVideo(String videoId);

	void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

	void release();
}
