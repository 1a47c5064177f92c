// Stand-in for com.google.android.maps.Overlay of the Google Maps add-on (API v1), which is not
// available: the base of everything a MapView lists in getOverlays().
package com.google.android.maps;

/**
 * Has no members here; the real Overlay has draw and onTap to override.
 */
public abstract class Overlay {
}
