// Stand-in for com.google.android.maps.MapController of the Google Maps add-on (API v1), which is
// not available: it records the centre and zoom level its MapView reports.
package com.google.android.maps;

public final class MapController {
  GeoPoint center;
  int zoom = 1;

  MapController() {
  }

  /**
   * Only stored here, for getMapCenter to return; the real controller also moves the map to the
   * point.
   */
  public void setCenter(GeoPoint point) {
    center = point;
  }

  /** Zoom levels run from 1 to 21, as on the real map. */
  public int setZoom(int zoomLevel) {
    zoom = Math.max(1, Math.min(21, zoomLevel));
    return zoom;
  }
}
