/*
 * Drives the settlement screens under Robolectric against a workspace that holds the open
 * settlement A/1, with one invoice for the article CAF and two payments of 20,00 and 13,00. It
 * also holds a closed settlement B/1 whose invoice and 7,00 payment must stay out of every total
 * and list. The tests open LiquidacionTabbedPanel and build its tab activities from the intents
 * Datos.pestana yields. They then read the rows those tabs' adapters make and check what the
 * workspace holds after saving. Each test gets a fresh workspace in start and gives it up in
 * close.
 */
package com.norbelia.autoventa.ui.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelia.autoventa.Datos;
import com.norbelia.autoventa.Main;
import com.norbelia.autoventa.R;
import com.norbelia.autoventa.Start;
import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.Workspace;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.agenda.Liquidacion;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.persist.misc.FormaPago;
import com.norbelia.autoventa.persist.stock.Articulo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The open settlement from Main's btnLiquidacion: its totals, its facturas and cobros tabs, and
 * the bank deposit it takes.
 */
@RunWith(RobolectricTestRunner.class)
public class LiquidacionTest {
	private Workspace ws;
	private Liquidacion abierta;
	private Factura factura;

	@Before
	public void start() throws Exception {
		ws = Datos.abrirWorkspace();
		abierta = Datos.liquidacionAbierta(ws);
		// The fixture rows are written inside one transaction and committed at the end of start,
		// before any screen reads them.
		ws.beginTransaction();
		Cliente cliente = Datos.cliente(ws, "C1", "Bar Centro");
		Articulo cafe = (Articulo) ws.newEntity("articulo");
		cafe.setCodigo("CAF");
		// A peso of 1.0 is what lets the title's Kgs. 3,00 equal the 3.0 of the invoice line.
		cafe.setPeso(1.0);
		ws.store("articulo", cafe);
		factura = Datos.factura(ws, cliente, 1, new Date(), abierta);
		Datos.lineaFactura(ws, factura, cafe, 3.0, 10.0, 10.0);
		cobro(factura, abierta, "EV", 20.0);
		// These payments, 20,00 and 13,00, add up to the Cobrado 33,00 in the title and fill the
		// Efectivo and Tarjeta totals; the 20,00 of cash is also what the deposit limit test
		// builds on.
		cobro(factura, abierta, "TPV", 13.0);
		// An invoice and a payment of another settlement, which this one must leave out.
		Liquidacion otra = (Liquidacion) ws.newEntity("liquidacion");
		// Serie B and the closed flag set this settlement apart from A/1 in both series and state.
		otra.setSerie("B");
		otra.setNumero(1);
		otra.setCerrada(Boolean.TRUE);
		ws.store("liquidacion", otra);
		// This invoice is number 2, which the facturas tab must not list as A/2, and its 7,00 must
		// not appear among the cobros.
		cobro(Datos.factura(ws, cliente, 2, new Date(), otra), otra, "EV", 7.0);
		ws.commit();
	}

	@After
	public void close() {
		ws.close();
	}

	/**
	 * Looks up the forma de pago by its code, EV or TPV here, which the lists show as Efectivo and
	 * Tarjeta, and records the payment dated now against the given invoice and settlement.
	 */
	private void cobro(Factura factura, Liquidacion liquidacion, String formaPago, double importe) throws PersistenceException {
		Datos.cobro(ws, factura, new Date(), importe,
				(FormaPago) ws.findEntity("formapago", new String[] { formaPago }), liquidacion);
	}

	/**
	 * Joins the texts of every row the adapter builds, one line per row, so assertions can search
	 * the whole list; an empty adapter gives an empty string.
	 */
	private static String filas(Activity list) {
		ListView listView = (ListView) list.findViewById(R.id.listview);
		String filas = "";
		for (int i = 0; i < listView.getAdapter().getCount(); i++)
			filas += Datos.textos(listView.getAdapter().getView(i, null, listView)) + "\n";
		return filas;
	}

	@Test
	public void btnLiquidacionShowsTheOpenSettlementAndSavesTheBankDeposit() throws Exception {
		Main main = Start.startMain();
		Datos.pulsar(main.findViewById(R.id.btnLiquidacion));
		// Main's button only requests the activity; the test builds it from the intent Robolectric
		// recorded as the next one started.
		LiquidacionTabbedPanel liquidacion = Robolectric.buildActivity(LiquidacionTabbedPanel.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		String titulo = ((TextView) liquidacion.findViewById(R.id.tabbedTitle)).getText().toString();
		// Amounts use a decimal comma; Facturación and Cobrado both come to 33,00, the payments
		// being 20,00 plus 13,00.
		assertTrue(titulo, titulo.startsWith("Liquidación : A/1")
				&& titulo.contains("Facturación 33,00 Cobrado 33,00") && titulo.contains("Kgs. 3,00"));
		String facturas = filas(Robolectric.buildActivity(FacturaTablePanel.class, Datos.pestana(liquidacion, "factura")).setup().get());
		assertTrue(facturas, facturas.contains("A/1") && facturas.contains("33,00") && !facturas.contains("A/2"));
		String cobros = filas(Robolectric.buildActivity(CobroTablePanel.class, Datos.pestana(liquidacion, "cobro")).setup().get());
		assertTrue(cobros, cobros.contains("Efectivo 20,00") && cobros.contains("Tarjeta 13,00") && !cobros.contains("7,00"));

		LiquidacionPanel resumen = Robolectric.buildActivity(LiquidacionPanel.class, Datos.pestana(liquidacion, "liquidacion")).setup().get();
		View campos = resumen.findViewById(R.id.layoutEntityFields);
		// Fields are found by tag inside layoutEntityFields; no payment used a talón, so that
		// total stays 0,00.
		assertEquals("20,00", ((EditText) campos.findViewWithTag("totalEfectivo")).getText().toString());
		assertEquals("0,00", ((EditText) campos.findViewWithTag("totalTalon")).getText().toString());
		assertEquals("13,00", ((EditText) campos.findViewWithTag("totalTarjeta")).getText().toString());
		String porFormaPago = Datos.textos(campos);
		assertTrue(porFormaPago, porFormaPago.contains("Efectivo 20,00 Tarjeta 13,00"));

		((EditText) campos.findViewWithTag("ingresoBanco")).setText("15");
		// Saving stores the summary tab first, as the tabbed panel does with each of its tabs.
		resumen.saveEntity();
		resumen.store();
		// Enviar raises the print question; the negative answer still stores the settlement, as
		// the read back below checks.
		Datos.pulsar(liquidacion.findViewById(R.id.buttonEnviar));
		AlertDialog imprimir = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Atención : Imprimir liquidación", shadowOf(imprimir).getTitle().toString());
		Datos.pulsar(imprimir.getButton(DialogInterface.BUTTON_NEGATIVE));

		// Read again from the workspace rather than taken from abierta, so the stored value is
		// what gets checked.
		Liquidacion guardada = (Liquidacion) ws.refreshEntity("liquidacion", abierta.getId());
		assertEquals(15.0, guardada.getIngresoBanco(), 0);
		// Dates are compared by day only, so the settlement date matches the invoice's day
		// whatever the time of day.
		SimpleDateFormat dia = new SimpleDateFormat("yyyyMMdd");
		assertEquals(dia.format(factura.getFecha()), dia.format(guardada.getFecha()));
	}

	@Test
	public void siPrintsTheSettlementAndShowsThePrintersAnswer() throws Exception {
		// With no printer assigned, the positive answer to the print question ends in a toast
		// instead of output.
		Datos.sinImpresora(ws);
		LiquidacionTabbedPanel liquidacion = Robolectric.buildActivity(LiquidacionTabbedPanel.class,
				new Intent().putExtra("entity", abierta.getId())).setup().get();
		Datos.pulsar(liquidacion.findViewById(R.id.buttonEnviar));
		Datos.pulsar(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// The finish is waited for, not assumed, before the toast is read.
		Datos.esperar(liquidacion::isFinishing);
		assertTrue(liquidacion.isFinishing());
		assertEquals("No hay impresora asignada", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theBankDepositGoesUpToTheCashTakenPlusTheTill() throws Exception {
		Vendedor vendedor = (Vendedor) ws.findEntity("vendedor", null);
		// A till balance of 5,00 plus the 20,00 of cash taken gives a ceiling of 25,00: 25.01 is
		// one cent over and fails, and 25 passes.
		vendedor.setSaldoCaja(5.0);
		Datos.guardar(ws, "vendedor", vendedor);
		LiquidacionTabbedPanel liquidacion = Robolectric.buildActivity(LiquidacionTabbedPanel.class,
				new Intent().putExtra("entity", 0)).setup().get();
		LiquidacionPanel resumen = Robolectric.buildActivity(LiquidacionPanel.class, Datos.pestana(liquidacion, "liquidacion")).setup().get();
		EditText ingreso = (EditText) resumen.findViewById(R.id.layoutEntityFields).findViewWithTag("ingresoBanco");

		// Each case must make store throw PersistenceException with the given message; reaching
		// fail means the value was accepted.
		for (String[] caso : new String[][] { { "25.01", "Importe a ingresar superior al saldo." },
				{ "-1", "No puede realizar un ingreso en negativo." } }) {
			ingreso.setText(caso[0]);
			resumen.saveEntity();
			try {
				resumen.store();
				fail(caso[0]);
			} catch (PersistenceException e) {
				assertEquals(caso[1], e.getMessage());
			}
		}
		// Exactly the ceiling, 5,00 plus 20,00, is accepted and stored.
		ingreso.setText("25");
		resumen.saveEntity();
		resumen.store();
		assertEquals(25.0, ((Liquidacion) ws.getEntity("liquidacion", abierta.getId())).getIngresoBanco(), 0);
	}
}
