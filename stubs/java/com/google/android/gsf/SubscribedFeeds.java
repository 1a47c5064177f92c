// Stand-in for com.google.android.gsf.SubscribedFeeds of the Google services framework, which is
// not available: the address of the feed subscriptions provider that SyncAdapter queries.
package com.google.android.gsf;

import android.net.Uri;

public final class SubscribedFeeds {

  public static final class Feeds {
    public static final Uri CONTENT_URI = Uri.parse("content://subscribedfeeds/feeds");
  }
}
