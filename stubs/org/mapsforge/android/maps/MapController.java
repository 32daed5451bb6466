// Stand-in for mapsforge's MapController (0.3-style org.mapsforge.android.maps), a map renderer
// that is not served here: only setZoom, which ui/util/map/AutoventaMapView calls; the zoom is kept
// by the MapView.
package org.mapsforge.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoom) {
		mapView.zoom = zoom;
	}
}
