/*
 * Exercises the order (pedido) screens under Robolectric over a workspace holding the client C1
 * Bar Centro and the article CAF at 12,50 with 10% IVA and 1,4% recargo. Orders are made through
 * the client's pedido tab and its line tab, or stored directly by the pedido and linea helpers.
 * The tests then check stored rows, the seller's counters, list rows, invoices made from ticked
 * orders, and the totals per tax rate. Screens are built from intents given by Datos helpers or
 * recorded by the shadowed activities, and dialogs are answered through ShadowAlertDialog. Each
 * test opens its own workspace and closes it afterwards.
 */
package com.norbelia.autoventa.ui.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.norbelia.autoventa.Datos;
import com.norbelia.autoventa.Main;
import com.norbelia.autoventa.R;
import com.norbelia.autoventa.Start;
import com.norbelia.autoventa.persist.Workspace;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.agenda.LineaFactura;
import com.norbelia.autoventa.persist.agenda.LineaPedido;
import com.norbelia.autoventa.persist.agenda.Pedido;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.persist.stock.Articulo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Pedidos (albaranes): a client's new order with its lines, Main's list of all orders, orders
 * turned into one invoice, and the order totals.
 */
@RunWith(RobolectricTestRunner.class)
public class PedidosTest {
	private Workspace ws;
	private Cliente cliente;
	private Articulo cafe;

	@Before
	public void start() throws Exception {
		ws = Datos.abrirWorkspace();
		ws.beginTransaction();
		// Created with the flag true; totals here include recargo for this client until
		// setRecargo(FALSE) is called.
		cliente = Datos.cliente(ws, "C1", "Bar Centro", true);
		cafe = Datos.articulo(ws, "CAF", "Café", 12.5, 10.0, 1.4, false);
		ws.commit();
	}

	@After
	public void close() {
		ws.close();
	}

	/** A row of a list, as its adapter builds it for the screen. */
	private static View row(Activity list, int position) {
		ListView listView = (ListView) list.findViewById(R.id.listview);
		// getView gets no view to reuse, so each call builds a fresh row from the adapter.
		return listView.getAdapter().getView(position, null, listView);
	}

	/** Ticks the selection box at the left of a row. */
	private static void marcar(Activity list, int position) {
		((CheckBox) ((ViewGroup) row(list, position)).getChildAt(0)).setChecked(true);
	}

	/**
	 * Stores order A/numero for the fixture client with the workspace's seller and the open
	 * settlement; it leaves the seller's counter alone, so callers choose the numbers, and they
	 * wrap it in a transaction.
	 */
	private Pedido pedido(int numero) throws Exception {
		Pedido pedido = (Pedido) ws.newEntity("pedido");
		pedido.setSerie("A");
		pedido.setNumero(numero);
		pedido.setCliente(cliente);
		pedido.setVendedor((Vendedor) ws.findEntity("vendedor", null));
		pedido.setLiquidacion(Datos.liquidacionAbierta(ws));
		ws.store("pedido", pedido);
		return pedido;
	}

	/**
	 * IVA and recargo rates are copied from the article, so a line's taxes follow its article,
	 * while price and discount are taken as given rather than from the article.
	 */
	private LineaPedido linea(Pedido pedido, Articulo articulo, double cantidad, double precio, double descuento) throws Exception {
		LineaPedido linea = (LineaPedido) ws.newEntity("lineapedido");
		linea.setPedido(pedido);
		linea.setArticulo(articulo);
		linea.setCantidad(cantidad);
		linea.setPrecio(precio);
		linea.setDescuento(descuento);
		linea.setIva(articulo.getIva());
		linea.setRecargoEquivalencia(articulo.getRecargoEquivalencia());
		ws.store("lineapedido", linea);
		return linea;
	}

	@Test
	public void aClientsNewOrderTakesTheSellersNumberAndShowsInBothLists() throws Exception {
		Intent pedidos = Datos.pestana(Datos.ficha(cliente), "pedido");
		Activity lista = Robolectric.buildActivity(PedidoTablePanel.class, pedidos).setup().get();
		PedidoTabbedPanel pedido = Datos.nuevo(lista, PedidoTabbedPanel.class);

		Activity lineas = Robolectric.buildActivity(LineaPedidoTablePanel.class, Datos.pestana(pedido, "lineapedido")).setup().get();
		Activity linea = Datos.nuevo(lineas, LineaPedidoPanel.class);
		View campos = linea.findViewById(R.id.layoutEntityFields);
		View articulo = campos.findViewWithTag("articulo");
		((AutoCompleteTextView) articulo).setText("CAF");
		// Calling the focus listener with false stands in for the user leaving the field; the
		// saved line shows this resolves CAF to the article and fills its price of 12,50.
		articulo.getOnFocusChangeListener().onFocusChange(articulo, false);
		((EditText) campos.findViewWithTag("cantidad")).setText("2");
		((EditText) campos.findViewWithTag("descuento")).setText("10");
		Datos.pulsar(linea.findViewById(R.id.buttonEnviar));

		// Saving the order raises the print question for the albarán; answering no still stores
		// it.
		Datos.pulsar(pedido.findViewById(R.id.buttonEnviar));
		AlertDialog imprimir = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Atención : Imprimir albarán", shadowOf(imprimir).getTitle().toString());
		Datos.pulsar(imprimir.getButton(DialogInterface.BUTTON_NEGATIVE));

		// The seller's first order is A/1, and its numeroPedido becomes 1.
		Pedido guardado = (Pedido) ws.findEntity("pedido", new String[] { "A", "1" });
		assertEquals(cliente, guardado.getCliente());
		LineaPedido guardada = (LineaPedido) guardado.getLineaPedidos().get(0);
		assertEquals(12.5, guardada.getPrecio(), 0);
		assertEquals(10.0, guardada.getDescuento(), 0);
		// 2 x 12,50 - 10% = 22,50 + 10% IVA 2,25 + 1,4% recargo 0,32
		assertEquals(25.07, guardado.getTotal(), 0);
		assertEquals(1, ((Vendedor) ws.findEntity("vendedor", null)).getNumeroPedido().intValue());

		// A list rebuilt from the same client intent shows the new order with its total.
		String fila = Datos.textos(row(Robolectric.buildActivity(PedidoTablePanel.class, pedidos).setup().get(), 0));
		assertTrue(fila, fila.contains("A/1") && fila.contains("Total : 25,07"));

		Main main = Start.startMain();
		Datos.pulsar(main.findViewById(R.id.btnPedidos));
		// Main's button leads to the list of every order, whose rows also name the client.
		Activity todos = Robolectric.buildActivity(PedidoTablePanel.class, shadowOf(main).getNextStartedActivity()).setup().get();
		fila = Datos.textos(row(todos, 0));
		assertTrue(fila, fila.contains("A/1") && fila.contains("C1 Bar Centro") && fila.contains("Total : 25,07"));
		// An order is made only for a client: Main's list of all of them offers no Nuevo.
		assertEquals(View.GONE, todos.findViewById(R.id.btnNew).getVisibility());
	}

	@Test
	public void theLotesOfferedAreThoseOfTheArticleNowOnTheLine() throws Exception {
		ws.beginTransaction();
		// LEC gets lotes L1 and L2, YOG only Y1.
		Datos.conLotes(ws, "LEC", "L1", "L2");
		Datos.conLotes(ws, "YOG", "Y1");
		ws.commit();
		Activity lista = Robolectric.buildActivity(PedidoTablePanel.class, Datos.pestana(Datos.ficha(cliente), "pedido")).setup().get();
		PedidoTabbedPanel pedido = Datos.nuevo(lista, PedidoTabbedPanel.class);
		Activity linea = Datos.nuevo(Robolectric.buildActivity(LineaPedidoTablePanel.class, Datos.pestana(pedido, "lineapedido")).setup().get(),
				LineaPedidoPanel.class);
		// The third argument is the expected text of the offered lotes; after L2 is chosen for
		// LEC, switching to YOG must offer Y1 alone, and the saved line keeps Y1 rather than L2.
		Datos.elegirLote(linea, "LEC", "L1 L2 ", 1);
		assertEquals("Y1", Datos.elegirLote(linea, "YOG", "Y1 ", 0).getText().toString());
		Datos.pulsar(linea.findViewById(R.id.buttonEnviar));
		assertEquals("Y1", ((LineaPedido) ws.getEntities("lineapedido", null, null).get(0)).getLote());
	}

	@Test
	public void siPrintsTheOrderAndShowsThePrintersAnswer() throws Exception {
		ws.beginTransaction();
		Pedido pedido = pedido(1);
		linea(pedido, cafe, 2, 12.5, 0);
		ws.commit();
		Datos.sinImpresora(ws);
		Activity pedidoTabs = Robolectric.buildActivity(PedidoTabbedPanel.class,
				new Intent().putExtra("entity", pedido.getId()).putExtra("readOnly", true)).setup().get();
		pedidoTabs.onBackPressed();
		Datos.pulsar(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		Datos.esperar(pedidoTabs::isFinishing);
		assertTrue(pedidoTabs.isFinishing());
		assertEquals("No hay impresora asignada", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void selectedOrdersBecomeOneInvoiceWithTheirLines() throws Exception {
		ws.beginTransaction();
		Pedido conDescuento = pedido(1);
		// Order 1 holds 2 x 12,50 less 10%, order 2 holds 1 x 12,50 with no discount.
		linea(conDescuento, cafe, 2, 12.5, 10);
		Pedido sinDescuento = pedido(2);
		linea(sinDescuento, cafe, 1, 12.5, 0);
		ws.commit();
		Activity clienteTabs = Datos.ficha(cliente);
		Intent pedidos = Datos.pestana(clienteTabs, "pedido");
		Activity lista = Robolectric.buildActivity(PedidoTablePanel.class, pedidos).setup().get();
		marcar(lista, 0);
		marcar(lista, 1);
		// btnAddMultiple starts FacturaTabbedPanel for a result; the test builds it from that
		// recorded intent.
		Datos.pulsar(lista.findViewById(R.id.btnAddMultiple));

		Activity factura = Robolectric.buildActivity(FacturaTabbedPanel.class,
				shadowOf(lista).getNextStartedActivityForResult().intent).setup().get();
		Datos.pulsar(factura.findViewById(R.id.buttonEnviar));
		// Declining to print still stores the invoice.
		Datos.pulsar(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));

		Factura guardada = (Factura) ws.findEntity("factura", new String[] { "A", "1" });
		// Both ticked orders now point at the one stored invoice.
		assertEquals(guardada, ((Pedido) ws.refreshEntity("pedido", conDescuento.getId())).getFactura());
		assertEquals(guardada, ((Pedido) ws.refreshEntity("pedido", sinDescuento.getId())).getFactura());
		double descuentos = 0;
		// Each order line becomes one invoice line, and the discounts carry over: 10 from the
		// first order plus 0 from the second.
		for (LineaFactura linea : (List<LineaFactura>) (List) guardada.getLineaFacturas())
			descuentos += linea.getDescuento();
		assertEquals(2, guardada.getLineaFacturas().size());
		assertEquals(10.0, descuentos, 0);
		// 22,50 + 12,50 = 35,00 + 10% IVA 3,50 + 1,4% recargo 0,49
		assertEquals(38.99, guardada.getTotal(), 0);
		// The invoice takes the seller's next factura number, 1.
		assertEquals(1, ((Vendedor) ws.findEntity("vendedor", null)).getNumeroFactura().intValue());
		String fila = Datos.textos(row(Robolectric.buildActivity(FacturaTablePanel.class, Datos.pestana(clienteTabs, "factura")).setup().get(), 0));
		assertTrue(fila, fila.contains("A/1") && fila.contains("38,99"));

		// A second attempt with an already invoiced order starts nothing and only shows a toast.
		lista = Robolectric.buildActivity(PedidoTablePanel.class, pedidos).setup().get();
		marcar(lista, 0);
		Datos.pulsar(lista.findViewById(R.id.btnAddMultiple));
		assertNull(shadowOf(lista).getNextStartedActivityForResult());
		assertEquals("Albaranes ya facturados", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backingOutOfTheirNewInvoiceLeavesTheOrdersFreeToInvoice() throws Exception {
		ws.beginTransaction();
		Pedido pedido = pedido(1);
		linea(pedido, cafe, 2, 12.5, 0);
		ws.commit();
		Activity lista = Robolectric.buildActivity(PedidoTablePanel.class, Datos.pestana(Datos.ficha(cliente), "pedido")).setup().get();
		marcar(lista, 0);
		Datos.pulsar(lista.findViewById(R.id.btnAddMultiple));
		// Going back from the new invoice without saving it must leave the order without a factura
		// and no invoice lines behind.
		Robolectric.buildActivity(FacturaTabbedPanel.class,
				shadowOf(lista).getNextStartedActivityForResult().intent).setup().get().onBackPressed();

		assertNull(((Pedido) ws.refreshEntity("pedido", pedido.getId())).getFactura());
		assertTrue(ws.getEntities("lineafactura", null, null).isEmpty());
		// The same order can be ticked again and once more opens a new invoice.
		marcar(lista, 0);
		Datos.pulsar(lista.findViewById(R.id.btnAddMultiple));
		assertEquals(FacturaTabbedPanel.class.getName(),
				shadowOf(lista).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void orderTotalsAddIvaAndTheClientsRecargoPerRateAfterTheDiscount() throws Exception {
		ws.beginTransaction();
		// LEC gets 21% IVA and 5,2% recargo, so the order has two tax rates and two bases.
		Articulo leche = Datos.articulo(ws, "LEC", "", 0, 21.0, 5.2, false);
		Pedido pedido = pedido(1);
		linea(pedido, cafe, 3, 3.35, 15);
		linea(pedido, cafe, 1, 1.46, 0);
		linea(pedido, leche, 2, 12.5, 0);
		ws.commit();

		// 3 x 3,35 - 15% = 8,54 and 1,46 make 10,00 at 10% IVA 1,00 + 1,4% recargo 0,14;
		// 25,00 at 21% IVA 5,25 + 5,2% recargo 1,30
		assertEquals(2, pedido.getBases().size());
		// Base 8,54 + 1,46 + 25,00 = 35,00; taxes 1,00 + 0,14 + 5,25 + 1,30 = 7,69; total 42,69.
		assertEquals(35.0, pedido.getBaseImponible(), 0);
		assertEquals(7.69, pedido.getTotalImpuestos(), 0);
		assertEquals(42.69, pedido.getTotal(), 0);

		// The totals are recalculated explicitly after the change; only IVA remains, 1,00 + 5,25 =
		// 6,25, total 35,00 + 6,25 = 41,25.
		cliente.setRecargo(Boolean.FALSE);
		pedido.recalculate();
		assertEquals(6.25, pedido.getTotalImpuestos(), 0);
		assertEquals(41.25, pedido.getTotal(), 0);
	}

	@Test
	public void deletingAnOrderLineFromItsListRecalculatesTheOrder() throws Exception {
		ws.beginTransaction();
		Pedido pedido = pedido(1);
		linea(pedido, cafe, 2, 12.5, 10);
		linea(pedido, cafe, 1, 12.5, 0);
		ws.commit();
		Activity pedidoTabs = Robolectric.buildActivity(PedidoTabbedPanel.class, new Intent()
				.putExtra("entity", pedido.getId()).putExtra("master", "cliente|" + cliente.getId())).setup().get();
		Activity lineas = Robolectric.buildActivity(LineaPedidoTablePanel.class, Datos.pestana(pedidoTabs, "lineapedido")).setup().get();

		// Row 1 is the 12,50 line with no discount; removing it leaves 22,50 + 2,25 IVA + 0,32
		// recargo = 25,07.
		marcar(lineas, 1);
		Datos.pulsar(lineas.findViewById(R.id.btnDelete));
		Datos.pulsar(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// Runs the work the confirmation posted to the main looper before the total is read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(25.07, ((Pedido) ws.getEntity("pedido", pedido.getId())).getTotal(), 0);
		// Enviar then stores the order with the one remaining line.
		Datos.pulsar(pedidoTabs.findViewById(R.id.buttonEnviar));
		assertEquals(1, ((Pedido) ws.refreshEntity("pedido", pedido.getId())).getLineaPedidos().size());
	}
}
