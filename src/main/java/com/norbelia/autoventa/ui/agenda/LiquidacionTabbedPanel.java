/*
 * Shows one liquidacion as a tabbed view and, after saving, asks whether to print it. The summary
 * tab edits the entity, while the invoice and payment tabs are built as detail intents. postStore
 * opens a non-cancelable dialog whose checkboxes edit the shared selected array. "Si" passes that
 * same array to PrinterBluetoothTask, which prints off the UI thread and reports back through
 * updateProgress and dismiss before it finishes the activity. "Previsualizar" prints to the
 * console synchronously, and every button ends by closing the activity.
 */
package com.norbelia.autoventa.ui.agenda;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.agenda.Liquidacion;
import com.norbelia.autoventa.persist.aplicacion.Aplicacion;
import com.norbelia.autoventa.print.agenda.LiquidacionDocument;
import com.norbelia.autoventa.ui.EntityTabbedPanel;
import com.norbelia.autoventa.util.print.PrinterManager;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.List;

public class LiquidacionTabbedPanel extends EntityTabbedPanel {
	/**
	 * Created by updateProgress on the first message; later messages reuse it.
	 */
	private ProgressDialog pd;

	/**
	 * Section labels for the print dialog; label i pairs with selected[i] and with the flag
	 * LiquidacionDocument receives at that index.
	 */
	protected CharSequence[] items = { "Resumen", "Facturación / Cobros",
			"Resumen Artículos" };

	/**
	 * All sections start checked. The dialog listener writes each toggle into this array in place,
	 * and the print task holds the same array, so choices made before pressing Si reach the
	 * document.
	 */
	protected boolean[] selected = { true, true, true };

	@Override
	public void onStart() {
		super.onStart();

		TextView txtHeader = (TextView) this.findViewById(R.id.tabbedTitle);

		// setHeight is in pixels; the header is made taller because getTabbedTitle builds three
		// lines.
		txtHeader.setHeight(100);

	}

	@Override
	protected void configureTabs(TabHost tabHost) {
		addTab(tabHost, "liquidacion", createIntent(LiquidacionPanel.class));
		addTab(tabHost, "factura", createDetailIntent(FacturaTablePanel.class));
		addTab(tabHost, "cobro", createDetailIntent(CobroTablePanel.class));
	}

	/**
	 * Every detail intent built through this two-argument override carries readOnly=true.
	 */
	@Override
	protected Intent createDetailIntent(Class<?> clazz, String filter) {
		Intent intent = super.createDetailIntent(clazz, filter);

		intent.putExtra("readOnly", Boolean.TRUE);

		return intent;
	}

	@Override
	public void store() throws PersistenceException {
		
		// The loop leaves fecha equal to the fecha of the last factura in list order, and with no
		// facturas the existing fecha is kept; it runs before super.store so the value is already
		// set when the base store runs.
		Liquidacion liquidacion = (Liquidacion) this.getSelectedEntity();

		for (Factura factura : (List<Factura>) (List) liquidacion.getFacturas()) {
			
			liquidacion.setFecha(factura.getFecha());
		}
		
		super.store();
	}

	@Override
	protected String getTabbedTitle() {
		Liquidacion liquidacion = (Liquidacion) getSelectedEntity();
		// Three lines: serie/numero and date, then the invoiced and collected totals, then
		// kilograms, with all three totals using one number pattern.
		return "Liquidación : " + liquidacion.getSerie() + "/"
				+ liquidacion.getNumero() + " Fecha : "
				+ StringFormater.format(liquidacion.getFecha(), "dd/MM/yy")
				+ "\n Facturación "
				+ StringFormater.format(liquidacion.getTotalFacturacion(),
						"##,###,###.##") + " Cobrado "
				+ StringFormater.format(liquidacion.getTotalCobrado(),
						"##,###,###.##") + "\n Kgs. "
				+ StringFormater.format(liquidacion.getTotalKgs(), "##,###,###.##");
	}

	@Override
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("liquidacion");
	}

	@Override
	protected void postStore() {
		this.confirmarImpresionLiquidacion().show();
	}
	
	private AlertDialog.Builder confirmarImpresionLiquidacion()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.create();
		// The dialog cannot be dismissed by back or an outside touch, so one of the three buttons
		// must be chosen, and each ends by finishing the activity (Si does so in the task's
		// onPostExecute).
		alertDialog.setCancelable(false);

		alertDialog.setTitle("Atención : Imprimir liquidación");
		alertDialog.setMultiChoiceItems(this.items, this.selected,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						LiquidacionTabbedPanel.this.selected[which] = isChecked;
					}
				});

		alertDialog.setPositiveButton("Si",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The task gets the entity and aplicacion read at click time, the live
						// selected array, and this activity for its progress and completion
						// callbacks.
						PrinterBluetoothTask task = new PrinterBluetoothTask(
								(Liquidacion)LiquidacionTabbedPanel.this.getSelectedEntity(), 
								LiquidacionTabbedPanel.this.getAplicacion(),
								LiquidacionTabbedPanel.this.selected,
								LiquidacionTabbedPanel.this);

						task.execute();
					}
				});

		alertDialog.setNeutralButton("Previsualizar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Preview runs on the UI thread, shows the printer manager's result string
						// in a toast, then closes the activity.
						String rc = imprimirLiquidacion(true);
						Toast.makeText(LiquidacionTabbedPanel.this, rc,
								Toast.LENGTH_SHORT).show();
						LiquidacionTabbedPanel.this.finish();
					}
				});

		alertDialog.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LiquidacionTabbedPanel.this.finish();
					}
				});

		return alertDialog;
	}
	
	/**
	 * Prepares the document with the current flags, then chooses the target: preview forces
	 * printer "console" with type "N/C"; a configured type "PDF" becomes printer "PDF" with type
	 * "N/C"; any other type uses the configured printer and type. The type selects the text
	 * rendering and the printer name the destination.
	 */
	private String imprimirLiquidacion(boolean preview) {
		LiquidacionDocument document = new LiquidacionDocument(
				(Liquidacion) getSelectedEntity(), selected);
		document.prepare();

		Aplicacion aplicacion = this.getAplicacion();
		String TipoImpresora = aplicacion.getTipoImpresora();
		String Impresora = aplicacion.getImpresora();

		if (preview) {
			Impresora = "console";
			TipoImpresora = "N/C";
		} else if (TipoImpresora.equals("PDF")) {
			Impresora = "PDF";
			TipoImpresora = "N/C";
		}

		PrinterManager printerManager = new PrinterManager(this, this.getAplicacion());

		return printerManager.imprimir(document.toString(TipoImpresora),
				Impresora);
	}

	private Aplicacion getAplicacion()
	{
		// Uses the first aplicacion row from an unfiltered query, so at least one row must exist.
		return (Aplicacion)this.getWorkspace().getEntities("aplicacion", null, null).get(0);
	}
	
	/**
	 * The first call shows an indeterminate, non-cancelable dialog titled "Imprimiendo"; later
	 * calls only replace its message.
	 */
	public void updateProgress(String message) {
		if (pd == null) {
			pd = ProgressDialog.show(this, "Imprimiendo", message, true, false);
		} else {
			pd.setMessage(message);
		}
	}

	public void dismiss() {
		// Does nothing if no progress was ever shown; pd is not reset after dismissing.
		if (pd != null) {
			pd.dismiss();
		}

	}
	
	public static class PrinterBluetoothTask extends AsyncTask<Object, Object, Object>
	{
		private Liquidacion 	liquidacion;
		private Aplicacion 		aplicacion;
		private LiquidacionTabbedPanel  	activity;
		protected boolean[]     selected;

		public PrinterBluetoothTask(Liquidacion liquidacion, Aplicacion aplicacion, boolean[] selected, LiquidacionTabbedPanel activity) {
			this.activity = activity;
			this.aplicacion = aplicacion;
			this.liquidacion = liquidacion;
			this.selected = selected;
		}

		/**
		 * Runs on the UI thread before doInBackground; the published message goes to
		 * onProgressUpdate, which opens the progress dialog.
		 */
		protected void onPreExecute() {
			publishProgress("Imprimiendo ... ");
		}

		/**
		 * Uses the same target rule as imprimirLiquidacion without the preview branch, and returns
		 * the result message to onPostExecute. PrinterManager receives the application context
		 * here.
		 */
		protected Object doInBackground(Object... params) {
			LiquidacionDocument document = new LiquidacionDocument(
					this.liquidacion, selected);
			document.prepare();

			String TipoImpresora = aplicacion.getTipoImpresora();
			String Impresora = aplicacion.getImpresora();

			if (TipoImpresora.equals("PDF")) {
				TipoImpresora = "N/C";
				Impresora = "PDF";
			}
			
			PrinterManager printerManager = new PrinterManager(this.activity.getApplicationContext(), this.activity.getAplicacion());
						
			return printerManager.imprimir(document.toString(TipoImpresora),
					Impresora);
		}

		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);

			// Only the first published value is shown.
			if (values != null && values.length > 0) {
				activity.updateProgress(values[0].toString());
			}
		}

		void detach() {
			activity = null;
		}

		protected void onPostExecute(Object result) {

			// Shows the printer result in a toast, which outlasts the dialog and the activity; a
			// progress update posted here would run only after both are closed.
			Toast.makeText(this.activity, result.toString(), Toast.LENGTH_SHORT).show();

			this.activity.dismiss();
			this.activity.finish();
		}

	}

}
