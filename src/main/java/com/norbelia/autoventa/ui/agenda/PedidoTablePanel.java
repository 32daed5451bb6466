/*
 * Lists pedidos as rows and lets a client's selected pedidos be invoiced together. The inherited
 * table panel drives the screen and calls back into the hooks here for its adapter, target
 * activities, mapping, sort order and per-entity update and remove rules. The "master" extra of
 * the launching intent controls the client-only behaviour: the Nuevo button, the grouped factura
 * and whether rows show the client. Each row is a PedidoRow that lays out its text views once in
 * initialize and fills them in setEntity.
 */
package com.norbelia.autoventa.ui.agenda;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.agenda.Pedido;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.ui.EntityTablePanel;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.Map;

public class PedidoTablePanel extends EntityTablePanel {

	/**
	 * Lote text meaning a line carries no lote; PlantillaTablePanel checks for it to disable the
	 * lote field and skip the lote check.
	 */
	public static final String NO_LOTE = "-";
	
	/**
	 * Request code for the grouped factura activity, which onActivityResult passes straight to the
	 * parent class.
	 */
	private static final int ADD_MULTIPLE = 25;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Pedidos are never deleted from this list, so the delete button stays hidden; a pedido
		// is made only for a client, so Nuevo shows only in a client's list.
		ImageButton delete = (ImageButton) findViewById(R.id.btnDelete);
		ocultarBoton(delete);
		if (!isClienteDetail())
			ocultarBoton((ImageButton) findViewById(R.id.btnNew));
	}

	public void onClick(View v) {
		if (v.getId() == com.norbelia.autoventa.R.id.btnAddMultiple)
			facturarPedido();
		else
			super.onClick(v);
	}

	/**
	 * Agrupa los pedidos seleccionados y genera una factura
	 */
	private void facturarPedido() {

		// Without a "master" extra there is no client to invoice, so the button does nothing.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null || bundle.getString("master") == null)
			return;

		String master = bundle.getString("master");
		// Solo desde cliente, pudiendo agrupar varios pedidos
		if (master.startsWith("cliente")) {
			// An empty selection also does nothing, with no message.
			if ((getSelectedEntities() != null) && (getSelectedEntities().size() > 0)) {
				StringBuffer pedidos = new StringBuffer();
				for (Integer pedidoId : getSelectedEntities()) {
					Pedido pedido = (Pedido) getWorkspace().getEntity(getEntityMapping().getEntityName(), pedidoId);
					// One pedido that already has a factura cancels the whole group: the buffer is
					// dropped and the loop stops, so no partial factura is made.
					if (pedido.getFactura() != null) {
						pedidos = null;
						break;
					} else {
						// Ids are joined with '|', e.g. selecting pedidos 4 and 7 gives "4|7".
						if (pedidos.length() > 0)
							pedidos.append("|");
						pedidos.append(pedidoId);
					}
				}
				if ((pedidos == null) || (pedidos.length() == 0))
					mostrarMensaje("Albaranes ya facturados");
				else
					newFacturaEntityIntent(master, pedidos.toString());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	protected void newFacturaEntityIntent(String master, String pedidos) {
		Intent i = new Intent();
		i.setClass(this, FacturaTabbedPanel.class);
		// Entity id -1 makes the factura panel start a new factura for the given master and
		// pedidos.
		i.putExtra("entity", -1);
		i.putExtra("master", master);
		i.putExtra("pedidos", pedidos);
		this.startActivityForResult(i, ADD_MULTIPLE);
	}

	protected BaseAdapter configureAdapter() {
		return new PedidoAdapter(this);
	}

	protected Class<?> getEditEntityActivityClass() {
		return PedidoTabbedPanel.class;
	}

	protected Class<?> getViewEntityActivityClass() {
		return PedidoTabbedPanel.class;
	}

	/**
	 * Only pedidos that report themselves updatable can be edited from the list.
	 */
	protected boolean updateEntity(Entity entity) {
		return ((Pedido) entity).isUpdatable();
	}

	protected boolean removeEntity(Entity entity) {
		Pedido pedido = (Pedido) entity;

		// A pedido counts as removable only once it has a liquidacion; then its lines are cleared
		// and the result is whether none remain.
		boolean facturado = (pedido.getLiquidacion() != null);
		// Si ya ha sido despachado permite el borrado de las lineas del pedido
		if (facturado) {
			pedido.getLineaPedidos().removeAll(pedido.getLineaPedidos());
			facturado = pedido.getLineaPedidos().isEmpty();
		}
		return facturado;
	}

	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("pedido");
	}

	protected String getDefaultOrder() {
		// Newest pedidos first.
		return "fecha desc";
	}

	protected boolean isClienteDetail() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null)
			return false;

		// A master text starting with "cliente" marks a list opened from a client's detail.
		if (bundle.getString("master") != null && bundle.getString("master").startsWith("cliente"))
			return true;
		else
			return false;
	}

	/**
	 * Enables multiple selection, which the grouped factura relies on.
	 */
	protected boolean isAddMultiple() {
		return true;
	}

	protected Map<String, ?> getExtras() {
		return null;
	}

	protected class PedidoAdapter extends EntitiesAdapter {

		public PedidoAdapter(Context context) {
			super(context);
		}

		@Override
		protected EntityRow createEntityRow(Context context, Entity entity, int position) {
			return new PedidoRow(context, entity, position);
		}

	}

	/**
	 * Row layout is numero and fecha, an optional client line, then the total.
	 */
	protected class PedidoRow extends EntityRow {

		private TextView txtNumero;

		private TextView txtFecha;

		private TextView txtCliente;

		private TextView txtTotal;

		public PedidoRow(Context context, Entity entity, int position) {
			super(context, entity, position);
		}

		@Override
		protected void initialize(Entity entity, int position) {
			Pedido pedido = (Pedido) entity;
			Cliente cliente = pedido.getCliente();

			txtNumero = createTextView("numero");
			txtNumero.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			txtFecha = createTextView("fecha");
			// The client line is added only outside a client's detail, where the client would be
			// the same on every row, and only for pedidos with a client.
			if ((cliente != null) && (!isClienteDetail())) {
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

			Pedido pedido = (Pedido) entity;
			Cliente cliente = pedido.getCliente();

			// Numero is shown as serie/numero, e.g. serie "A", numero 15 gives "A/15".
			txtNumero.setText(pedido.getSerie() + "/" + pedido.getNumero());
			txtFecha.setText(StringFormater.format(pedido.getFecha(), "dd-MM-yy"));
			// Must match the condition in initialize, since txtCliente exists only when that line
			// was created.
			if ((cliente != null) && (!isClienteDetail()))
				txtCliente.setText(cliente.getCodigo() + " " + cliente.getRazonSocial());

			txtTotal.setText("Total : " + StringFormater.format(pedido.getTotal(), "##,###,###.##"));
		}
	}
}
