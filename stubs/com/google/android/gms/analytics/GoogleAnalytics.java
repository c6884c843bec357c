// Stand-in for Google Analytics (com.google.android.gms.analytics, play-services-analytics-impl), which no
// registry serves. Hits are queued in memory; there is no analytics host here, so a dispatch empties the queue.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class GoogleAnalytics
{
	private static GoogleAnalytics instance;

	private final List<Map<String, String>> localHits = new ArrayList<>();
	private int localDispatchPeriod = 1800;

	private GoogleAnalytics()
	{
	}

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId)
	{
		return new Tracker(this, trackingId);
	}

	synchronized void queue(Map<String, String> hit)
	{
		localHits.add(hit);
		if (localDispatchPeriod <= 0)
		{
			localHits.clear();
		}
	}

	public synchronized void dispatchLocalHits()
	{
		localHits.clear();
	}

	/** In seconds; 0 or less sends each hit at once. */
	public synchronized void setLocalDispatchPeriod(int dispatchPeriodInSeconds)
	{
		localDispatchPeriod = dispatchPeriodInSeconds;
	}
}
