// Stand-in for mapsforge's ItemizedOverlay (0.3-style org.mapsforge.android.maps.overlay), a map
// renderer that is not served here: an overlay of items that a tap picks by their markers. A tap
// that falls within an item's marker (its bounds around the item's point; the nearest item if
// several) goes to onTap(int) with that item's index.
package org.mapsforge.android.maps.overlay;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.core.model.GeoPoint;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker == null ? null : boundCenterBottom(defaultMarker);
	}

	/** Sets the marker's bounds so that its bottom centre sits on the item's point. */
	public static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	public abstract int size();

	protected abstract Item createItem(int index);

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.toPixels(point);
		int nearest = -1;
		long nearestDistance = Long.MAX_VALUE;
		for (int i = 0; i < size(); i++) {
			Item item = createItem(i);
			Drawable marker = item.marker != null ? item.marker : defaultMarker;
			Point position = mapView.toPixels(item.point);
			int dx = tap.x - position.x;
			int dy = tap.y - position.y;
			long distance = (long) dx * dx + (long) dy * dy;
			if (marker != null && marker.getBounds().contains(dx, dy) && distance < nearestDistance) {
				nearest = i;
				nearestDistance = distance;
			}
		}
		return nearest >= 0 && onTap(nearest);
	}
}
