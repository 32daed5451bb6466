/*
 * Tabbed screen for one Pedido, with a line-items tab, the PedidoPanel form tab, and a title that
 * sums up series, number, date, client and total. store refuses the save in one case of too many
 * obsequios; otherwise it advances the seller's order number on add, recalculates the order and
 * refreshes the title before saving. After a store or on back, a dialog asks whether to print, and
 * the chosen sections are kept in the shared selected array that both the dialog and the printing
 * read. A preview prints to the console on the spot. Otherwise PrinterBluetoothTask shows a
 * progress dialog, prints in the background and then closes the screen.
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
import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.agenda.Liquidacion;
import com.norbelia.autoventa.persist.agenda.Pedido;
import com.norbelia.autoventa.persist.aplicacion.Aplicacion;
import com.norbelia.autoventa.persist.aplicacion.Empresa;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.print.agenda.PedidoDocument;
import com.norbelia.autoventa.ui.EntityTabbedPanel;
import com.norbelia.autoventa.util.print.PrinterManager;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.List;

public class PedidoTabbedPanel extends EntityTabbedPanel {

	private ProgressDialog pd;

    /**
     * Sections offered for printing; selected holds their checked state in the same order, with
     * both checked at the start.
     */
    protected CharSequence[] items = { "Cliente", "Vendedor" };
    protected boolean[] selected = new boolean[] { true, true };

    /**
     * Prints the order off the UI thread. It holds the activity so it can show progress and close
     * the screen when done, and detach clears that reference.
     */
    public static class PrinterBluetoothTask extends AsyncTask<Object, Object, Object> {
		
		private PedidoTabbedPanel activity;
		private Aplicacion aplicacion;
		private Pedido pedido;
        protected boolean[] selected;
		
		public PrinterBluetoothTask(Pedido pedido, Aplicacion aplicacion, boolean[] selected, PedidoTabbedPanel activity) {
			super();
			this.activity = activity;
			this.aplicacion = aplicacion;
			this.pedido = pedido;
            this.selected = selected;
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread; the message goes through onProgressUpdate, so the activity
			// opens its progress dialog before printing starts.
			publishProgress("Imprimiendo ...");
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Builds the document with the chosen sections, then renders it for the configured
			// printer type.
			PedidoDocument document = new PedidoDocument(pedido, selected);
			document.prepare();
			String tipoImpresora = aplicacion.getTipoImpresora();
			String addressImpresora = aplicacion.getImpresora(); 
			// PDF output is sent with type "N/C" and with "PDF" as the address instead of the
			// configured printer address.
			if (tipoImpresora.equals("PDF")) {
			    tipoImpresora = "N/C";
			    addressImpresora = "PDF";
			}
			// The PrinterManager result string becomes the task result that onPostExecute shows.
			return new PrinterManager(activity.getApplicationContext(), activity.getAplicacion()).imprimir(document.toString(tipoImpresora), addressImpresora);
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			// Only the first value is used, as the dialog message.
			if ((values != null) && (values.length > 0)) {
				activity.updateProgress(values[0].toString());
			}
		}
		
		void detach() {
			activity = null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Shows the print result in a toast, which outlasts the progress dialog and the screen
			// closed next; this needs the activity still attached.
			Toast.makeText(activity, result.toString(), Toast.LENGTH_SHORT).show();
			activity.dismiss();
			activity.finish();
		}
	}
	
	@Override
	protected void configureTabs(TabHost tabHost) {
		// The line-items tab comes first; createDetailIntent is overridden below to pass the title
		// to it.
		addTab(tabHost, "lineapedido",
				createDetailIntent(LineaPedidoTablePanel.class));
		addTab(tabHost, "pedido",
				createIntent(PedidoPanel.class));
	}

	@Override
	protected String getTabbedTitle() {
		Pedido pedido = (Pedido) getSelectedEntity();
		// Two lines: the mapping name, serie/numero and the date on the first, then the client
		// code and name (blank with no client) and the total on the second.
		return getEntityMapping().getName() + " : " 
				+ pedido.getSerie() + "/" + pedido.getNumero()
				+ " Fecha : " + StringFormater.format(pedido.getFecha(), "dd/MM/yy") + "\n" 
				+ ((pedido.getCliente() != null) ? (pedido.getCliente().getCodigo() + " " + pedido.getCliente().getRazonSocial()) : "")
				+ " Total " + StringFormater.format(pedido.getTotal(), "##,###,###.##");
	}

    @Override
    protected Entity newEntity() {
        Pedido pedido = (Pedido) super.newEntity();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("master") != null) {
            String master = bundle.getString("master");
            if (master.startsWith("cliente")) {
                // Same defaults as PedidoPanel.newEntity: the client id comes from the text after
                // the last '|', followed by the default seller's next number and series and then
                // the first open Liquidacion.
                Integer id = Integer.valueOf(master.substring(master.lastIndexOf('|') + 1));
                Cliente cliente = (Cliente) getWorkspace().getEntity("cliente", id);
                if (cliente != null) {
                    // Se carga el vendedor actual
                    Vendedor vendedor = getDefaultVendedor();
                    // Se inicializan los datos del cliente y vendedor por defecto
                    pedido.setCliente(cliente);
                    pedido.setVendedor(vendedor);
                    pedido.setNumero(vendedor.getProximoNumeroPedido());
                    pedido.setSerie(vendedor.getSerie());
                }
            }
        }
        List<Entity> liquidaciones = getWorkspace().getEntities("liquidacion", "cerrada=0", null);
        if (!liquidaciones.isEmpty()) {
            pedido.setLiquidacion((Liquidacion)liquidaciones.get(0));
        }
        return pedido;
    }

    @Override
	public void store() throws PersistenceException {
		Pedido pedido = (Pedido) getSelectedEntity();
		Log.i("PedidoTabbedPanel", "Empresa " + getEmpresa() + " pedido " + pedido);
		// Refused only when all of these hold: the company name starts with "CAFE", the order
		// reports too many obsequios, and its Liquidacion number is not 0. The exception is thrown
		// before this method stores anything.
		if (getEmpresa().getRazonSocial().startsWith("CAFE") && pedido.hayDemasiadosObsequios() && 
				pedido.getLiquidacion() != null && pedido.getLiquidacion().getNumero().intValue() != 0) {
			throw new PersistenceException("No se pueden realizar tantos obsequios");
		}
        // The seller counter is updated before recalculation and the main store, and only when
        // adding.
        if (isAdd()) {
            // Se calcula el próximo pedido del vendedor
            Vendedor vendedor = pedido.getVendedor();
            vendedor.setNumeroPedido(pedido.getNumero());
            getWorkspace().store("vendedor", vendedor);
        }
		// Se recalcula todo
		pedido.recalculate();
		// Se redibuja el titulo
		((TextView) findViewById(R.id.tabbedTitle)).setText(getTabbedTitle());
		// Se almacena todo
		super.store();
	}
	
	@Override
	protected Intent createDetailIntent(Class<?> pclass, String filter) {
		Intent intent = super.createDetailIntent(pclass, filter);
		// Child tabs receive the current title as the "subtitle" extra.
		intent.putExtra("subtitle", getTabbedTitle());
		return intent;
	}

	@Override
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("pedido");
	}

    @Override
    protected void preBackPressed() {
        // Back also leads to the print question, whose buttons decide when the screen closes.
        confirmarImpresionPedido().show();
    }

    @Override
	protected void postStore() {
        // A completed store leads to the same print question.
        confirmarImpresionPedido().show();
	}

    private AlertDialog.Builder confirmarImpresionPedido() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.create();
        // Not cancelable, so the dialog is left only through one of its three buttons.
        builder.setCancelable(false);
        builder.setTitle("Atención : Imprimir albarán");
        builder.setMultiChoiceItems(items, selected, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Writes straight into the shared selected array, so the choices carry into the
                // next prompt and into the printed document.
                selected[which] = isChecked;
            }
        });
        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The task closes the screen itself after printing, so there is no finish call
                // here.
                new PrinterBluetoothTask((Pedido) getSelectedEntity(), getAplicacion(), selected, PedidoTabbedPanel.this).execute();
            }
        });
        builder.setNeutralButton("Previsualizar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The preview prints to the console on the spot, shows the result and closes the
                // screen.
                Toast.makeText(PedidoTabbedPanel.this, imprimirPedido(true), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });
        return builder;
    }

    private String imprimirPedido(boolean consola) {
		PedidoDocument document = new PedidoDocument((Pedido) getSelectedEntity(), selected);
		document.prepare();
	    Aplicacion aplicacion = getAplicacion();
	    String tipoImpresora = aplicacion.getTipoImpresora();
	    String addressImpresora = aplicacion.getImpresora(); 
	    // Console output overrides any configured printer; otherwise PDF is handled the same way
	    // as in the task.
	    if (consola) {
	        addressImpresora = "console";
	        tipoImpresora = "N/C";
	    } else if (tipoImpresora.equals("PDF")) {
	        addressImpresora = "PDF";
	        tipoImpresora = "N/C";
	    }
	    return new PrinterManager(this, getAplicacion()).imprimir(document.toString(tipoImpresora), addressImpresora);
	}
	
	private Aplicacion getAplicacion() {
		// Uses the first aplicacion row.
		return (Aplicacion) getWorkspace().getEntities("aplicacion", null, null).get(0);
	}
	
	protected Vendedor getDefaultVendedor() {
		return (Vendedor) getWorkspace().findEntity("vendedor", null);
	}

    private Empresa getEmpresa() {
        return (Empresa) getWorkspace().getEntities("empresa", null, null).get(0);
    }

    public void updateProgress(String message) {
		// The first message opens an indeterminate dialog that cannot be cancelled; later messages
		// only change its text.
		if (pd == null) {
			pd = ProgressDialog.show(this, "Imprimiendo", message, true, false);
		} else {
			pd.setMessage(message);
		}
	}

	public void dismiss() {
		// Nothing to close if no progress was ever shown.
		if (pd != null) {
			pd.dismiss();
		}
	}
	
}
