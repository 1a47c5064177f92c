/*
 * Base Callback that turns the outcome of a fetch into on-screen feedback. It hides an optional
 * progress spinner on success and, on failure, shows a toast describing the kind of error. Both
 * methods act only when fromCache is false, so results served from a cache leave the spinner and
 * the screen untouched.
 */
package com.prilero.android.orkutdroid.model.cache;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.utility.ProgressBarMonitor;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import net.oauth.OAuthException;
import net.oauth.OAuthProblemException;

import org.apache.http.conn.ConnectTimeoutException;

public abstract class OrkutdroidCallback<T> implements Callback<T> {
  private Context context;
  /**
   * The spinner may be null, and every use below checks for that before hiding it.
   */
  private final ProgressBarMonitor progressSpinner;

  public OrkutdroidCallback(Context context,
      ProgressBarMonitor progressSpinner) {
    this.context = context;
    this.progressSpinner = progressSpinner;
  }

  public void onSuccess(T result, boolean fromCache) {
    if (!fromCache) {
      if (progressSpinner != null) {
        progressSpinner.setVisibility(View.GONE);
      }
    }
  }

  public void onFailure(Throwable exception, boolean fromCache) {
    // The stack trace is printed for every failure, including ones reported from cache, before the
    // fromCache test.
    exception.printStackTrace();
    if (!fromCache) {
      // The offline check comes first. When the device has gone offline, only the offline toast is
      // shown, and the error is neither classified nor passed to registerException.
      boolean isOffline = Utilities.becameOffline(context);
      if (isOffline) {
        Toast.makeText(context, context.getString(R.string.offline),
            Toast.LENGTH_LONG).show();
      } else {

        String msg = null;
        OAuthProblemException oe = null;
        // Timeout, socket, socket-timeout and connect-timeout exceptions all map to the same
        // network_error text.
        if (exception instanceof TimeoutException) {
          msg = context.getString(R.string.network_error);
        } else if (exception instanceof SocketException) {
          msg = context.getString(R.string.network_error);
        } else if (exception instanceof SocketTimeoutException) {
          msg = context.getString(R.string.network_error);
        } else if (exception instanceof ConnectTimeoutException) {
          msg = context.getString(R.string.network_error);
        } else if (exception instanceof OAuthProblemException) {
          oe = (OAuthProblemException) exception;
          msg = String.format(context.getString(R.string.http_error), 
              oe.getHttpStatusCode());
        } else if (exception instanceof OAuthException) {
          msg = context.getString(R.string.connection_error);
        } else {
          // Anything else falls through to unknown_error, including the RuntimeException that
          // providers build from batch errors.
          msg = context.getString(R.string.unknown_error);
        }
        Utilities.registerException(exception, context, msg);
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
      }
      // The spinner is hidden after either toast path, but only for non-cache failures.
      if (progressSpinner != null) {
        progressSpinner.setVisibility(View.GONE);
      }
    }
  }
}
