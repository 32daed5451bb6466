/*
 * List screen for the lines of one repair. onCreate resolves the repair from the "master" extra
 * and hides the New and Delete buttons unless that repair has a liquidacion. addEntity,
 * updateEntity and removeEntity apply the same rule, checking the panel's repair for adds and each
 * line's own repair for edits and deletes. Editing and viewing both open LineaReparacionPanel, and
 * a deletion triggers a recalculation of the repair. Each row shows the article on one line and
 * quantity × price − discount% = total on the next.
 */
package com.norbelia.autoventa.ui.agenda;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.agenda.LineaReparacion;
import com.norbelia.autoventa.persist.agenda.Reparacion;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.ui.EntityTablePanel;
import com.norbelia.autoventa.util.text.StringFormater;

public class LineaReparacionTablePanel extends EntityTablePanel {

	/**
	 * Stays null when the extra is missing, not a repair, or not found; adding is then refused and
	 * postDelete recalculates nothing.
	 */
	private Reparacion reparacion = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if ((extras != null) && (extras.getString("master") != null)) {
			String id = extras.getString("master");
			if (id.startsWith("reparacion")) {
				Integer reparacionId = Integer.valueOf(id.substring(id.lastIndexOf('|') + 1));
				reparacion = (Reparacion) getWorkspace().getEntity("reparacion", reparacionId);
				if (reparacion == null) {
					mostrarMensaje("No encuentro la entidad " + extras.getString("master"));
				}
			}
		}
		// This mirrors addEntity: the buttons show only for a repair with a liquidacion. INVISIBLE
		// keeps their space in the layout.
		if ((reparacion == null) || (reparacion.getLiquidacion() == null)) {
			ImageButton btnNew = (ImageButton) findViewById(R.id.btnNew);
			ImageButton btnDelete = (ImageButton) findViewById(R.id.btnDelete);
			btnNew.setVisibility(View.INVISIBLE);
			btnDelete.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected BaseAdapter configureAdapter() {
		return new LineaReparacionAdapter(this);
	}

	@Override
	protected Class<?> getEditEntityActivityClass() {
		return LineaReparacionPanel.class;
	}

	@Override
	protected Class<?> getViewEntityActivityClass() {
		return LineaReparacionPanel.class;
	}

	@Override
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("lineareparacion");
	}

	@Override
	protected boolean addEntity() {
		return (reparacion != null) && (reparacion.getLiquidacion() != null);
	}

	@Override
	protected boolean updateEntity(Entity entity) {
		// These checks use the line's own repair rather than the field, so they apply even when
		// the screen was opened without a master.
		return ((LineaReparacion) entity).getReparacion().getLiquidacion() != null;
	}

	@Override
	protected boolean removeEntity(Entity entity) {
		return ((LineaReparacion) entity).getReparacion().getLiquidacion() != null;
	}

	@Override
	protected void postDelete() {
		// Only the repair resolved in onCreate is recalculated after a delete.
		if (reparacion != null) {
			Log.i("LineaReparacionTable", "Recalculando reparación");
			reparacion.recalculate();
		}
	}

	@Override
	protected View createHeader() {
		// A null header means the list shows no header row.
		return null;
	}

	protected class LineaReparacionAdapter extends EntitiesAdapter {

		public LineaReparacionAdapter(Context ctx) {
			super(ctx);
		}

		@Override
		protected EntityRow createEntityRow(Context ctx, Entity entity, int i) {
			return new LineaReparacionRow(ctx, entity, i);
		}

	}

	protected class LineaReparacionRow extends EntityRow {

		private TextView txtArticulo;
		private TextView txtCantidad;
		private TextView txtPrecio;
		private TextView txtDescuento;
		private TextView txtTotal;

		public LineaReparacionRow(Context ctx, Entity entity, int i) {
			super(ctx, entity, i);
		}

		@Override
		protected void initialize(Entity entity, int i) {
			txtArticulo = createTextView("articulo");
			// The article takes the first row on its own; the four numeric views share the second
			// row.
			newLine();
			txtCantidad = createTextView("cantidad");
			txtPrecio = createTextView("precio");
			txtDescuento = createTextView("descuento");
			txtTotal = createTextView("total");
		}

		@Override
		public void setEntity(Entity entity) {
			super.setEntity(entity);
			LineaReparacion linea = (LineaReparacion) entity;
			Articulo articulo = linea.getArticulo();
			txtArticulo.setText(articulo != null ? articulo.getCodigo() + " " + articulo.getDescripcion() : "");
			txtCantidad.setText(StringFormater.format(linea.getCantidad(), "##,###.##"));
			txtPrecio.setText(" x " + StringFormater.format(linea.getPrecio(), "##,###.##"));
			txtDescuento.setText(" - " + StringFormater.format(linea.getDescuento(), "##.##") + "%");
			// The total comes from getTotalLinea rather than being computed from the values shown.
			// The discount uses a pattern without thousands grouping, and the other figures group
			// thousands.
			txtTotal.setText(" = " + StringFormater.format(linea.getTotalLinea(), "##,###.##"));
		}
		
	}
	
}
