/*
 * Sends a scrap deletion batch in the background, then tells the IScrapsActivity to reload its
 * scraps. The ProgressBarMonitor is shown in onPreExecute and hidden in onPostExecute.
 * onPostExecute runs whether or not a response string came back.
 */
package com.prilero.android.orkutdroid.adapter;

import android.os.AsyncTask;
import android.view.View;

import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.IScrapsActivity;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.utility.ProgressBarMonitor;
import com.prilero.android.orkutdroid.utility.Utilities;

public final class DeleteScrapRESTTask extends AsyncTask<BatchRESTTransaction, Void, String> {

  private final IScrapsActivity activity;
  private final ProgressBarMonitor progressSpinner;
  
  public DeleteScrapRESTTask(IScrapsActivity scrapsActivity,
      ProgressBarMonitor progressBarSpinner) {

    this.activity = scrapsActivity;
    this.progressSpinner = progressBarSpinner;
  }

  @Override
  protected void onPreExecute() {
    progressSpinner.setVisibility(View.VISIBLE);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String doInBackground(BatchRESTTransaction... params) {
    // Only params[0] is submitted and read, so execute needs at least one batch or this throws
    // ArrayIndexOutOfBoundsException. A failure in getResponse is printed and yields null; the
    // eviction and refresh still follow.
    OrkutAdapterFactory.getOrkutAdapter().submitRESTBatch(params[0]);
    String response = null;
    try {
      response = params[0].getResponse();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return response;
  }

  @Override
  protected void onPostExecute(String feed) {
    progressSpinner.setVisibility(View.GONE);
    // delete scraps item from cache to reload the scraps feed again when refreshing scraps
    OrkutdroidCacheManager.getScrapsCache().evict(Utilities.getSelfUserId());
    // This runs after the eviction, so the reload finds no cached feed for the self user.
    activity.refreshScraps();
  }
}
