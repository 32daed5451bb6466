/*
 * Robolectric tests of invoices and payments started from a client's Facturas tab. start() commits
 * a client C1 and an article CAF priced 12.5; the worked totals below show CAF with 10% IVA and
 * 1.4% recargo, and the false keeps it free of lotes, unlike LEC built with true. Each test chains
 * screens by building every activity from the intent its parent recorded (Datos.ficha,
 * Datos.pestana, Datos.nuevo), edits fields found by tag, and presses Enviar. The checks then read
 * the entities back from the same workspace the activities write to, so a line or payment counts
 * only once the invoice's own Enviar has committed it.
 */
package com.norbelia.autoventa.ui.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norbelia.autoventa.Datos;
import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.Workspace;
import com.norbelia.autoventa.persist.agenda.Cobro;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.agenda.LineaFactura;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.UltimaVenta;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.persist.stock.Lote;
import com.norbelia.autoventa.ui.guia.ClienteTabbedPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Facturas and cobros from the client's facturas tab: a new invoice with its lines, number, totals
 * and print prompt; the template of recent sales; a payment and the debt it lowers; the lote check
 * and the IVA and recargo totals.
 */
@RunWith(RobolectricTestRunner.class)
public class FacturasTest {

	/**
	 * Workspace shared by the test and the activities it starts; opened in start() and released in
	 * close().
	 */
	private Workspace ws;
	/**
	 * Client C1 committed in start(), whose ficha leads to every Facturas tab.
	 */
	private Cliente cliente;

	@Before
	public void start() throws Exception {
		ws = Datos.abrirWorkspace();
		ws.beginTransaction();
		cliente = Datos.cliente(ws, "C1", "Bar Centro");
		Datos.articulo(ws, "CAF", "Café", 12.5, 10.0, 1.4, false);
		ws.commit();
	}

	@After
	public void close() {
		ws.close();
	}

	/**
	 * setup() runs create, start and resume, so the returned activity is on screen and its views
	 * can be pressed.
	 */
	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Looks up a field by its tag, the field's name such as "articulo", inside the panel's field
	 * layout only.
	 */
	private static View field(Activity panel, String tag) {
		return panel.findViewById(R.id.layoutEntityFields).findViewWithTag(tag);
	}

	/**
	 * Builds the row with a null convertView straight from the adapter, so a row is read even if
	 * the ListView has not laid it out; the asserts search the texts with contains.
	 */
	private static String fila(Activity lista, int posicion) {
		ListView lv = (ListView) lista.findViewById(R.id.listview);
		return Datos.textos(lv.getAdapter().getView(posicion, null, lv));
	}

	@Test
	public void aNewInvoiceFromTheClientIsNumberedStoredAndOffersToPrint() throws Exception {
		// Recargo is saved on the client before the ficha opens, so the new invoice adds the 1.4%
		// recargo of CAF.
		cliente.setRecargo(Boolean.TRUE);
		Datos.guardar(ws, "cliente", cliente);
		ClienteTabbedPanel ficha = Datos.ficha(cliente);
		FacturaTabbedPanel factura = Datos.nuevo(start(FacturaTablePanel.class, Datos.pestana(ficha, "factura")),
				FacturaTabbedPanel.class);

		LineaFacturaTablePanel lineas = start(LineaFacturaTablePanel.class, Datos.pestana(factura, "lineafactura"));
		LineaFacturaPanel linea = Datos.nuevo(lineas, LineaFacturaPanel.class);
		((AutoCompleteTextView) field(linea, "articulo")).setText("CAF");
		((EditText) field(linea, "cantidad")).setText("2");
		((EditText) field(linea, "descuento")).setText("10");
		// Enviar on the line closes it, and the line's row shows 22,5, the net after the 10%
		// discount and before taxes.
		Datos.pulsar(linea.findViewById(R.id.buttonEnviar));
		assertTrue(linea.isFinishing());
		String fila = fila(lineas, 0);
		assertTrue(fila, fila.contains("CAF Café") && fila.contains("= 22,5"));

		// Enviar on the invoice saves before asking to print: the dialog is up while the
		// transaction is already closed.
		Datos.pulsar(factura.findViewById(R.id.buttonEnviar));
		AlertDialog imprimir = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Atención : Imprimir factura", shadowOf(imprimir).getTitle().toString());

		assertFalse(ws.isTransactionActive());
		List<Entity> guardadas = ws.getEntities("factura", null, null);
		assertEquals(1, guardadas.size());
		Factura guardada = (Factura) ws.refreshEntity("factura", guardadas.get(0).getId());
		assertEquals("A", guardada.getSerie());
		assertEquals(Integer.valueOf(1), guardada.getNumero());
		// The number comes from the seller's counter, which the first invoice moves to 1.
		assertEquals(Integer.valueOf(1), ((Vendedor) ws.refreshEntity("vendedor", guardada.getVendedor().getId())).getNumeroFactura());
		LineaFactura guardadaLinea = (LineaFactura) guardada.getLineaFacturas().get(0);
		assertEquals(12.5, guardadaLinea.getPrecio(), 0);
		assertEquals(1.4, guardadaLinea.getRecargoEquivalencia(), 0);
		// 2 x 12.50 = 25.00, less 10% = 22.50, plus 10% IVA 2.25 and 1.4% recargo 0.32
		assertEquals(25.07, guardada.getTotal(), 0);
		assertEquals(25.07, ((Cliente) ws.refreshEntity("cliente", cliente.getId())).getTotalDeuda(), 0);

		FacturaTablePanel despues = start(FacturaTablePanel.class, Datos.pestana(ficha, "factura"));
		fila = fila(despues, 0);
		// The list shows serie and number as "A/1" and amounts with a decimal comma; with no
		// payment the pending equals the total.
		assertTrue(fila, fila.contains("A/1") && fila.contains("Total Factura : 25,07") && fila.contains("Pendiente : 25,07"));

		// Si prints, and what the printer answers outlasts the closed screen.
		Datos.sinImpresora(ws);
		Datos.pulsar(imprimir.getButton(DialogInterface.BUTTON_POSITIVE));
		// The printer's answer comes back later, so the test waits until the screen finishes
		// before reading the toast.
		Datos.esperar(factura::isFinishing);
		assertTrue(factura.isFinishing());
		assertEquals("No hay impresora asignada", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewInvoiceOpensWithoutAClient() throws Exception {
		// An "entity" of -1 with no client in the intent leaves both cliente and vendedor empty.
		FacturaPanel sola = start(FacturaPanel.class, new Intent().putExtra("entity", -1));
		assertEquals("", ((EditText) field(sola, "cliente")).getText().toString());
		assertEquals("", ((EditText) field(sola, "vendedor")).getText().toString());
		FacturaTabbedPanel tabs = start(FacturaTabbedPanel.class, new Intent().putExtra("entity", -1));
		String titulo = ((TextView) tabs.findViewById(R.id.tabbedTitle)).getText().toString();
		// With no serie and no number yet the title reads "Factura : /0".
		assertTrue(titulo, titulo.startsWith("Factura : /0"));
	}

	@Test
	public void aNewInvoiceSavedWithItsFacturaTabOpenKeepsItsTimeAndCountsInTheDebt() throws Exception {
		// The seller's last date is ahead of the clock, so the new invoice takes it, with its time.
		Vendedor vendedor = (Vendedor) ws.findEntity("vendedor", null);
		vendedor.setUltimaFecha(new SimpleDateFormat("dd/MM/yyyy HH:mm").parse("17/05/2030 17:45"));
		Datos.guardar(ws, "vendedor", vendedor);
		ClienteTabbedPanel ficha = Datos.ficha(cliente);
		FacturaTabbedPanel factura = Datos.nuevo(start(FacturaTablePanel.class, Datos.pestana(ficha, "factura")),
				FacturaTabbedPanel.class);
		// The header tab already shows the seller's date with its minutes before anything is
		// saved.
		FacturaPanel cabecera = Datos.abrirPestana(factura, "factura", FacturaPanel.class);
		assertEquals("17/05/2030 17:45", ((EditText) field(cabecera, "fecha")).getText().toString());
		LineaFacturaTablePanel lineas = start(LineaFacturaTablePanel.class, Datos.pestana(factura, "lineafactura"));
		LineaFacturaPanel linea = Datos.nuevo(lineas, LineaFacturaPanel.class);
		((AutoCompleteTextView) field(linea, "articulo")).setText("CAF");
		((EditText) field(linea, "cantidad")).setText("2");
		Datos.pulsar(linea.findViewById(R.id.buttonEnviar));
		Datos.pulsar(factura.findViewById(R.id.buttonEnviar));

		Factura guardada = (Factura) ws.findEntity("factura", new String[] { "A", "1" });
		// The stored fecha keeps the hour and minutes, not just the day.
		assertEquals("17/05/2030 17:45", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(guardada.getFecha()));
		// 2 x 12.50 = 25.00 + 10% IVA 2.50
		assertEquals(27.5, ((Cliente) ws.refreshEntity("cliente", cliente.getId())).getTotalDeuda(), 0);
	}

	@Test
	public void aPaymentLowersTheInvoicesPendingAndTheClientsDebt() throws Exception {
		ws.beginTransaction();
		// The invoice and its line are made directly in the workspace, and the debt is set by hand
		// to 27.5, the 25.00 plus 10% IVA of two CAF at 12.5.
		Factura existente = Datos.factura(ws, cliente, 1, new Date(), Datos.liquidacionAbierta(ws));
		Datos.lineaFactura(ws, existente, (Articulo) ws.findEntity("articulo", new String[] { "CAF" }), 2, 12.5, 10);
		cliente.setTotalDeuda(27.5);
		ws.store("cliente", cliente);
		ws.commit();

		ClienteTabbedPanel ficha = Datos.ficha(cliente);
		FacturaTablePanel facturas = start(FacturaTablePanel.class, Datos.pestana(ficha, "factura"));
		ListView filas = (ListView) facturas.findViewById(R.id.listview);
		// A long press on row 0 opens the existing invoice for a result, the way a user edits it.
		filas.getOnItemLongClickListener().onItemLongClick(filas, null, 0, 0);
		FacturaTabbedPanel factura = start(FacturaTabbedPanel.class,
				shadowOf(facturas).getNextStartedActivityForResult().intent);

		CobroTablePanel cobros = start(CobroTablePanel.class, Datos.pestana(factura, "cobro"));
		CobroPanel cobro = Datos.nuevo(cobros, CobroPanel.class);
		// A new payment starts with the whole pending amount, 27.5.
		assertEquals("27.5", ((EditText) field(cobro, "importe")).getText().toString());
		// The date is typed on the keyboard for dates.
		EditorInfo teclado = new EditorInfo();
		field(cobro, "fecha").onCreateInputConnection(teclado);
		assertEquals(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, teclado.inputType);
		((EditText) field(cobro, "importe")).setText("10");
		Spinner formaPago = (Spinner) field(cobro, "formapago");
		assertEquals("Efectivo", formaPago.getItemAtPosition(0));
		assertEquals("Talón", formaPago.getItemAtPosition(1));
		// Position 1 is Talón, stored with the forma de pago code "TV".
		formaPago.setSelection(1);
		Datos.pulsar(cobro.findViewById(R.id.buttonEnviar));
		assertTrue(cobro.isFinishing());
		// The payment is committed only with the invoice's Enviar, which again ends in the print
		// prompt.
		Datos.pulsar(factura.findViewById(R.id.buttonEnviar));
		assertEquals("Atención : Imprimir factura", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		assertFalse(ws.isTransactionActive());
		List<Entity> guardados = ws.getEntities("cobro", null, null);
		assertEquals(1, guardados.size());
		Cobro guardado = (Cobro) ws.refreshEntity("cobro", guardados.get(0).getId());
		assertEquals(10.0, guardado.getImporte(), 0);
		assertEquals("TV", guardado.getFormaPago().getCodigo());
		// 27.5 less the 10 paid leaves 17.5 pending on the invoice and the same 17.5 of client
		// debt.
		assertEquals(17.5, ((Factura) ws.refreshEntity("factura", existente.getId())).getTotalPendiente(), 0);
		assertEquals(17.5, ((Cliente) ws.refreshEntity("cliente", cliente.getId())).getTotalDeuda(), 0);
		String fila = fila(start(CobroTablePanel.class, Datos.pestana(factura, "cobro")), 0);
		assertTrue(fila, fila.contains("Talón 10,00"));
		fila = fila(start(FacturaTablePanel.class, Datos.pestana(ficha, "factura")), 0);
		assertTrue(fila, fila.contains("Pendiente : 17,5"));
	}

	/** Types into a template row's field and leaves it, which is when the row saves it. */
	private static void escribir(View fila, int campo, String texto) {
		EditText edit = (EditText) fila.findViewById(campo);
		edit.setText(texto);
		// The listener is called directly with false, which stands for the focus leaving the
		// field.
		edit.getOnFocusChangeListener().onFocusChange(edit, false);
	}

	@Test
	public void theTemplateWantsALoteForLotArticlesAndBecomesTheInvoicesLines() throws Exception {
		ws.beginTransaction();
		// LEC is a lot article with one lote L1; the two recent sales give the template one row
		// per article, CAF at 12.0 and LEC at 0.9.
		Articulo leche = Datos.articulo(ws, "LEC", "Leche", 1.0, 4.0, 0.5, true);
		Lote lote = (Lote) ws.newEntity("lote");
		lote.setLote("L1");
		lote.setOrden(1);
		lote.setArticulo(leche);
		ws.store("lote", lote);
		for (String codigo : new String[] { "CAF", "LEC" }) {
			UltimaVenta venta = (UltimaVenta) ws.newEntity("ultimaventa");
			venta.setCliente(cliente);
			venta.setArticulo((Articulo) ws.findEntity("articulo", new String[] { codigo }));
			venta.setPrecio(codigo.equals("CAF") ? 12.0 : 0.9);
			ws.store("ultimaventa", venta);
		}
		ws.commit();

		ClienteTabbedPanel ficha = Datos.ficha(cliente);
		FacturaTablePanel facturas = start(FacturaTablePanel.class, Datos.pestana(ficha, "factura"));
		Datos.pulsar(facturas.findViewById(R.id.btnAddMultiple));
		ShadowActivity.IntentForResult pedida = shadowOf(facturas).getNextStartedActivityForResult();
		PlantillaTablePanel plantilla = start(PlantillaTablePanel.class, pedida.intent);
		ListView filas = (ListView) plantilla.findViewById(R.id.listview);
		View cafe = filas.getChildAt(0);
		View lecheFila = filas.getChildAt(1);
		assertTrue(Datos.textos(cafe).startsWith("CAF Café"));
		// CAF has no lotes, so its lote cell is disabled.
		assertFalse(cafe.findViewById(R.id.grid_lote).isEnabled());
		escribir(cafe, R.id.grid_cantidad, "2");
		escribir(lecheFila, R.id.grid_cantidad, "3");

		Datos.pulsar(plantilla.findViewById(R.id.buttonEnviar));
		// LEC has a cantidad but no lote, so Enviar is refused with a toast and the template stays
		// open.
		assertEquals("Falta introducir lote", ShadowToast.getTextOfLatestToast());
		assertFalse(plantilla.isFinishing());
		escribir(lecheFila, R.id.grid_lote, "L1");
		Datos.pulsar(plantilla.findViewById(R.id.buttonEnviar));
		assertTrue(plantilla.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(plantilla).getResultCode());

		// The template's result is handed back to the Facturas list by hand; the list then starts
		// the tabbed invoice holding the template's lines.
		shadowOf(facturas).receiveResult(pedida.intent, Activity.RESULT_OK, null);
		FacturaTabbedPanel factura = start(FacturaTabbedPanel.class,
				shadowOf(facturas).getNextStartedActivityForResult().intent);
		LineaFacturaTablePanel lineas = start(LineaFacturaTablePanel.class, Datos.pestana(factura, "lineafactura"));
		assertEquals(2, ((ListView) lineas.findViewById(R.id.listview)).getAdapter().getCount());
		Datos.pulsar(factura.findViewById(R.id.buttonEnviar));

		Factura guardada = (Factura) ws.refreshEntity("factura", ws.getEntities("factura", null, null).get(0).getId());
		List<Entity> guardadas = guardada.getLineaFacturas();
		assertEquals(2, guardadas.size());
		for (Entity entity : guardadas) {
			LineaFactura linea = (LineaFactura) entity;
			if (linea.getArticulo().getCodigo().equals("LEC")) {
				assertEquals("L1", linea.getLote());
				assertEquals(3.0, linea.getCantidad(), 0);
			} else {
				// The line takes the recent sale's price, 12.0, not the article's 12.5.
				assertEquals(12.0, linea.getPrecio(), 0);
			}
		}
		// 2 x 12.00 + 10% IVA = 26.40; 3 x 0.90 + 4% IVA = 2.70 + 0.11 = 2.81
		assertEquals(29.21, guardada.getTotal(), 0);
		// The template rows are gone once they have become the invoice's lines.
		assertTrue(ws.getEntities("plantilla", null, null).isEmpty());
	}

	@Test
	public void aLineOfALotArticleNeedsOneOfItsLotes() throws Exception {
		ws.beginTransaction();
		Articulo leche = Datos.articulo(ws, "LEC", "Leche", 1.0, 4.0, 0.5, true);
		for (String codigo : new String[] { "L1", "L2" }) {
			Lote lote = (Lote) ws.newEntity("lote");
			lote.setLote(codigo);
			lote.setOrden(codigo.equals("L1") ? 1 : 2);
			lote.setArticulo(leche);
			ws.store("lote", lote);
		}
		ws.commit();
		ClienteTabbedPanel ficha = Datos.ficha(cliente);
		FacturaTabbedPanel factura = Datos.nuevo(start(FacturaTablePanel.class, Datos.pestana(ficha, "factura")),
				FacturaTabbedPanel.class);
		LineaFacturaTablePanel lineas = start(LineaFacturaTablePanel.class, Datos.pestana(factura, "lineafactura"));
		LineaFacturaPanel linea = Datos.nuevo(lineas, LineaFacturaPanel.class);
		AutoCompleteTextView articulo = (AutoCompleteTextView) field(linea, "articulo");
		articulo.setText("LEC");
		// Leaving the article field with LEC in it is what enables the lote field.
		articulo.getOnFocusChangeListener().onFocusChange(articulo, false);
		EditText loteCampo = (EditText) field(linea, "lote");
		assertTrue(loteCampo.isEnabled());

		Datos.pulsar(linea.findViewById(R.id.buttonEnviar));
		assertEquals("Debe introducir lote", ShadowToast.getTextOfLatestToast());
		loteCampo.setText("L9");
		Datos.pulsar(linea.findViewById(R.id.buttonEnviar));
		assertEquals("Lote erróneo", ShadowToast.getTextOfLatestToast());
		assertFalse(linea.isFinishing());
		assertTrue(ws.getEntities("lineafactura", null, null).isEmpty());

		// A long press lists the article's lotes in layoutDiv; position 1 is L2, the lote with
		// orden 2.
		loteCampo.performLongClick();
		ListView lotes = (ListView) ((ViewGroup) linea.findViewById(R.id.layoutDiv)).getChildAt(0);
		lotes.performItemClick(lotes.getAdapter().getView(1, null, lotes), 1, 1);
		assertEquals("L2", loteCampo.getText().toString());
		Datos.pulsar(linea.findViewById(R.id.buttonEnviar));
		assertTrue(linea.isFinishing());
		assertEquals("L2", ((LineaFactura) ws.getEntities("lineafactura", null, null).get(0)).getLote());
	}

	@Test
	public void theLotesOfferedAreThoseOfTheArticleNowOnTheLine() throws Exception {
		ws.beginTransaction();
		Datos.conLotes(ws, "LEC", "L1", "L2");
		Datos.conLotes(ws, "YOG", "Y1");
		ws.commit();
		FacturaTabbedPanel factura = Datos.nuevo(start(FacturaTablePanel.class, Datos.pestana(Datos.ficha(cliente), "factura")),
				FacturaTabbedPanel.class);
		LineaFacturaPanel linea = Datos.nuevo(start(LineaFacturaTablePanel.class, Datos.pestana(factura, "lineafactura")),
				LineaFacturaPanel.class);
		// The line is set to LEC and then to YOG; the string is the lote list Datos.elegirLote is
		// told to expect, so only Y1 is offered once YOG is on the line.
		Datos.elegirLote(linea, "LEC", "L1 L2 ", 1);
		assertEquals("Y1", Datos.elegirLote(linea, "YOG", "Y1 ", 0).getText().toString());
		Datos.pulsar(linea.findViewById(R.id.buttonEnviar));
		assertEquals("Y1", ((LineaFactura) ws.getEntities("lineafactura", null, null).get(0)).getLote());
	}

	@Test
	public void theTemplateTakesTheCantidadStillBeingTypedAndLeavesOutAnEmptiedOne() throws Exception {
		ws.beginTransaction();
		Datos.articulo(ws, "TE", "Té", 2.0);
		for (String codigo : new String[] { "CAF", "TE" }) {
			UltimaVenta venta = (UltimaVenta) ws.newEntity("ultimaventa");
			venta.setCliente(cliente);
			venta.setArticulo((Articulo) ws.findEntity("articulo", new String[] { codigo }));
			ws.store("ultimaventa", venta);
		}
		ws.commit();
		FacturaTablePanel facturas = start(FacturaTablePanel.class, Datos.pestana(Datos.ficha(cliente), "factura"));
		Datos.pulsar(facturas.findViewById(R.id.btnAddMultiple));
		ShadowActivity.IntentForResult pedida = shadowOf(facturas).getNextStartedActivityForResult();
		PlantillaTablePanel plantilla = start(PlantillaTablePanel.class, pedida.intent);
		ListView filas = (ListView) plantilla.findViewById(R.id.listview);
		escribir(filas.getChildAt(0), R.id.grid_cantidad, "2");
		escribir(filas.getChildAt(0), R.id.grid_cantidad, "");
		EditText te = (EditText) filas.getChildAt(1).findViewById(R.id.grid_cantidad);
		// The TE field must really hold focus, so Enviar has to read the value typed but not yet
		// saved.
		assertTrue(te.requestFocus());
		te.setText("3");
		Datos.pulsar(plantilla.findViewById(R.id.buttonEnviar));
		assertTrue(plantilla.isFinishing());

		shadowOf(facturas).receiveResult(pedida.intent, Activity.RESULT_OK, null);
		Datos.pulsar(start(FacturaTabbedPanel.class, shadowOf(facturas).getNextStartedActivityForResult().intent)
				.findViewById(R.id.buttonEnviar));
		List<Entity> lineas = ws.getEntities("lineafactura", null, null);
		assertEquals(1, lineas.size());
		LineaFactura linea = (LineaFactura) lineas.get(0);
		assertEquals("TE", linea.getArticulo().getCodigo());
		assertEquals(3.0, linea.getCantidad(), 0);
	}

	@Test
	public void totalsGroupTheLinesByIvaAndAddRecargoOnlyForAClientWithRecargo() throws Exception {
		ws.beginTransaction();
		Articulo leche = Datos.articulo(ws, "LEC", "Leche", 0.95, 4.0, 0.5, false);
		cliente.setRecargo(Boolean.TRUE);
		ws.store("cliente", cliente);
		Factura factura = (Factura) ws.newEntity("factura");
		factura.setCliente(cliente);
		Articulo cafe = (Articulo) ws.findEntity("articulo", new String[] { "CAF" });
		// Each row is article, cantidad and descuento; price, IVA and recargo are copied from the
		// article, as a line panel does.
		Object[][] lineas = { { cafe, 2d, 10d }, { leche, 3d, 0d }, { cafe, 1d, 0d } };
		for (Object[] datos : lineas) {
			Articulo articulo = (Articulo) datos[0];
			LineaFactura linea = (LineaFactura) ws.newEntity("lineafactura");
			linea.setFactura(factura);
			linea.setArticulo(articulo);
			linea.setCantidad((Double) datos[1]);
			linea.setPrecio(articulo.getPrecio());
			linea.setDescuento((Double) datos[2]);
			linea.setIva(articulo.getIva());
			linea.setRecargoEquivalencia(articulo.getRecargoEquivalencia());
			ws.store("lineafactura", linea);
		}
		ws.commit();

		// 10%: 2 x 12.50 - 10% = 22.50 and 12.50, base 35.00, IVA 3.50, recargo 1.4% 0.49
		// 4%: 3 x 0.95 = 2.85, IVA 0.11, recargo 0.5% 0.01
		assertEquals(37.85, factura.getBaseImponible(), 0);
		// 3.50 + 0.49 + 0.11 + 0.01 = 4.11.
		assertEquals(4.11, factura.getTotalImpuestos(), 0);
		assertEquals(41.96, factura.getTotal(), 0);
		// One base per IVA rate: the two CAF lines share the 10% base, so there are two.
		assertEquals(2, factura.getBases().size());

		cliente.setRecargo(Boolean.FALSE);
		// recalculate works the totals out again from the lines, now without recargo.
		factura.recalculate();
		// Without recargo the taxes drop by 0.49 and 0.01, from 4.11 to 3.61, and the total is
		// 37.85 + 3.61 = 41.46.
		assertEquals(3.61, factura.getTotalImpuestos(), 0);
		assertEquals(41.46, factura.getTotal(), 0);
		// With no payments the pending equals the total.
		assertEquals(41.46, factura.getTotalPendiente(), 0);
	}
}
