/*
 * List of Articulo records. The adapter makes one ArticuloRow per entity, and both editing and
 * viewing open ArticuloPanel. Each row stacks code, description, public description and price in
 * bold, one per line.
 */
package com.norbelia.autoventa.ui.stock;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.ui.EntityTablePanel;

public class ArticuloTablePanel extends EntityTablePanel {

	@Override
	protected BaseAdapter configureAdapter() {
		return new ArticulosAdapter(this);
	}

	@Override
	protected Class<?> getEditEntityActivityClass() {
		return ArticuloPanel.class;
	}

	@Override
	protected Class<?> getViewEntityActivityClass() {
		return ArticuloPanel.class;
	}

	@Override
	protected String[] getColumnsApplyQuery() {
		// These three text columns are the ones handed to the base class when a query is applied;
		// the price is not among them.
		return new String[] {"codigo", "descripcion", "descripcionpublica"};
	}
	
	@Override
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("articulo");
	}
	
	protected class ArticulosAdapter extends EntitiesAdapter {

        public ArticulosAdapter(Context context) {
			super(context);
		}

		@Override
		protected EntityRow createEntityRow(Context context, Entity entity, int position) {
			return new ArticuloRow(context, entity, position);
		}

	}
	
	/**
	 * initialize creates the four text views and setEntity fills them, so setEntity depends on
	 * initialize having run first.
	 */
	protected class ArticuloRow extends EntityRow {

		private TextView txtCodigo;
		private TextView txtDescripcion;
		private TextView txtDescripcionPublica;
		private TextView txtPrecio;
		
		public ArticuloRow(Context context, Entity entity, int numeroOrden) {
			super(context, entity, numeroOrden);
		}

		@Override
		protected void initialize(Entity entity, int position) {
			txtCodigo = createTextView("codigo");
			txtCodigo.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			newLine();
			txtDescripcion = createTextView("descripcion");
			txtDescripcion.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			newLine();
			txtDescripcionPublica = createTextView("descripcionpublica");
			txtDescripcionPublica.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			newLine();
			txtPrecio = createTextView("precio");
			txtPrecio.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}

		@Override
		public void setEntity(Entity entity) {
			// The base class receives the entity before the text views are refreshed.
			super.setEntity(entity);
			Articulo articulo = (Articulo)entity;
			txtCodigo.setText(articulo.getCodigo());
			txtDescripcion.setText(articulo.getDescripcion());
			txtDescripcionPublica.setText(articulo.getDescripcionPublica());
			// The price gets a "P.V.P. " prefix, so a price of 12.5 shows as "P.V.P. 12.5".
			// getPrecio must not return null here.
			txtPrecio.setText("P.V.P. " + articulo.getPrecio().toString());
		}
	}
}
