// Stand-in for Google Analytics (com.google.android.gms.analytics, play-services-analytics-impl), which no
// registry serves.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker
{
	private final GoogleAnalytics analytics;
	private final String trackingId;
	private String screenName;

	Tracker(GoogleAnalytics analytics, String trackingId)
	{
		this.analytics = analytics;
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName)
	{
		this.screenName = screenName;
	}

	/** Queues the hit with the tracking id and the current screen name. */
	public void send(Map<String, String> params)
	{
		Map<String, String> hit = new HashMap<>(params);
		hit.put("&tid", trackingId);
		if (screenName != null)
		{
			hit.put("&cd", screenName);
		}
		analytics.queue(hit);
	}
}
