/*
 * Runs the invoice screen: tabs for invoice lines, payments and the header, plus creating, saving
 * and printing an invoice. newEntity fills a new invoice for the client named in the "master"
 * extra, either from the orders listed in "pedidos" or from the stored templates, and links the
 * first open settlement. store checks the invoice, updates the seller's counter and the client's
 * debt, reprices grouped articles, and then calls the base store. After saving, or on back, a
 * dialog asks whether to print, preview or quit, and the sections ticked in the shared selected
 * array reach FacturaDocument directly or through PrinterBluetoothTask, which prints in the
 * background and closes the screen.
 */
package com.norbelia.autoventa.ui.agenda;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.EntityUtils;
import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.agenda.LineaFactura;
import com.norbelia.autoventa.persist.agenda.LineaPedido;
import com.norbelia.autoventa.persist.agenda.Liquidacion;
import com.norbelia.autoventa.persist.agenda.Pedido;
import com.norbelia.autoventa.persist.aplicacion.Aplicacion;
import com.norbelia.autoventa.persist.aplicacion.Empresa;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.persist.misc.Plantilla;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.print.agenda.FacturaDocument;
import com.norbelia.autoventa.ui.EntityTabbedPanel;
import com.norbelia.autoventa.util.print.PrinterManager;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class FacturaTabbedPanel extends EntityTabbedPanel {
	/**
	 * Labels of the sections offered for printing, index for index with selected.
	 */
	protected CharSequence[] items = new CharSequence[] { "Cliente","Vendedor","Albarán"};
	/**
	 * Shared by reference with the dialog, FacturaDocument and PrinterBluetoothTask, so ticks made
	 * in the dialog reach the printout; as a field, ticks also survive between dialogs.
	 */
	protected boolean[] selected = new boolean[] { true, true, false };
	/**
	 * Created on the first updateProgress call and reused afterwards; dismiss acts only once it
	 * exists.
	 */
	private ProgressDialog pd;

	protected void configureTabs(TabHost tabHost) {
		addTab(tabHost, "lineafactura", createDetailIntent(LineaFacturaTablePanel.class));
		addTab(tabHost, "cobro", createDetailIntent(CobroTablePanel.class));
		addTab(tabHost, "factura", createIntent(FacturaPanel.class));
	}

	protected String getTabbedTitle() {
		final Factura factura = (Factura) getSelectedEntity();
		// First line holds serie/numero and the date as dd/MM/yy HH:mm; second line holds the
		// client code and name when there is a client, then the total.
		String title = "Factura : " + factura.getSerie() + "/" + factura.getNumero() + " Fecha : " + StringFormater.format(factura.getFecha(),"dd/MM/yy HH:mm") + "\n";
		if (factura.getCliente() != null)
			title += factura.getCliente().getCodigo() + " " + factura.getCliente().getRazonSocial();
		title += " Total " + StringFormater.format(factura.getTotal(),"##,###,###.##");
		return title;
	}

	/**
	 * A new invoice gets its client, seller, number and series only when the "master" extra starts
	 * with "cliente"; otherwise the seller stays unset, and the date check below, which needs the
	 * seller's last date, is skipped.
	 */
	protected Entity newEntity() {
		Factura factura = (Factura) super.newEntity();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("master") != null) {
				String master = extras.getString("master");
				if (master.startsWith("cliente")) {
					// The client id is the text after the last '|', so "cliente|42" gives 42; a
					// non-numeric tail throws NumberFormatException.
					Integer id = new Integer(master.substring(master.lastIndexOf('|') + 1));
					Cliente cliente = (Cliente) getWorkspace().getEntity("cliente", id);
					if (cliente != null) {
						Vendedor vendedor = getDefaultVendedor();
						factura.setCliente(cliente);
						factura.setVendedor(vendedor);
						// The number comes from the seller's next invoice number; store writes it
						// back as the seller's counter only when adding.
						factura.setNumero(vendedor.getProximoNumeroFactura());
						factura.setSerie(vendedor.getSerie());
						if (extras.getString("pedidos") != null) {
							// split takes a regex in which a bare '|' is alternation, so it is
							// quoted to split on the literal bar.
							String[] pedidos = extras.getString("pedidos").split(Pattern.quote("|"));
							try {
								// The first pass links every order and adds one line per machine
								// article; the second adds the order lines. If either pass throws,
								// a toast is shown and the invoice keeps what was loaded so far.
								cargarLineasPedidos(pedidos , factura ,true);
								cargarLineasPedidos(pedidos , factura ,false);
							} catch (PersistenceException e) {
								Toast.makeText(getApplicationContext(), "Error al cargar los pedidos",Toast.LENGTH_LONG).show();
							}
						} else {
							// Only templates whose quantity is not NULL_DOUBLE become lines, and
							// the template list is cleared afterwards.
							for (Plantilla plantilla : (List<Plantilla>) (List) getPlantillas()) {
								if (!plantilla.getCantidad().equals(Entity.NULL_DOUBLE)) {
									LineaFactura lineaFactura = (LineaFactura) getWorkspace().newEntity("lineafactura");
									lineaFactura.setFactura(factura);
									lineaFactura.setPlantilla(plantilla);
									factura.getLineaFacturas().add(lineaFactura);
								}
							}
							getPlantillas().clear();
						}
					}
				}
			}
		}
		// Uses the first settlement with cerrada=0 in the order getEntities returns; with none
		// open, the invoice has no settlement.
		List<Entity> liquidaciones = getWorkspace().getEntities("liquidacion", "cerrada=0", null);
		if (!liquidaciones.isEmpty()) factura.setLiquidacion( (Liquidacion) liquidaciones.get(0) );
		final Date ultima = factura.getVendedor() != null ? factura.getVendedor().getUltimaFecha() : null;
		// A terminal clock behind the seller's last date would date the invoice earlier than that
		// date, so the date is raised to it and a warning is shown.
		if (ultima != null && factura.getFecha().before(ultima)) {
			factura.setFecha(ultima);
			Toast.makeText(getApplicationContext(), "Tiene la fecha errónea en el terminal",Toast.LENGTH_LONG).show();
		}
		return factura;
	}

	/**
	 * Looks up each id and skips any not found; every found order gets this invoice and is stored,
	 * in both passes. In the first pass, an order with a machine sets the invoice's order and
	 * initial reading, so with several such orders the last one wins.
	 */
	private void cargarLineasPedidos(String[] pedidos  , Factura factura , boolean primero) throws PersistenceException {
		for (int i = 0; i < pedidos.length; i++) {
			Integer id = new Integer(pedidos[i]);
			Pedido pedido = (Pedido) getWorkspace().getEntity("pedido", id);
			if (pedido != null) {
				pedido.setFactura(factura);
				getWorkspace().store("pedido", pedido);
				if (pedido.getMaquina() != null && primero) {
					factura.setPedido(pedido);
					factura.setLecturaInicial( pedido.getMaquina().getUltimaLectura() );			
					final Articulo articulo = pedido.getMaquina().getArticulo();
					if (articulo != null) {												
						LineaFactura lineaFactura = null;
						Iterator<Entity>  lineas =  factura.getLineaFacturas().iterator();
						// Stops at the first existing line whose article matches the machine's, so
						// orders for the same machine article share one line.
						while (lineaFactura == null && lineas.hasNext()) {
							final LineaFactura lf = (LineaFactura)lineas.next();
							if (EntityUtils.equals(lf.getArticulo(), pedido.getMaquina().getArticulo())) lineaFactura =lf;								
						}
						if (lineaFactura == null ) {
							lineaFactura = (LineaFactura) getWorkspace().newEntity("lineafactura");
							lineaFactura.setFactura(factura);
							lineaFactura.setArticulo(articulo);								
							lineaFactura.setDescripcion(articulo.getDescripcion());								
							lineaFactura.setDescripcionPublica(articulo.getDescripcionPublica());								
							lineaFactura.setPrecio(articulo.getPrecio(factura.getCliente()));
							lineaFactura.setIva(articulo.getIva());
							lineaFactura.setRecargoEquivalencia(articulo.getRecargoEquivalencia());
							factura.getLineaFacturas().add(lineaFactura);	
						}
					}
					
				} else {
					if (!primero) {
						for (LineaPedido lineaPedido : (List<LineaPedido>) (List) pedido.getLineaPedidos()) {
							final Articulo articulo = lineaPedido.getArticulo();
							if (articulo != null )
								if (pedido.getMaquina() == null || articulo.getPeso() == 0) {
									final LineaFactura lineaFactura = (LineaFactura) getWorkspace().newEntity("lineafactura");
									lineaFactura.setFactura(factura);								
									lineaFactura.setLineaPedido(lineaPedido);
									factura.getLineaFacturas().add(lineaFactura);						
								}
						}
					}
				}
			}
			// Runs after each id, including ids with no order, so totals follow every order added.
			factura.recalculate();		
		}
	}
	
	public void store() throws PersistenceException {
		final Factura factura = (Factura) getSelectedEntity();		
		Log.i("FacturaTabbedPanel", "Empresa "+getEmpresa()+" factura "+ factura);
		// Both checks throw before anything is written, and only when the invoice's settlement has
		// a numero other than 0; the gift check applies only when the company's name starts with
		// "CAF".
		if (getEmpresa().getRazonSocial().startsWith("CAF") ) {
			if (factura.hayDemasiadosObsequios() && factura.getLiquidacion() != null && factura.getLiquidacion().getNumero()  != 0 )
				throw new PersistenceException("No se pueden realizar tantos obsequios");
		}
		if (factura.hayCobrosIguales() && factura.getLiquidacion() != null && factura.getLiquidacion().getNumero()  != 0 ) {
				throw new PersistenceException("Hay cobros iguales");
		}

		if (isAdd()) {			
			final Vendedor vendedor = factura.getVendedor();
			vendedor.setNumeroFactura(factura.getNumero());
			getWorkspace().store("vendedor", vendedor);
		}			
		
		// When adding, the new invoice's pending total is added on top of the recalculated debt
		// before the client is stored.
		if (factura.getCliente() != null ) {
			factura.getCliente().recalcularDeuda();		
			if (isAdd()) factura.getCliente().addTotalDeuda( factura.getTotalPendiente() );	
			getWorkspace().store("cliente", factura.getCliente());
		}
		// Grouped pricing runs only when the client has more than 3 invoices while adding, or more
		// than 2 while editing; for example, when adding, 4 invoices qualify and 3 do not.
		if (factura.getCliente() != null && factura.getCliente().getFacturas().size()  > (this.isAdd() ? 3 : 2 )) {
			for (LineaFactura linea : (List<LineaFactura>) (List) factura.getLineaFacturas()) {
				final Articulo articulo = linea.getArticulo();
				if (articulo != null && articulo.getAgruparCantidades() &&  articulo.getFamilia() != null && articulo.getFamilia().length() > 0) {
					// The quantity summed over the article's family picks the tariff price and
					// discount, each changed line is stored on its own, and the totals are
					// recalculated after the loop.
					final Double cantidad = factura.getCantidadAgrupada( linea.getArticulo().getFamilia());
					linea.setPrecio( linea.getArticulo().getPrecioTarifa( cantidad ));
					linea.setDescuento( linea.getArticulo().getDescuentoTarifa(cantidad,linea.getDescuento()));
					getWorkspace().store("lineafactura" , linea);
				}					
			}
			factura.recalculate();
		}
		// Refreshed before the base store, so the header shows the recalculated total.
		final TextView titulo = (TextView) findViewById(R.id.tabbedTitle);
		titulo.setText(getTabbedTitle());		
		super.store();
	}
	
	protected Intent createDetailIntent(Class<?> viewClass, String filter) {
		Intent intent = super.createDetailIntent(viewClass, filter);
		// Every detail tab receives the current invoice title as its "subtitle".
		intent.putExtra("subtitle", getTabbedTitle());
		return intent;

	}

	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("factura");
	}

	/**
	 * Both leaving with back and finishing a save open the same print dialog.
	 */
	@Override
	protected void preBackPressed() {
		confirmarImpresionFactura().show();
	}
	@Override
	protected void postStore() {
		confirmarImpresionFactura().show();
	}

	private AlertDialog.Builder confirmarImpresionFactura() {		
		final Factura factura = (Factura) getSelectedEntity();
		// The delivery-note section is ticked whenever the invoice still has a pending amount; the
		// other ticks keep their last values.
		selected[2] =  factura.getTotalPendiente() > 0;	
		AlertDialog.Builder builder = new AlertDialog.Builder(FacturaTabbedPanel.this);
		builder.create();
		// Not cancelable, so the user has to choose one of the three buttons.
		builder.setCancelable(false);
		builder.setTitle("Atención : Imprimir factura");
		builder.setMultiChoiceItems(items, selected,
				new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int item, boolean isChecked) {
				selected[item] = isChecked;
			}				
		});

		builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				final Factura factura = (Factura) getSelectedEntity();
				// Printing runs off the UI thread, and the screen is closed in onPostExecute
				// instead of here.
				AsyncTask<Object, Object, Object> asyncTask = new PrinterBluetoothTask(factura, getAplicacion(),selected , FacturaTabbedPanel.this);
				asyncTask.execute();
			}
		});
		builder.setNeutralButton("Previsualizar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The preview prints to "console", shows the text that imprimir returns, and
				// closes the screen.
				Toast.makeText(FacturaTabbedPanel.this,imprimirFactura(true), Toast.LENGTH_SHORT).show();
				FacturaTabbedPanel.this.finish();
			}
		});
		
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				FacturaTabbedPanel.this.finish();
			}
		});		
		return builder;

	}

	/**
	 * Preview forces printer "console" with driver "N/C"; otherwise a "PDF" printer type becomes
	 * printer "PDF" with driver "N/C", and any other type uses the configured driver and printer.
	 * Returns the message from PrinterManager.imprimir.
	 */
	protected String imprimirFactura(boolean preview) {
		final Factura factura = (Factura) getSelectedEntity();
		FacturaDocument document = new FacturaDocument(factura, selected);
		document.prepare();
		Aplicacion aplicacion = getAplicacion();
		String driver = aplicacion.getTipoImpresora();
		String printer = aplicacion.getImpresora();
		if (preview) {
			printer = "console";
			driver = "N/C";
		} else {
			if (driver.equals("PDF")) {
				printer = "PDF";
				driver = "N/C";
			}
		}
		return new PrinterManager(FacturaTabbedPanel.this , getAplicacion()).imprimir(document.toString(driver), printer);		
	}
	
	private Aplicacion  getAplicacion() {
		// Reads the first aplicacion row; List.get(0) throws IndexOutOfBoundsException when there
		// is none, and getEmpresa does the same for empresa.
		return (Aplicacion) getWorkspace().getEntities("aplicacion",null,null).get(0);
	}
	private Empresa  getEmpresa() {
		return (Empresa) getWorkspace().getEntities("empresa",null,null).get(0);
	}

	protected Vendedor getDefaultVendedor() {
		return ((Vendedor) getWorkspace().findEntity("vendedor", null));
	}

	protected List<Entity> getPlantillas() {
		return getWorkspace().getEntities("plantilla", null, null);
	}

	public void updateProgress(final String text) {
		if (pd == null) {
			// The first call opens an indeterminate dialog that cannot be cancelled; later calls
			// only change its message.
			pd = ProgressDialog.show(this, "Imprimiendo", text, true, false);
		} else
			pd.setMessage(text);
	}

	public void dismiss() {
		if (pd != null)
			pd.dismiss();
	}
	
	/**
	 * Static, so it reaches the screen only through its activity field, which detach clears.
	 * onPreExecute publishes the first message, which opens the progress dialog through
	 * onProgressUpdate; doInBackground prints as the non-preview path of imprimirFactura does;
	 * onPostExecute shows the result, closes the dialog and finishes the screen.
	 */
	public static class PrinterBluetoothTask extends AsyncTask<Object, Object, Object> {
		private FacturaTabbedPanel activity;
		private Aplicacion aplicacion;
		private Factura factura;
		protected boolean[] selected;

		public PrinterBluetoothTask(Factura factura , Aplicacion aplicacion,boolean[] selected, FacturaTabbedPanel activity) {
			this.activity = activity;
			this.aplicacion = aplicacion;
			this.factura = factura;
			this.selected = selected;
		}

		@Override
		protected void onPreExecute() {
			publishProgress("Imprimiendo ...");
		}

		@Override
		protected Object doInBackground(Object... params) {			
			FacturaDocument document = new FacturaDocument(factura, selected);
			document.prepare();
			String driver = aplicacion.getTipoImpresora();
			String printer = aplicacion.getImpresora();
			if (driver.equals("PDF")) {
				driver = "N/C";
				printer = "PDF";
			}
			return new PrinterManager(activity.getApplicationContext() , activity.getAplicacion()).imprimir(document.toString(driver), printer);		

		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			if (values != null && values.length > 0)
				activity.updateProgress(values[0].toString());
		}
		
		void detach() {
			activity = null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The result of imprimir is shown in a toast, which outlasts the dialog and the screen; a
			// progress update published here would run only after both are closed.
			Toast.makeText(activity, result.toString(), Toast.LENGTH_SHORT).show();
			activity.dismiss();			
			activity.finish();
		}



	}
}
