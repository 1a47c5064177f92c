/*
 * Stand-in for the page-view and event tracker of the Google Analytics SDK for Android (v1),
 * which no registry serves. Own code with only the members the project calls: it sends nothing
 * anywhere and writes each page view and event to the log.
 */
package com.google.android.apps.analytics;

import android.util.Log;

public class GoogleAnalyticsTracker {
  private static final String TAG = "Analytics";

  public void trackPageView(String page) {
    Log.i(TAG, "page view " + page);
  }

  public void trackEvent(String category, String action, String label) {
    Log.i(TAG, "event " + category + " / " + action + " / " + label);
  }
}
