// Stand-in for mapsforge's Overlay (0.3-style org.mapsforge.android.maps.overlay), a map renderer
// that is not served here: what MapView's overlays list holds. MapView hands it a tap or a long
// press; by default it handles neither.
package org.mapsforge.android.maps.overlay;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.core.model.GeoPoint;

public abstract class Overlay {

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	public boolean onLongPress(GeoPoint point, MapView mapView) {
		return false;
	}
}
