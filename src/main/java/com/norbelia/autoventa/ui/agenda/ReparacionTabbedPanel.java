/*
 * Edit screen for one repair (Reparacion), with a tab for its header data and a tab for its lines.
 * A new repair is prefilled from a "master" extra naming a client: the client, the seller from the
 * workspace, and that seller's next repair number and series; it is then tied to the first open
 * liquidation. On save, a newly added repair writes its number back to the seller, totals are
 * recalculated and the title is refreshed before the base store runs. After a save, or when
 * backing out, a dialog that can't be cancelled asks whether to print, preview or skip, and each
 * choice closes the screen.
 */
package com.norbelia.autoventa.ui.agenda;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.norbelia.autoventa.persist.agenda.Reparacion;
import com.norbelia.autoventa.persist.aplicacion.Aplicacion;
import com.norbelia.autoventa.persist.aplicacion.Empresa;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.print.agenda.ReparacionDocument;
import com.norbelia.autoventa.ui.EntityTabbedPanel;
import com.norbelia.autoventa.util.print.PrinterManager;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.List;

public class ReparacionTabbedPanel extends EntityTabbedPanel {

	/**
	 * Labels for the copies the print dialog offers; index i pairs with selected[i].
	 */
	protected CharSequence[] items = { "Cliente", "Vendedor" };

	/**
	 * Checked state for each copy, both on by default. The dialog listener writes changes here, so
	 * a later dialog on the same screen shows the last choice, and imprimirReparacion hands the
	 * array to ReparacionDocument.
	 */
	protected boolean[] selected = new boolean[] { true, true };

	@Override
	protected void configureTabs(TabHost tabHost) {
		addTab(tabHost, "reparacion", createIntent(ReparacionPanel.class));
		// createDetailIntent is overridden below, so the lines tab also gets the current title as
		// its subtitle.
		addTab(tabHost, "lineareparacion", createDetailIntent(LineaReparacionTablePanel.class));
	}

	@Override
	protected String getTabbedTitle() {
		// Builds two lines: series/number and date (dd/MM/yy), then the client's code and name
		// (empty if there is no client) and the total. Example: series "A", number 12 gives
		// "Reparacion : A/12 Fecha : ..." on the first line.
		Reparacion reparacion = (Reparacion) getSelectedEntity();
		StringBuffer buffer = new StringBuffer();
		buffer.append("Reparacion : ");
		buffer.append(reparacion.getSerie());
		buffer.append("/");
		buffer.append(reparacion.getNumero());
		buffer.append(" Fecha : ");
		buffer.append(StringFormater.format(reparacion.getFecha(), "dd/MM/yy"));
		buffer.append("\n");
		buffer.append(reparacion.getCliente() != null ? reparacion.getCliente().getCodigo() + " "
				+ reparacion.getCliente().getRazonSocial() : "");
		buffer.append(" Total ");
		buffer.append(StringFormater.format(reparacion.getTotal(), "##,###,###.##"));
		return buffer.toString();
	}

	@Override
	protected Entity newEntity() {
		Reparacion reparacion = (Reparacion) super.newEntity();
		Bundle extras = getIntent().getExtras();
		// A client is preset only when the screen was opened from a master whose key starts with
		// "cliente".
		if (extras != null && extras.getString("master") != null) {
			String master = extras.getString("master");
			if (master.startsWith("cliente")) {
				// The client oid is the text after the last '|', e.g. "cliente|42" gives 42. A
				// tail that isn't numeric makes Integer.valueOf throw NumberFormatException.
				int ini = master.lastIndexOf('|');
				Integer oid = Integer.valueOf(master.substring(ini + 1));
				Cliente cliente = (Cliente) getWorkspace().getEntity("cliente", oid);
				// If no client has that oid, the repair keeps only what super.newEntity gave it
				// and gets no seller.
				if (cliente != null) {
					Vendedor vendedor = getVendedor();
					reparacion.setCliente(cliente);
					reparacion.setVendedor(vendedor);
					// The number is taken from the seller here and written back to the seller in
					// store() when the record is added.
					reparacion.setNumero(vendedor.getProximoNumeroReparacion());
					reparacion.setSerie(vendedor.getSerie());
				}
			}
		}
		// Only open liquidations (cerrada=0) are candidates; no order is given, so the first one
		// returned is used.
		List<Entity> liquidaciones = getWorkspace().getEntities("liquidacion", "cerrada=0", null);
		if (!liquidaciones.isEmpty()) {
			reparacion.setLiquidacion((Liquidacion) liquidaciones.get(0));
		}
		return reparacion;
	}

	@Override
	public void store() throws PersistenceException {
		Reparacion reparacion = (Reparacion) getSelectedEntity();
		Log.i("ReparacionTabbedPanel", "Empresa " + getEmpresa() + " reparación " + reparacion);
		// On add, the seller's repair counter is saved with this number. This relies on the repair
		// having a seller, which newEntity only sets when the master client was found.
		if (isAdd()) {
			Vendedor vendedor = reparacion.getVendedor();
			vendedor.setNumeroReparacion(reparacion.getNumero());
			getWorkspace().store("vendedor", vendedor);
		}
		// Totals are recalculated before super.store() so that both the stored total and the
		// refreshed title match the current lines.
		reparacion.recalculate();
		((TextView) findViewById(R.id.tabbedTitle)).setText(getTabbedTitle());
		super.store();
	}

	protected Vendedor getVendedor() {
		// Uses whichever seller the workspace finds with no filter.
		return (Vendedor) getWorkspace().findEntity("vendedor", null);
	}

	@Override
	protected Intent createDetailIntent(Class<?> cls, String filter) {
		Intent intent = super.createDetailIntent(cls, filter);
		intent.putExtra("subtitle", getTabbedTitle());
		return intent;
	}

	@Override
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("reparacion");
	}

	@Override
	protected void preBackPressed() {
		// Backing out does not close at once: the screen is closed by the print dialog's buttons.
		confirmarImpresionReparacion().show();
	}

	@Override
	protected void postStore() {
		confirmarImpresionReparacion().show();
	}

	private AlertDialog.Builder confirmarImpresionReparacion() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.create();
		// Not cancellable, so the user must choose one of the three buttons. All three call
		// finish().
		builder.setCancelable(false);
		builder.setTitle("Atención : Imprimir reparación");
		builder.setMultiChoiceItems(items, selected,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						selected[which] = isChecked;
					}
				});
		builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The string PrinterManager returns is shown as a short toast before the screen
				// closes.
				Toast.makeText(ReparacionTabbedPanel.this, imprimirReparacion(false),
						Toast.LENGTH_SHORT).show();
				ReparacionTabbedPanel.this.finish();
			}
		});
		builder.setNeutralButton("Previsualizar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(ReparacionTabbedPanel.this, imprimirReparacion(true),
						Toast.LENGTH_SHORT).show();
				ReparacionTabbedPanel.this.finish();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				ReparacionTabbedPanel.this.finish();
			}
		});
		return builder;
	}

	private String imprimirReparacion(boolean previsualizar) {
		ReparacionDocument documento = new ReparacionDocument(
				(Reparacion) getSelectedEntity(), selected);
		documento.prepare();
		Aplicacion aplicacion = getAplicacion();
		String tipo = aplicacion.getTipoImpresora();
		String impresora = aplicacion.getImpresora();
		// Preview takes priority: it sends the text to "console" as type N/C. Otherwise a PDF type
		// goes to the "PDF" target as N/C, and any other type uses the configured printer and type
		// unchanged.
		if (previsualizar) {
			impresora = "console";
			tipo = "N/C";
		} else if (tipo.equals("PDF")) {
			impresora = "PDF";
			tipo = "N/C";
		}
		PrinterManager printManager = new PrinterManager(this, getAplicacion());
		return printManager.imprimir(documento.toString(tipo), impresora);
	}

	private Aplicacion getAplicacion() {
		// Takes the first aplicacion record; get(0) throws if there are none.
		return (Aplicacion) getWorkspace().getEntities("aplicacion", null, null).get(0);
	}

	private Empresa getEmpresa() {
		return (Empresa) getWorkspace().getEntities("empresa", null, null).get(0);
	}
}
