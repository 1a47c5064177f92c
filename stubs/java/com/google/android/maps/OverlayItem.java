// Stand-in for com.google.android.maps.OverlayItem of the Google Maps add-on (API v1), which is
// not available: one marked point (title and snippet are not kept; nothing shows them).
package com.google.android.maps;

public class OverlayItem {
  private final GeoPoint point;

  public OverlayItem(GeoPoint point, String title, String snippet) {
    this.point = point;
  }

  public GeoPoint getPoint() {
    return point;
  }
}
