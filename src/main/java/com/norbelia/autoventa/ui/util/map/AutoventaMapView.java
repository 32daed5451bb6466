/*
 * Shows an offline Mapsforge map loaded from a file on external storage, centred near a fixed
 * point at zoom 10, with two marked places. Tapping a marker opens a dialog with that place's
 * title and snippet. A long press appends the pressed coordinates to the error file through
 * Preferencias.
 */
package com.norbelia.autoventa.ui.util.map;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.util.Preferencias;

import java.io.File;

import org.mapsforge.android.maps.MapActivity;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.overlay.ArrayItemizedOverlay;
import org.mapsforge.android.maps.overlay.ItemizedOverlay;
import org.mapsforge.android.maps.overlay.OverlayItem;
import org.mapsforge.core.model.GeoPoint;

public class AutoventaMapView extends MapActivity {

	@Override
	protected void  onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MapView mapView = new MapView(this);
		mapView.setClickable(true);
        mapView.setLongClickable(true);
		mapView.setBuiltInZoomControls(true);
		mapView.setCenter(new GeoPoint(41.453156,1.972284));
		mapView.getController().setZoom(10);

	    // The map comes from mapfiles/spain/spain.map under the external storage root, not from
	    // the app's resources.
	    mapView.setMapFile(new File(Environment.getExternalStorageDirectory() +"/mapfiles/spain/spain.map"));

		setContentView(mapView);

        GeoPoint point = new GeoPoint(41.528018,1.750467);
	    GeoPoint point2 = new GeoPoint(41.452871, 1.973869);
        Drawable marker=getResources().getDrawable(R.drawable.marker_red);
    	Drawable marker2=getResources().getDrawable(R.drawable.marker_purple);

	    // The red drawable is only the overlay's default; both items below pass their own purple
	    // marker, so the purple one is drawn.
	    ArrayItemizedOverlay itemizedOverlay = new MyItemizedOverlay( marker, this);

	    // boundCenterBottom sets the drawable's bounds so the geographic point sits at the bottom
	    // centre of the marker image.
	    OverlayItem overlayItem = new OverlayItem(point, "Piera", "Calle Ejemplo, 1\n00000 Localidad (Provincia)", ItemizedOverlay.boundCenterBottom(marker2));
	    OverlayItem overlayItem2 = new OverlayItem(point2, "Sant Andreu de la Barca", "Calle Ejemplo, 2", ItemizedOverlay.boundCenterBottom(marker2));

	    itemizedOverlay.addItem(overlayItem);
	    itemizedOverlay.addItem(overlayItem2);

	    mapView.getOverlays().add(itemizedOverlay);
	}

	private class MyItemizedOverlay extends ArrayItemizedOverlay {
		/**
		 * Built from the enclosing activity's application context when the overlay is created
		 * inside onCreate.
		 */
		Preferencias preferencias = new Preferencias(getApplicationContext());
	  private final Context context;

	  MyItemizedOverlay( Drawable defaultMarker, Context context ) {
	    super( defaultMarker);
	    this.context = context;
	  }

	  @Override
	  protected boolean onTap( int index ) {
	    OverlayItem item = createItem(index);

	    if( item != null ) {
	      AlertDialog.Builder dialog = new AlertDialog.Builder( this.context );
	      dialog.setIcon( android.R.drawable.ic_menu_info_details );
	      dialog.setTitle( item.getTitle() );
	      dialog.setMessage( item.getSnippet() );
	      dialog.setPositiveButton( "OK", null );
	      dialog.show();
	    }

	    // The tap counts as handled even when no item is found.
	    return true;
	  }

	  @Override public boolean onLongPress( GeoPoint point, MapView mapView ) {
		  // Coordinates are written longitude first, then latitude, each after a dashed separator
		  // in the error file.
		  preferencias.guardarError("Posición : "+point.getLongitude()+","+point.getLatitude());
	      return super.onLongPress( point, mapView );
	  }
	}
}
