/*
 * Lists invoices newest first, with the delete button hidden and pending invoices shown in red.
 * The add-multiple button builds a template per article in the client's last sales, opens
 * PlantillaTablePanel, and starts a new invoice only if the user confirms there;
 * FacturaTabbedPanel.newEntity reads the same plantilla list to create the lines. Editing is
 * allowed by Factura.isUpdatable, and deletion only for invoices in a settlement.
 */
package com.norbelia.autoventa.ui.agenda;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.agenda.Liquidacion;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.UltimaVenta;
import com.norbelia.autoventa.persist.misc.Plantilla;
import com.norbelia.autoventa.ui.EntityTablePanel;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.List;
import java.util.Map;

public class FacturaTablePanel extends EntityTablePanel {
	/**
	 * Request code that matches the template picker's result in onActivityResult.
	 */
	private static final int ADD_MULTIPLE = 25;

	/**
	 * The lot marker for templates of articles without lot control; all other templates get an
	 * empty lot.
	 */
	public static final String NO_LOTE = "-";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ImageButton btnDelete = (ImageButton) findViewById(R.id.btnDelete);
		ocultarBoton(btnDelete);
	}

	public void onClick(View view) {
		if (view.getId() == R.id.btnAddMultiple) {
			cargarPlantilla();
			Intent intent = new Intent();
			intent.setClass(this, PlantillaTablePanel.class);
			startActivityForResult(intent, ADD_MULTIPLE);
		} else
			super.onClick(view);
	}

	private void cargarPlantilla() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("master") != null) {
				String master = extras.getString("master");
				if (master.startsWith("cliente")) {
					// The client id is the text after the last '|' of "master", as in
					// FacturaTabbedPanel.newEntity.
					Integer id = new Integer(master.substring(master.lastIndexOf('|') + 1));
					Cliente cliente = (Cliente) getWorkspace().getEntity("cliente", id);
					// The list is cleared first so only this client's last sales become templates;
					// sales without an article are skipped.
					getPlantillas().clear();
					for (UltimaVenta ultimaVenta : (List<UltimaVenta>) (List) cliente.getUltimasVentas()) {
						if (ultimaVenta.getArticulo() != null) {
							Plantilla plantilla = (Plantilla) getWorkspace().newEntity("plantilla");
							plantilla.setCodigo(ultimaVenta.getArticulo().getCodigo());
							plantilla.setDescripcion(ultimaVenta.getArticulo().getDescripcion());
							plantilla.setPrecio(ultimaVenta.getArticulo().getPrecio(cliente));
							// equals is called on Boolean.FALSE, so a null lot-control value gives
							// "" and not NO_LOTE.
							plantilla.setLote((ultimaVenta.getArticulo().getControlLote().equals(Boolean.FALSE)) ? NO_LOTE : "");
							getPlantillas().add(plantilla);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the picker starts a new invoice; otherwise the templates stay in the
		// list.
		if (requestCode == ADD_MULTIPLE) {
			if (resultCode == RESULT_OK)
				newEntityIntent();
		}
	}

	protected BaseAdapter configureAdapter() {
		return new FacturaAdapter(this);
	}

	protected Class<?> getEditEntityActivityClass() {
		return FacturaTabbedPanel.class;
	}

	protected Class<?> getViewEntityActivityClass() {
		return FacturaTabbedPanel.class;
	}

	protected boolean updateEntity(Entity item) {
		Factura factura = (Factura) item;
		return factura.isUpdatable();
	}

	/**
	 * Deletion is allowed only for an invoice in a settlement, and only once its lines and
	 * payments have been emptied; an invoice without a settlement is never removed.
	 */
	protected boolean removeEntity(Entity item) {
		Factura factura = (Factura) item;
		boolean result = factura.getLiquidacion() != null;
		if (result) {
			factura.getLineaFacturas().removeAll(factura.getLineaFacturas());
			factura.getCobros().removeAll(factura.getCobros());
			result = factura.getLineaFacturas().isEmpty() && factura.getCobros().isEmpty();
		}
		return result;
	}

	protected Map<String, ?> getExtras() {
		return null;
	}

	protected boolean isAddMultiple() {
		return true;
	}

	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("factura");
	}

	protected String getDefaultOrder() {
		return "fecha desc";
	}

	protected class FacturaAdapter extends EntitiesAdapter {

		public FacturaAdapter(Context context) {
			super(context);
		}

		protected EntityRow createEntityRow(Context context, Entity entity, int pos) {
			return new FacturaRow(context, entity, pos);
		}

	}

	protected class FacturaRow extends EntityRow {

		private TextView txtNumero;
		private TextView txtFecha;
		private TextView txtCliente;
		private TextView txtTotal;
		private TextView txtTotalPendiente;

		public FacturaRow(Context context, Entity entity, int pos) {
			super(context, entity, pos);
		}

		/**
		 * The client line is built only when the invoice has a client and the list is not already
		 * a client's detail list; setEntity repeats the same test before filling it.
		 */
		protected void initialize(Entity entity, int pos) {
			Cliente cliente = ((Factura) entity).getCliente();
			txtNumero = createTextView("numero");
			txtNumero.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			txtFecha = createTextView("fecha");
			if (cliente != null && !isClienteDetail()) {
				newLine();
				txtCliente = createTextView("cliente");
			}
			newLine();
			txtTotal = createTextView("total");
			txtTotal.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			txtTotalPendiente = createTextView("totalPendiente");
			txtTotalPendiente.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}

		public void setEntity(Entity entity) {
			super.setEntity(entity);
			Factura factura = (Factura) entity;
			Cliente cliente = factura.getCliente();

			// Pending invoices are drawn in red and the rest in white; the pending amount is shown
			// only for pending invoices and left blank otherwise.
			int color = factura.isPendiente() ? Color.RED : Color.WHITE;
			txtNumero.setText(factura.getSerie() + "/" + factura.getNumero());
			txtNumero.setTextColor(color);
			txtFecha.setText(StringFormater.format(factura.getFecha(),"dd-MM-yy HH:mm"));
			txtFecha.setTextColor(color);
			if (cliente != null && !isClienteDetail()) {
				txtCliente.setText(cliente.getCodigo() + " " + cliente.getRazonSocial());
				txtCliente.setTextColor(color);
			}
			txtTotal.setText("Total Factura : " + StringFormater.format(factura.getTotal(),"##,###,###.##"));
			txtTotal.setTextColor(color);
			if (factura.isPendiente())
				txtTotalPendiente.setText("Pendiente : " + StringFormater.format(factura.getTotalPendiente(),"##,###,###.##"));
			else
				txtTotalPendiente.setText("");
			txtTotalPendiente.setTextColor(color);
		}

	}

	protected List<Entity> getPlantillas() {
		return getWorkspace().getEntities("plantilla", null, null);
	}

	/**
	 * True when "master" begins with "cliente", the same test cargarPlantilla uses before reading
	 * the client id.
	 */
	protected boolean isClienteDetail() {
		Bundle extras = getIntent().getExtras();
		return extras != null && extras.getString("master") != null && extras.getString("master").startsWith("cliente");
	}

}
