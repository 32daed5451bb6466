/*
 * Lists repairs newest first and opens ReparacionTabbedPanel for both viewing and editing. Each
 * row shows series/number in bold, the date, the client (unless the list is already a client's
 * detail) and the bold total. The delete button is hidden; editing depends on the repair's
 * isUpdatable, and removal is allowed only for repairs tied to a liquidation, whose lines are
 * cleared first.
 */
package com.norbelia.autoventa.ui.agenda;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.agenda.Reparacion;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.ui.EntityTablePanel;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.Map;

public class ReparacionTablePanel extends EntityTablePanel {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The delete button is hidden once the base layout has been built in super.onCreate.
		ocultarBoton((ImageButton) findViewById(R.id.btnDelete));
	}

	@Override
	protected BaseAdapter configureAdapter() {
		return new ReparacionAdapter(this);
	}

	@Override
	protected Class<?> getEditEntityActivityClass() {
		return ReparacionTabbedPanel.class;
	}

	@Override
	protected Class<?> getViewEntityActivityClass() {
		return ReparacionTabbedPanel.class;
	}

	@Override
	protected boolean updateEntity(Entity entity) {
		return ((Reparacion) entity).isUpdatable();
	}

	@Override
	protected boolean removeEntity(Entity entity) {
		Reparacion reparacion = (Reparacion) entity;
		// Removal is refused for a repair with no liquidation. Otherwise all its lines are
		// removed, and it counts as removable only if the line list is then empty.
		boolean result = reparacion.getLiquidacion() != null;
		if (result) {
			reparacion.getLineaReparaciones().removeAll(reparacion.getLineaReparaciones());
			result = reparacion.getLineaReparaciones().isEmpty();
		}
		return result;
	}

	protected class ReparacionAdapter extends EntitiesAdapter {
		public ReparacionAdapter(Context context) {
			super(context);
		}

		protected EntityRow createEntityRow(Context context, Entity entity, int position) {
			return new ReparacionRow(context, entity, position);
		}
	}

	protected class ReparacionRow extends EntityRow {

		private TextView txtNumero;
		private TextView txtCliente;
		private TextView txtFecha;
		private TextView txtTotal;

		public ReparacionRow(Context context, Entity entity, int position) {
			super(context, entity, position);
		}

		@Override
		protected void initialize(Entity entity, int position) {
			Cliente cliente = ((Reparacion) entity).getCliente();
			txtNumero = createTextView("numero");
			txtNumero.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			txtFecha = createTextView("fecha");
			// Rows get a client line only when a client exists and the list is not filtered by a
			// client master, since under a master every row has the same client. Otherwise
			// txtCliente stays null, so setEntity must test the same condition.
			if (cliente != null && !isClienteDetail()) {
				newLine();
				txtCliente = createTextView("cliente");
			}
			newLine();
			txtTotal = createTextView("total");
			txtTotal.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}

		@Override
		public void setEntity(Entity entity) {
			super.setEntity(entity);
			Reparacion reparacion = (Reparacion) entity;
			Cliente cliente = reparacion.getCliente();
			txtNumero.setText(reparacion.getSerie() + "/" + reparacion.getNumero());
			// The list uses dd-MM-yy, while the tabbed title uses dd/MM/yy.
			txtFecha.setText(StringFormater.format(reparacion.getFecha(), "dd-MM-yy"));
			if (cliente != null && !isClienteDetail())
				txtCliente.setText(cliente.getCodigo() + " " + cliente.getRazonSocial());
			txtTotal.setText("Total Reparación : "
					+ StringFormater.format(reparacion.getTotal(), "##,###,###.##"));
		}
	}

	@Override
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("reparacion");
	}

	@Override
	protected String getDefaultOrder() {
		// Newest repairs first.
		return "fecha desc";
	}

	protected boolean isClienteDetail() {
		// The same master test ReparacionTabbedPanel.newEntity uses to preset the client.
		Bundle extras = getIntent().getExtras();
		return extras != null && extras.getString("master") != null
				&& extras.getString("master").startsWith("cliente");
	}

	@Override
	protected Map<String, ?> getExtras() {
		return null;
	}
}
