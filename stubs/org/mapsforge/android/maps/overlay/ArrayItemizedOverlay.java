// Stand-in for mapsforge's ArrayItemizedOverlay (0.3-style org.mapsforge.android.maps.overlay), a
// map renderer that is not served here: an itemized overlay that keeps its items in a list, as
// ui/util/map/AutoventaMapView fills it.
package org.mapsforge.android.maps.overlay;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ArrayItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();

	public ArrayItemizedOverlay(Drawable defaultMarker) {
		super(defaultMarker);
	}

	public void addItem(OverlayItem item) {
		items.add(item);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	protected OverlayItem createItem(int index) {
		return items.get(index);
	}
}
