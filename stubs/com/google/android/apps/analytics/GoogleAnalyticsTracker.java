package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt here: it sends nothing and writes each
 * tracked event to the log instead, with just the members GameView calls.
 */
public class GoogleAnalyticsTracker
{
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance()
	{
		return instance;
	}

	public void start(String accountId, Context context)
	{
	}

	/**
	 * The real tracker sends queued events here.
	 */
	public void dispatch()
	{
	}

	public void stop()
	{
	}

	public void trackEvent(String category, String action, String label, int value)
	{
		Log.i("GoogleAnalyticsTracker", category + " / " + action + " / " + label + " / " + value);
	}
}
