// Stand-in for com.google.android.maps.MapActivity of the Google Maps add-on (API v1), which is
// not available: an ordinary Activity that holds a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

  /** Whether the map shows a route; asked of every map screen. */
  protected abstract boolean isRouteDisplayed();
}
