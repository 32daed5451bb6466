/*
 * Lists liquidaciones sorted by serie and then numero, both descending, with one row per entity
 * showing serie/numero, date and the invoiced and collected totals. The adapter builds a
 * LiquidacionRow for each entity, whose initialize creates the cells that setEntity later fills.
 * Editing opens LiquidacionPanel and viewing opens LiquidacionTabbedPanel.
 */
package com.norbelia.autoventa.ui.agenda;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.agenda.Liquidacion;
import com.norbelia.autoventa.ui.EntityTablePanel;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.Map;

public class LiquidacionTablePanel extends EntityTablePanel {

	@Override
	protected BaseAdapter configureAdapter() {
		return new LiquidacionAdapter(this);
	}

	protected class LiquidacionAdapter extends EntitiesAdapter {
		public LiquidacionAdapter(Context context) {
			super(context);
		}

		@Override
		protected EntityRow createEntityRow(Context context, Entity entity,
				int position) {
			return new LiquidacionRow(context, entity, position);
		}
	}

	@Override
	protected Class<?> getEditEntityActivityClass() {
		return LiquidacionPanel.class;
	}

	@Override
	protected Class<?> getViewEntityActivityClass() {
		return LiquidacionTabbedPanel.class;
	}

	protected class LiquidacionHeader extends EntityHeader {
		public LiquidacionHeader(Context context) {
			super(context);

			// These column keys match the keys passed to createTextView in
			// LiquidacionRow.initialize, in the same order, so headers line up with cells.
			addColumn("numero");
			addColumn("fecha");
			addColumn("totalfacturacion");
			addColumn("totalcobrado");
		}
	}

	@Override
	protected View createHeader() {
		return new LiquidacionHeader(this);
	}

	@Override
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("liquidacion");
	}

	protected String getOrder()
	{
		// For example, serie B sorts before serie A, and within one serie numero 12 comes before
		// 11.
		return "serie desc,numero desc";
	}

	protected Map<String, ?> getExtras()
	{
		// Returns null, so no extras map is supplied.
		return null;
	}
	
	protected class LiquidacionRow extends EntityRow {
		private TextView txtNumero;
		private TextView txtFecha;
		private TextView txtTotalFacturacion;
		private TextView txtTotalCobrado;

		public LiquidacionRow(Context context, Entity entity, int position) {
			super(context, entity, position);
		}

		@Override
		protected void initialize(Entity entity, int position) {

			// Creates the four cells; setEntity dereferences them, so it depends on this having
			// run first.
			txtNumero = this.createTextView("numero");
			txtFecha = this.createTextView("fecha");
			txtTotalFacturacion = this.createTextView("totalfacturacion");
			txtTotalCobrado = this.createTextView("totalcobrado");
		}

		@Override
		public void setEntity(Entity entity) {
			super.setEntity(entity);
			
			Liquidacion liquidacion = (Liquidacion)entity;
			// The numero cell shows "serie/numero"; the date here uses dashes, unlike the slashes
			// in the tabbed title.
			txtNumero.setText(liquidacion.getSerie() + "/" + liquidacion.getNumero());
			txtFecha.setText(StringFormater.format(liquidacion.getFecha(), "dd-MM-yy"));
			txtTotalFacturacion.setText(StringFormater.format(liquidacion.getTotalFacturacion(), "##,###,###.##"));
			txtTotalCobrado.setText(StringFormater.format(liquidacion.getTotalCobrado(), "##,###,###.##"));
		}
	}
}
