/*
 * Shows the client list of an entity table screen, with a route filter, two printable reports and
 * rows colored by debt. The route filter state is held in rutaItemSelected, where -1 means no
 * filter. The options menu item and the btnMenu button both toggle it: with no filter they open a
 * single-choice dialog that applies an "id_ruta=" filter and retitles the screen, and otherwise
 * they clear the filter. Each print dialog gathers the first vendedor and the selected clients, or
 * every listed client when none are selected. It builds a report document, renders it for a
 * printer chosen from the first aplicacion record and shows PrinterManager's result string as a
 * toast.
 */
package com.norbelia.autoventa.ui.guia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.aplicacion.Aplicacion;
import com.norbelia.autoventa.persist.aplicacion.Empresa;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.persist.misc.Ruta;
import com.norbelia.autoventa.print.agenda.CobrosPendientesDocument;
import com.norbelia.autoventa.print.agenda.FacturacionPorClienteDocument;
import com.norbelia.autoventa.ui.EntityTablePanel;
import com.norbelia.autoventa.util.print.PrinterManager;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.ArrayList;
import java.util.List;

public class ClienteTablePanel extends EntityTablePanel {

	/**
	 * Each menu id is also passed as the item's order, so the menu lists route filter (3) last by
	 * id but the items sort as 1, 2, 3.
	 */
	private static final int COBROS_PENDIENTES = 1;

	private static final int FACTURACION = 2;

	private static final int FILTRO_RUTA = 3;

	private ArrayAdapter<CharSequence> rutasAdapter;

	/**
	 * Kept in a field so the single-choice listener can cancel the dialog it belongs to; replaced
	 * each time the route dialog opens.
	 */
	private AlertDialog alert = null;

	/**
	 * Position of the active route in getRutas() and in rutasAdapter, or -1 when no route filter
	 * is applied.
	 */
	private int rutaItemSelected = -1;

	/**
	 * Stays null until onCreateOptionsMenu runs, so a btnMenu click before then passes null and
	 * the title updates are skipped by the null checks.
	 */
	private MenuItem menuRutas = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clients cannot be deleted from this list, so the inherited delete button is hidden.
		ocultarBoton((ImageButton) this.findViewById(R.id.btnDelete));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menuRutas = menu.add(Menu.NONE, FILTRO_RUTA, FILTRO_RUTA, "Filtro por Rutas");
		menu.add(Menu.NONE, COBROS_PENDIENTES, COBROS_PENDIENTES, "Cobros pendientes");
		menu.add(Menu.NONE, FACTURACION, FACTURACION, "Facturación por cliente");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case COBROS_PENDIENTES:
			imprimirCobrosPendientes();
			break;
		case FACTURACION:
			imprimirFacturacion();
			break;
		case FILTRO_RUTA:
			// The same item both applies and removes the filter, depending on whether a route is
			// currently chosen.
			if (rutaItemSelected == -1) {
				rutaFilterDialog(item);
			} else {
				quitarFiltroRuta(item);
			}
			break;
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnMenu) {
			if (rutaItemSelected == -1) {
				// Mirrors the menu toggle so the on-screen button and the menu item share one
				// filter state and one title.
				rutaFilterDialog(menuRutas);
			} else {
				quitarFiltroRuta(menuRutas);
			}
		} else
			super.onClick(view);
	}

	private void imprimirCobrosPendientes() {
		AlertDialog.Builder alrtPrint = new AlertDialog.Builder(this);
		alrtPrint.setTitle("Cobros Pendientes");
		alrtPrint.setMessage("Imprimir");
		alrtPrint.setIcon(R.drawable.icon);
		alrtPrint.setCancelable(false);
		alrtPrint.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Clients and vendedor are read when the button is pressed, so a selection changed
				// while the dialog is open is respected.
				Toast.makeText(ClienteTablePanel.this, imprimirCobrosPendientes(false, getVendedor(), getSelectedClientes()), Toast.LENGTH_SHORT).show();
			}
		});
		alrtPrint.setNeutralButton("Previsualizar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(ClienteTablePanel.this, imprimirCobrosPendientes(true, getVendedor(), getSelectedClientes()), Toast.LENGTH_SHORT).show();
			}
		});
		alrtPrint.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alrtPrint.create().show();
	}

	private void imprimirFacturacion() {
		AlertDialog.Builder alrtPrint = new AlertDialog.Builder(this);
		alrtPrint.setTitle("Facturación");
		alrtPrint.setMessage("Imprimir");
		alrtPrint.setIcon(R.drawable.icon);
		alrtPrint.setCancelable(false);
		alrtPrint.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(ClienteTablePanel.this, imprimirFacturacion(false, getVendedor(), getSelectedClientes()), Toast.LENGTH_SHORT).show();
			}
		});
		alrtPrint.setNeutralButton("Previsualizar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(ClienteTablePanel.this, imprimirFacturacion(true, getVendedor(), getSelectedClientes()), Toast.LENGTH_SHORT).show();
			}
		});
		alrtPrint.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alrtPrint.create().show();
	}

	private void rutaFilterDialog(final MenuItem menuItem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle("Ruta");
		// With no filter the first route is shown checked, but nothing is applied until a row is
		// tapped, because only the listener sets the filter.
		builder.setSingleChoiceItems(getRutaAdapter(), rutaItemSelected == -1 ? 0 : rutaItemSelected, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// item indexes the adapter, which was filled from getRutas() in the same "codigo"
				// order, so the same position yields the matching Ruta.
				final Ruta ruta = (Ruta) getRutas().get(item);
				rutaItemSelected = item;
				// For a route whose id is 7 the filter becomes "id_ruta=7"; the title then becomes
				// the plural name followed by " - " and the route description.
				setFilter("id_ruta=" + ruta.getId());
				alert.cancel();
				if (menuItem != null) {
					menuItem.setTitle("Quitar Filtro");
				}
				((TextView) findViewById(R.id.txtEntityTablePanelTitle)).setText(getEntityMapping().getPlural() + " - " + ruta.getDescripcion());
			}
		});
		alert = builder.create();
		alert.show();
	}

	private void quitarFiltroRuta(MenuItem item) {
		((TextView) findViewById(R.id.txtEntityTablePanelTitle)).setText(getEntityMapping().getPlural());
		// A null filter drops the route condition and shows every client again.
		setFilter(null);
		if (item != null) {
			item.setTitle("Filtro por Rutas");
		}
		// Resetting to -1 makes the next toggle open the route dialog instead of clearing.
		rutaItemSelected = -1;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected ArrayAdapter<CharSequence> getRutaAdapter() {
		// Built on first use and reused by later dialogs, so routes are loaded into it only once
		// per screen instance.
		if (rutasAdapter == null) {
			rutasAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.select_dialog_singlechoice, new ArrayList<CharSequence>());
			// The double cast turns the List of Entity into a List of Ruta without copying.
			for (Ruta ruta : (List<Ruta>) (List) getRutas()) {
				rutasAdapter.add(ruta.getDescripcion());
			}
		}
		return rutasAdapter;
	}

	@Override
	protected BaseAdapter configureAdapter() {
		return new ClientesAdapter(this);
	}

	@Override
	protected Class<?> getEditEntityActivityClass() {
		return ClientePanel.class;
	}

	@Override
	protected Class<?> getViewEntityActivityClass() {
		return ClienteTabbedPanel.class;
	}

	@Override
	protected String[] getColumnsApplyQuery() {
		// Columns matched by the table's text query.
		return new String[] { "codigo", "razonsocial", "nombrecomercial", "via", "poblacion", "telefono", "movil" };
	}

	@Override
	protected String getDefaultOrder() {
		// Clients are listed grouped by route and then by their position within the route.
		return "id_ruta, ordenruta";
	}

	@Override
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("cliente");
	}

	@Override
	protected boolean isMenu() {
		return true;
	}

	@Override
	protected boolean removeEntity(Entity entity) {
		Cliente cliente = (Cliente) entity;
		// Returns true only when the client has a liquidacion and no facturas.
		return (cliente.getLiquidacion() != null && cliente.getFacturas().isEmpty());
	}

	/**
	 * Hands each entity to a ClienteRow so the inherited list uses the client layout below.
	 */
	protected class ClientesAdapter extends EntitiesAdapter {

		public ClientesAdapter(Context context) {
			super(context);
		}

		protected EntityRow createEntityRow(Context context, Entity entity, int position) {
			return new ClienteRow(context, entity, position);
		}

	}

	protected class ClienteRow extends EntityRow {

		private TextView txtCodigo;

		private TextView txtRazonSocial;

		private TextView txtNombreComercial;

		private TextView txtVia;

		private ImageView imgFactura;

		private ImageView imgCobro;

		private TextView txtVendedor;

		private TextView txtTotalDeuda;

		public ClienteRow(Context context, Entity entity, int position) {
			super(context, entity, position);
		}

		/**
		 * The two icons and the code and business name share the first line, the trade name and
		 * the street each take their own line, and vendedor and debt share the last one.
		 */
		protected void initialize(Entity entity, int position) {
			imgFactura = createImageView(R.drawable.factura);
			imgCobro = createImageView(R.drawable.cobro);
			txtCodigo = createTextView("codigo");
			txtCodigo.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			txtRazonSocial = createTextView("razonsocial");
			txtRazonSocial.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			newLine();
			txtNombreComercial = createTextView("nombrecomercial");
			txtNombreComercial.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			newLine();
			txtVia = createTextView("via");
			newLine();
			txtVendedor = createTextView("vendedor");
			txtTotalDeuda = createTextView("totalDeuda");
		}

		@Override
		public void setEntity(Entity entity) {
			super.setEntity(entity);
			Cliente cliente = (Cliente) entity;
			// One color for every text field: red for a client with debt, white otherwise.
			int foreground = cliente.tieneDeuda() ? Color.RED : Color.WHITE;
			txtCodigo.setText(cliente.getCodigo());
			txtCodigo.setTextColor(foreground);
			txtRazonSocial.setText(cliente.getRazonSocial());
			txtRazonSocial.setTextColor(foreground);
			txtNombreComercial.setText(cliente.getNombreComercial());
			txtNombreComercial.setTextColor(foreground);
			txtVia.setText(cliente.getVia() + " - " + cliente.getTelefono());
			txtVia.setTextColor(foreground);
			if (cliente.tieneDeuda()) {
				// The debt total is only shown for indebted clients; others get an empty text so a
				// reused row does not keep an old amount.
				txtTotalDeuda.setText("Total Deuda : " + StringFormater.format(cliente.getTotalDeuda(), "##,###,###.##"));
				txtTotalDeuda.setTextColor(foreground);
			} else {
				txtTotalDeuda.setText("");
			}
			// Vendedor names are shown only when the first empresa allows multiple clients, with
			// "Sin vendedor" for a client lacking one; otherwise the field is hidden.
			if (isMultiCliente()) {
				String vendedorName = (cliente.getVendedor() != null) ? cliente.getVendedor().getNombre() : "Sin vendedor";
				txtVendedor.setText(vendedorName);
				txtVendedor.setBackgroundColor(Color.WHITE);
				txtVendedor.setTextColor(Color.BLUE);
			} else {
				txtVendedor.setVisibility(View.GONE);
			}
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgFactura.getLayoutParams();
			// Sizing an icon to 0 by 0 hides it while keeping it in the layout, and 32 by 32 shows
			// it, depending on whether the client has an invoice today.
			params.width = cliente.tieneFacturaHoy() ? 32 : 0;
			params.height = cliente.tieneFacturaHoy() ? 32 : 0;
			imgFactura.setLayoutParams(params);
			params = (LinearLayout.LayoutParams) imgCobro.getLayoutParams();
			// Same size switch for the collection icon, driven by whether a collection was made
			// today.
			params.width = cliente.tieneCobroHoy() ? 32 : 0;
			params.height = cliente.tieneCobroHoy() ? 32 : 0;
			imgCobro.setLayoutParams(params);
		}

	}

	/**
	 * Preview forces type "N/C" to the "console" printer; a configured type of "PDF" becomes type
	 * "N/C" to printer "PDF"; any other type goes to the configured printer unchanged, for example
	 * a "ZEBRA" type stays "ZEBRA".
	 */
	private String imprimirFacturacion(boolean preview, Vendedor vendedor, List<Entity> clientes) {
		FacturacionPorClienteDocument document = new FacturacionPorClienteDocument(vendedor, clientes);
		// prepare() runs before toString, so the document is filled before it is rendered for the
		// chosen ticket type.
		document.prepare();
		Aplicacion aplicacion = getAplicacion();
		String tipoTiket = aplicacion.getTipoImpresora();
		String impresora = aplicacion.getImpresora();
		if (preview) {
			tipoTiket = "N/C";
			impresora = "console";
		} else if (tipoTiket.equals("PDF")) {
			tipoTiket = "N/C";
			impresora = "PDF";
		}
		return new PrinterManager(this, getAplicacion()).imprimir(document.toString(tipoTiket), impresora);
	}
	
	/**
	 * Same printer choice as the invoicing report, applied to the pending-collections document.
	 */
	private String imprimirCobrosPendientes(boolean preview, Vendedor vendedor, List<Entity> clientes) {
		CobrosPendientesDocument document = new CobrosPendientesDocument(vendedor, clientes);
		document.prepare();
		Aplicacion aplicacion = getAplicacion();
		String tipoTiket = aplicacion.getTipoImpresora();
		String impresora = aplicacion.getImpresora();
		if (preview) {
			tipoTiket = "N/C";
			impresora = "console";
		} else if (tipoTiket.equals("PDF")) {
			tipoTiket = "N/C";
			impresora = "PDF";
		}
		return new PrinterManager(this, getAplicacion()).imprimir(document.toString(tipoTiket), impresora);
	}

	private Aplicacion getAplicacion() {
		// Application settings are taken from the first aplicacion entity returned, with no filter
		// or order.
		return (Aplicacion) getWorkspace().getEntities("aplicacion", null, null).get(0);
	}

	private Vendedor getVendedor() {
		// The report vendedor is the first vendedor entity returned, whatever client rows are
		// selected.
		return (Vendedor) getWorkspace().getEntities("vendedor", null, null).get(0);
	}
	
	/**
	 * With no selection, or a null one, every client currently listed is printed; otherwise each
	 * selected id is loaded from the workspace in selection order.
	 */
	private List<Entity> getSelectedClientes() {
		List<Entity> clientes = new ArrayList<Entity>();
		if (getSelectedEntities() == null || getSelectedEntities().isEmpty()) {
			clientes.addAll(getEntities());
		} else {
			for (Integer id : getSelectedEntities()) {
				clientes.add(getWorkspace().getEntity(getEntityMapping().getEntityName(), id));
			}
		}
		return clientes;
	}
	
	protected List<Entity> getRutas() {
		// Routes come back ordered by codigo, which fixes the positions used by the filter dialog.
		return getWorkspace().getEntities("ruta", null, "codigo");
	}
	
	protected boolean isMultiCliente() {
		// Read from the first empresa on each call, so every row that is bound queries the
		// workspace again.
		return ((Empresa) getWorkspace().getEntities("empresa", null, null).get(0)).getMultiCliente();
	}

}
