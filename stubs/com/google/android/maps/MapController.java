/*
 * Stand-in for the Google Maps add-on's MapController: it keeps the centre and the zoom that its
 * MapView reports.
 */
package com.google.android.maps;

public class MapController {

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;

	/**
	 * Moves the centre at once. The add-on animates the move.
	 */
	public void animateTo(GeoPoint point) {
		center = point;
	}

	public int setZoom(int level) {
		zoom = Math.max(1, Math.min(21, level));
		return zoom;
	}
}
