/*
 * Runs the account sync for this app's content authority. Each sync first removes every
 * subscribed-feed row registered for the account and this authority, then turns notifications on
 * through Utilities, and finally posts a status-bar notification under the fixed id 1. Posting
 * under that fixed id means each sync replaces the previous notification instead of adding one.
 */
package com.google.orkut.orkroid.syncadapter;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.apps.orkut.R;
import com.google.android.gsf.SubscribedFeeds;
import com.prilero.android.orkutdroid.HomescreenActivity;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.HashMap;
import java.util.Map;

public final class SyncAdapter extends AbstractThreadedSyncAdapter {

  /**
   * Matched against the authority column when selecting this app's feed rows.
   */
  private final String AUTHORITY = "com.google.android.apps.orkut";

  private final String SUBSCRIPTION_URL = "sync";

  private final String SERVICE = "orkut";

  private final NotificationManager notificationManager;

  public SyncAdapter(Context context) {
    // The true argument asks the framework to initialize the adapter automatically.
    super(context, true);
    notificationManager = (NotificationManager) context.getSystemService(
        Context.NOTIFICATION_SERVICE);
  }

  @Override
  public final void onPerformSync(Account account, Bundle extras, String authority,
      ContentProviderClient provider, SyncResult syncResult) {
    Log.i("SyncAdapter", "onPerformSync: " + account + " " + authority + " extras " + extras);
    maybeUpdateSubscribedFeeds(account);
    // Add a notification to the status bar.
    Notification notification =
        new Notification(android.R.drawable.stat_notify_sync, "Notification",
        System.currentTimeMillis());
    // The platform refuses a notification without a content view and intent; a tap opens home.
    notification.setLatestEventInfo(getContext(), getContext().getString(
        R.string.notification_title), "Notification", PendingIntent.getActivity(getContext(), 0,
        new Intent(getContext(), HomescreenActivity.class), 0));
    // Reusing id 1 makes each sync's notification replace the last one.
    notificationManager.notify(1, notification);
  }

  /**
   * Reads all matching feed ids first and deletes them only after the cursor is closed, so no rows
   * are deleted while the query cursor is still open. If no rows match, it still enables
   * notifications.
   */
  private void maybeUpdateSubscribedFeeds(Account account) {
    final ContentResolver cr = getContext().getContentResolver();
    final String[] ACCOUNTS_PROJECTION = new String[] { "_id", "feed" };
    final String WHERE_ACCOUNT = "_sync_account=? AND _sync_account_type=? AND authority=?";

    // Keyed by row id, so every row is deleted, also when several rows share a feed URL.
    Map<Long,String> feedIds = new HashMap<Long,String>();

    // The selection arguments follow the order of the placeholders: account name, account type,
    // then authority.
    Cursor c = cr.query(SubscribedFeeds.Feeds.CONTENT_URI, ACCOUNTS_PROJECTION,
        WHERE_ACCOUNT, new String[] { account.name, account.type, AUTHORITY }, null);
    try {
      while (c.moveToNext()) {
        // Column 0 is "_id" and column 1 is "feed", in the order of ACCOUNTS_PROJECTION.
        feedIds.put(c.getLong(0), c.getString(1));
      }
    } finally {
      c.close();
    }

    Utilities.enableNotification();
    for (Map.Entry<Long,String> entry : feedIds.entrySet()) {
      final String feed = entry.getValue();
      final long feedId = entry.getKey();
      // Deletes each row by its id URI, one row at a time.
      Uri deleteUri = ContentUris.withAppendedId(SubscribedFeeds.Feeds.CONTENT_URI, feedId);
      cr.delete(deleteUri, null, null);
      Log.v("SyncAdapter", "Unsubscribing from existing GSync feed: " + feed);
    }
  }
}
