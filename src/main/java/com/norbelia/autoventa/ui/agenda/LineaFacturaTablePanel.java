/*
 * Lists the lines of one invoice, which is named by the intent's "master" extra. Each row shows
 * the article, then quantity × price − discount% = total, coloured by line kind. Adding, editing
 * and deleting are allowed only when the invoice has a liquidacion, and the add and delete buttons
 * are hidden otherwise. Editing and viewing both open LineaFacturaPanel, and the invoice is
 * recalculated after a delete.
 */
package com.norbelia.autoventa.ui.agenda;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.agenda.LineaFactura;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.ui.EntityTablePanel;
import com.norbelia.autoventa.util.text.StringFormater;

public class LineaFacturaTablePanel extends EntityTablePanel {

	/**
	 * Null when there is no "factura" master extra or when the invoice is not found.
	 */
	private Factura factura = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("master") != null) {
			String masterId = extras.getString("master");
			if (masterId.startsWith("factura")) {
				Integer id = Integer.valueOf(masterId.substring(masterId.lastIndexOf('|') + 1));
				factura = (Factura) getWorkspace().getEntity("factura", id);
				if (factura == null)
					mostrarMensaje("No encuentro la entidad " + extras.getString("master"));
			}
		}

		// Without an invoice, or with an invoice that has no liquidacion, the add and delete
		// buttons are hidden but keep their space (INVISIBLE).
		if (factura == null || factura.getLiquidacion() == null) {
			ImageButton btnAdd = (ImageButton) findViewById(R.id.btnNew);
			ImageButton btnDelete = (ImageButton) findViewById(R.id.btnDelete);
			btnAdd.setVisibility(View.INVISIBLE);
			btnDelete.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected BaseAdapter configureAdapter() {
		return new LineaFacturaAdapter(this);
	}

	protected View createHeader() {
		return null;
	}

	protected Class<?> getEditEntityActivityClass() {
		return LineaFacturaPanel.class;
	}

	protected Class<?> getViewEntityActivityClass() {
		return LineaFacturaPanel.class;
	}

	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("lineafactura");
	}

	/**
	 * Mirrors the button rule, so adding also needs an invoice with a liquidacion.
	 */
	protected boolean addEntity() {
		return factura != null && factura.getLiquidacion() != null;
	}

	/**
	 * Edit and delete check the line's own invoice, so they do not depend on the factura field.
	 */
	protected boolean updateEntity(Entity entity) {
		return ((LineaFactura) entity).getFactura().getLiquidacion() != null;
	}

	protected boolean removeEntity(Entity entity) {
		return ((LineaFactura) entity).getFactura().getLiquidacion() != null;
	}

	/**
	 * Recalculates totals only when the panel was opened for a specific invoice.
	 */
	protected void postDelete() {
		if (factura != null) {
			Log.i("LineaFacturaTable", "Recalculando factura");
			factura.recalculate();
		}
	}

	protected class LineaFacturaAdapter extends EntitiesAdapter {

		public LineaFacturaAdapter(Context context) {
			super(context);
		}

		@Override
		protected EntityRow createEntityRow(Context context, Entity entity, int position) {
			return new LineaFacturaRow(context, entity, position);
		}

	}

	protected class LineaFacturaRow extends EntityRow {

		private TextView txtArticulo;

		private TextView txtCantidad;
		private TextView txtPrecio;
		private TextView txtDescuento;
		private TextView txtTotal;

		public LineaFacturaRow(Context context, Entity entity, int position) {
			super(context, entity, position);
		}

		@Override
		protected void initialize(Entity entity, int position) {
			// The article sits alone on the first row, and quantity, price, discount and total
			// share the second.
			txtArticulo = createTextView("articulo");
			newLine();

			txtCantidad = createTextView("cantidad");
			txtPrecio = createTextView("precio");
			txtDescuento = createTextView("descuento");
			txtTotal = createTextView("total");
		}

		@Override
		public void setEntity(Entity entity) {
			super.setEntity(entity);
			LineaFactura lineaFactura = (LineaFactura) entity;
			Articulo articulo = lineaFactura.getArticulo();

			// A credit line is red, otherwise a gift line is blue, otherwise white. A line that is
			// both is shown red.
			int fc = Color.WHITE;
			if (lineaFactura.isAbono())
				fc = Color.RED;
			else if (lineaFactura.isRegalo())
				fc = Color.BLUE;

			txtArticulo
					.setText(articulo != null ? articulo.getCodigo() + " " + articulo.getDescripcion() : "");
			txtArticulo.setTextColor(fc);
			txtCantidad.setText(StringFormater.format(lineaFactura.getCantidad(), "##,###.##"));
			txtCantidad.setTextColor(fc);
			// The price pattern gets one '#' per decimal from the line, so 3 decimals gives
			// "##,###.###".
			txtPrecio.setText(" x "
					+ StringFormater.format(lineaFactura.getPrecio(),
							"##,###."
									+ StringFormater.space(lineaFactura.getDecimales()).replace(' ', '#')));
			txtPrecio.setTextColor(fc);
			txtDescuento.setText(" - "
					+ StringFormater.format(lineaFactura.getDescuento(), "###.##") + "%");
			txtDescuento.setTextColor(fc);
			txtTotal.setText(" = " + StringFormater.format(lineaFactura.getTotalLinea(), "##,###.##"));
			txtTotal.setTextColor(fc);
		}
	}
}
