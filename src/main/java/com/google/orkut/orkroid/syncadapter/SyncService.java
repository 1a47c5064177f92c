package com.google.orkut.orkroid.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.prilero.android.orkutdroid.utility.Utilities;

/**
 * Hands the system the binder of the orkut {@link SyncAdapter}; the manifest registers it for the
 * sync adapter action with res/xml/syncadapter.xml.
 */
public final class SyncService extends Service {

  private SyncAdapter syncAdapter;

  @Override
  public final synchronized IBinder onBind(Intent intent) {
    // The system may start the process for the sync alone, before any screen.
    Utilities.setAppContext(this);
    if (syncAdapter == null) {
      syncAdapter = new SyncAdapter(getApplicationContext());
    }
    return syncAdapter.getSyncAdapterBinder();
  }
}
