// Stand-in for mapsforge's MapActivity (0.3-style org.mapsforge.android.maps), a map renderer that
// is not served here: the Activity that ui/util/map/AutoventaMapView extends, a plain Activity.
package org.mapsforge.android.maps;

import android.app.Activity;

/**
 * Mapsforge's MapActivity ties its map views to the Activity's lifecycle; this one adds nothing.
 */
public abstract class MapActivity extends Activity {
}
