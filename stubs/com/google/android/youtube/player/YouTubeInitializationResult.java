// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no registry serves.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult
{
	SUCCESS,
	SERVICE_MISSING,
	SERVICE_VERSION_UPDATE_REQUIRED,
	SERVICE_DISABLED,
	SERVICE_INVALID,
	NETWORK_ERROR,
	INTERNAL_ERROR,
	UNKNOWN_ERROR
}
