/*
 * Map overlay that holds a growing list of marker items, all drawn with one drawable.
 */
package com.prilero.android.orkutdroid;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public final class OrkutItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private final ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	public OrkutItemizedOverlay(Drawable defaultMarker) {
		// boundCenterBottom anchors the bottom centre of the marker on its point.
		super(boundCenterBottom(defaultMarker));
	}

	public final void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// Calling populate after each add makes the overlay re-read size and createItem.
		populate();
	}

	@Override
	protected final OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public final int size() {
		return mOverlays.size();
	}
}
