/*
 * Shows a map whose centre and zoom come from the launching intent, with one marker at a second
 * coordinate. The "center" and "marker" extras are both "lat,lon" strings and are parsed into
 * microdegree GeoPoints; "zoom" is an integer string. The marker goes into an
 * OrkutItemizedOverlay, which is then added to the map's overlay list.
 */
package com.prilero.android.orkutdroid;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.android.apps.orkut.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.List;

public class MapScrapActivity extends MapActivity {

	private MapView mapView;
	private Drawable drawable;
	private OrkutItemizedOverlay itemizedOverlay;
	private List<Overlay> mapOverlays;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Utilities.setAppContext(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapscrap_activity);
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		final MapController mapController = mapView.getController();
		// The string is split at the first comma: the part before it is latitude and the part
		// after is longitude. If there is no comma, indexOf returns -1 and substring throws; a
		// missing extra is null and throws a NullPointerException.
		String latlon = getIntent().getStringExtra("center");
		final String lat = latlon.substring(0, latlon.indexOf(","));
		final String lon = latlon.substring(latlon.indexOf(",") + 1);

		// GeoPoint takes integer microdegrees, so degrees are scaled by 1E6 and truncated by
		// intValue. For example, "12.5,77.25" becomes (12500000, 77250000). The values are parsed
		// as float, so digits beyond float precision are lost before scaling.
		final Double dLat = Float.parseFloat(lat) * 1E6;
		final Double dLon = Float.parseFloat(lon) * 1E6;
		final GeoPoint geoPoint = new GeoPoint(dLat.intValue(), dLon.intValue());
		// Integer.parseInt throws NumberFormatException if "zoom" is absent or is not an integer.
		int zoomLevel = Integer.parseInt(getIntent().getStringExtra("zoom"));

		mapController.setCenter(geoPoint);
		mapController.setZoom(zoomLevel);
		drawable = this.getResources().getDrawable(R.drawable.g_marker);
		itemizedOverlay = new OrkutItemizedOverlay(drawable);
		mapOverlays = mapView.getOverlays();
		// The marker is parsed the same way as "center", so it need not sit at the map's centre.
		String strMarker = getIntent().getStringExtra("marker");
		final String strMarkerLat = strMarker.substring(0, strMarker
				.indexOf(","));
		final String strMarkerLon = strMarker.substring(strMarker
				.indexOf(",") + 1);

		final Double dMarkerLat = Float.parseFloat(strMarkerLat) * 1E6;
		final Double dMarkerLon = Float.parseFloat(strMarkerLon) * 1E6;
		final GeoPoint markerPoint = new GeoPoint(dMarkerLat.intValue(),
				dMarkerLon.intValue());
		// The title and snippet are empty; the item only supplies a position for the overlay's
		// shared marker drawable.
		final OverlayItem overlayItem = new OverlayItem(markerPoint, "", "");
		itemizedOverlay.addOverlay(overlayItem);
		mapOverlays.add(itemizedOverlay);
	}

	/**
	 * MapActivity requires this override; this map never draws a route.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onResume() {
		Utilities.setAppContext(this);
		super.onResume();
	}
}
