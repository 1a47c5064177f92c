/*
 * Turns a blocking syncFetch into the callback-based provide. The fetch runs on an AsyncTask
 * background thread, and the callback is invoked afterwards from onPostExecute.
 */
package com.prilero.android.orkutdroid.model.cache;

import android.os.AsyncTask;

public abstract class RestProviderFromKey<T> implements
    ProviderFromKey<T> {
  public final void provide(String key, final Callback<T> handler) {
    new AsyncTask<String, Void, T>() {
      private Throwable exception;
      @Override
      protected final T doInBackground(String... vals) {
        T result = null;
        try {
          result = syncFetch(vals[0]);
        } catch (Exception e) {
          exception = e;
        }
        return result;
      }

      @Override
      protected final void onPostExecute(T result) {
        if (exception == null) {
          handler.onSuccess(result, false);
        } else {
          handler.onFailure(exception, false);
        }
      }
    }.execute(key);
  }

  /**
   * Subclasses implement a blocking fetch here. It is run on the background thread only, and any
   * exception it throws becomes onFailure.
   */
  protected abstract T syncFetch(String key) throws Exception;
}
