// Stand-in for mapsforge's GeoPoint (0.3-style org.mapsforge.core.model), a map renderer that is
// not served here: only what ui/util/map/AutoventaMapView uses, a latitude and a longitude.
package org.mapsforge.core.model;

public class GeoPoint {
	private final double latitude;
	private final double longitude;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
