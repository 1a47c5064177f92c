// Stand-in for com.google.android.maps.MapView of the Google Maps add-on (API v1), which is not
// available: a plain View, inflatable from a layout, that keeps the centre, zoom level and
// overlays it is given. It draws no map tiles.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
  private final MapController controller = new MapController();
  private final List<Overlay> overlays = new ArrayList<Overlay>();

  /**
   * Any Context works here and no apiKey is read; the real MapView must be created inside a
   * MapActivity and must have an apiKey.
   */
  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** No map is drawn, so there are no zoom controls to show. */
  public void setBuiltInZoomControls(boolean on) {
  }

  public MapController getController() {
    return controller;
  }

  public final List<Overlay> getOverlays() {
    return overlays;
  }

  public GeoPoint getMapCenter() {
    return controller.center;
  }

  public int getZoomLevel() {
    return controller.zoom;
  }
}
