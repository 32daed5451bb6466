// Stand-in for mapsforge's OverlayItem (0.3-style org.mapsforge.android.maps.overlay), a map
// renderer that is not served here: a point with a title, a snippet and a marker, as
// ui/util/map/AutoventaMapView builds it.
package org.mapsforge.android.maps.overlay;

import android.graphics.drawable.Drawable;

import org.mapsforge.core.model.GeoPoint;

public class OverlayItem {
	final GeoPoint point;
	final Drawable marker;
	private final String title;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet, Drawable marker) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
		this.marker = marker;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
