/*
 * Runs a subclass's work on a shared pool of three threads and delivers the result on the main
 * thread. execute() calls onPreExecute on the caller's thread, then doInBackground on the pool,
 * then onPostExecute on the main thread. The volatile cancelled flag is checked before each later
 * stage, so cancel() can stop the task at any of them.
 */
package com.prilero.android.orkutdroid.adapter;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A light background task for image loads: onPreExecute runs at once on the calling thread,
 * doInBackground on a small shared pool and onPostExecute back on the main thread. The pool takes
 * the newest task first, so the rows bound last, the ones on screen, load first.
 */
public abstract class OrkutAsyncTask {
  /**
   * Core and maximum size are both three, so at most three loads run at once; idle threads end
   * after ten seconds because core timeout is allowed below.
   */
  private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 10,
      TimeUnit.SECONDS, new LinkedBlockingStack<Runnable>());

  static {
    EXECUTOR.allowCoreThreadTimeOut(true);
  }

  private volatile boolean cancelled = false;

  protected void onPreExecute() {
  }

  protected abstract Object doInBackground();

  protected void onPostExecute(Object result) {
  }

  /**
   * A cancelled task does no further background work and delivers no result.
   */
  public final void cancel() {
    cancelled = true;
  }

  public final void execute() {
    onPreExecute();
    // A cancel issued inside onPreExecute stops the task before it is ever queued.
    if (cancelled) {
      return;
    }
    final Handler handler = new Handler(Looper.getMainLooper());
    EXECUTOR.execute(new Runnable() {
      public void run() {
        // The task may wait in the queue for a while, so cancellation is checked again before the
        // work starts.
        if (cancelled) {
          return;
        }
        final Object result = doInBackground();
        handler.post(new Runnable() {
          public void run() {
            // Checked a third time because cancel may come while the result is queued on the main
            // thread.
            if (!cancelled) {
              onPostExecute(result);
            }
          }
        });
      }
    });
  }
}
