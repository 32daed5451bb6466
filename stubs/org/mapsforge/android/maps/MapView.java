// Stand-in for mapsforge's MapView (0.3-style org.mapsforge.android.maps), a map renderer that is
// not served here: a plain View that draws no map. It keeps what ui/util/map/AutoventaMapView gives
// it (centre, zoom, map file, overlays) and hands a tap or a long press, as a GeoPoint, to each
// overlay until one handles it. Screen and map meet in a Web Mercator projection of 256-pixel tiles
// around the centre.
package org.mapsforge.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.android.maps.overlay.Overlay;
import org.mapsforge.core.model.GeoPoint;

public class MapView extends View {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final GestureDetector gestureDetector;
	private GeoPoint center = new GeoPoint(0, 0);
	private File mapFile;
	private boolean builtInZoomControls;
	int zoom;

	public MapView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				GeoPoint point = fromPixels(e.getX(), e.getY());
				for (Overlay overlay : overlays) {
					if (overlay.onTap(point, MapView.this))
						return true;
				}
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				GeoPoint point = fromPixels(e.getX(), e.getY());
				for (Overlay overlay : overlays) {
					if (overlay.onLongPress(point, MapView.this))
						return;
				}
			}
		});
	}

	public void setBuiltInZoomControls(boolean builtInZoomControls) {
		this.builtInZoomControls = builtInZoomControls;
	}

	public void setCenter(GeoPoint center) {
		this.center = center;
	}

	public MapController getController() {
		return controller;
	}

	public void setMapFile(File mapFile) {
		this.mapFile = mapFile;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** Where a point lies on this view, for the overlays' hit test. */
	public Point toPixels(GeoPoint point) {
		return new Point((int) Math.round(worldX(point.getLongitude()) - worldX(center.getLongitude()) + getWidth() / 2.0),
				(int) Math.round(worldY(point.getLatitude()) - worldY(center.getLatitude()) + getHeight() / 2.0));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	private GeoPoint fromPixels(float x, float y) {
		double worldX = x - getWidth() / 2.0 + worldX(center.getLongitude());
		double worldY = y - getHeight() / 2.0 + worldY(center.getLatitude());
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize()))));
		return new GeoPoint(latitude, worldX / worldSize() * 360 - 180);
	}

	private double worldSize() {
		return 256.0 * Math.pow(2, zoom);
	}

	private double worldX(double longitude) {
		return (longitude + 180) / 360 * worldSize();
	}

	private double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
	}
}
