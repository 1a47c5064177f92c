// Stand-in for com.google.android.maps.ItemizedOverlay of the Google Maps add-on (API v1), which
// is not available: an overlay of markers that a subclass supplies through size() and
// createItem(int); populate() reads them in.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
  private final List<Item> items = new ArrayList<Item>();

  /**
   * This stub ignores the default marker, whereas the Maps add-on keeps it to draw items that have
   * no marker of their own.
   */
  public ItemizedOverlay(Drawable defaultMarker) {
  }

  /** Sets the marker's bounds so that the middle of its bottom edge sits on the point. */
  protected static Drawable boundCenterBottom(Drawable marker) {
    int w = marker.getIntrinsicWidth();
    int h = marker.getIntrinsicHeight();
    marker.setBounds(-w / 2, -h, w - w / 2, 0);
    return marker;
  }

  protected abstract Item createItem(int i);

  public abstract int size();

  protected final void populate() {
    items.clear();
    for (int i = 0; i < size(); i++) {
      items.add(createItem(i));
    }
  }

  public final Item getItem(int position) {
    return items.get(position);
  }
}
