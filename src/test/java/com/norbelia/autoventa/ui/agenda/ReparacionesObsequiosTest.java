/*
 * Runs the repair (reparación) and gift (obsequio) screens under Robolectric over a workspace with
 * client C1 Bar Centro, the article JUN at 4,00 with 21% IVA and 5,2% recargo, and one machine M1
 * of that client. Headers and lines are filled through their tab activities and saved with Enviar.
 * The results are then checked in the workspace, the seller's counters and the rebuilt lists. One
 * test shows what saving does when a spinner has no rows: the panel's own message for a missing
 * machine or tipo, or a client stored with no ruta. The last test stores a repair directly to
 * check totals per tax rate, with and without recargo.
 */
package com.norbelia.autoventa.ui.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.norbelia.autoventa.Datos;
import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Workspace;
import com.norbelia.autoventa.persist.agenda.LineaObsequio;
import com.norbelia.autoventa.persist.agenda.LineaReparacion;
import com.norbelia.autoventa.persist.agenda.Obsequio;
import com.norbelia.autoventa.persist.agenda.Reparacion;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Maquina;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.ui.guia.ClientePanel;
import com.norbelia.autoventa.ui.guia.MaquinaPanel;
import com.norbelia.autoventa.ui.guia.MaquinaTablePanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Reparaciones and obsequios from a client's tabs, each with its lines and numbered from the
 * seller, the repair totals, and the panels' spinners (máquina, tipo, marca, ruta) over empty
 * tables.
 */
@RunWith(RobolectricTestRunner.class)
public class ReparacionesObsequiosTest {
	private Workspace ws;
	private Cliente cliente;
	private Articulo junta;

	@Before
	public void start() throws Exception {
		ws = Datos.abrirWorkspace();
		ws.beginTransaction();
		// Made without the recargo flag; the repair total below carries no recargo for this
		// client.
		cliente = Datos.cliente(ws, "C1", "Bar Centro");
		junta = Datos.articulo(ws, "JUN", "Junta", 4.0, 21.0, 5.2, false);
		Maquina maquina = (Maquina) ws.newEntity("maquina");
		maquina.setCodigo("M1");
		maquina.setCliente(cliente);
		// M1 is this client's only machine, and the new repair's header ends up with it.
		ws.store("maquina", maquina);
		ws.commit();
	}

	@After
	public void close() {
		ws.close();
	}

	/** Types a line's article and quantity, leaving the article field as the user does. */
	private static void teclearLinea(Activity linea, String articulo, String cantidad) {
		View campos = linea.findViewById(R.id.layoutEntityFields);
		View campo = campos.findViewWithTag("articulo");
		((AutoCompleteTextView) campo).setText(articulo);
		// Triggering the focus listener with false resolves the typed code to the article before
		// the quantity is set.
		campo.getOnFocusChangeListener().onFocusChange(campo, false);
		((EditText) campos.findViewWithTag("cantidad")).setText(cantidad);
	}

	private static String primeraFila(Activity list) {
		ListView listView = (ListView) list.findViewById(R.id.listview);
		// Builds only row 0 with no view to reuse, so the list must hold at least one row.
		return Datos.textos(listView.getAdapter().getView(0, null, listView));
	}

	@Test
	public void aClientsNewRepairWithItsLinesTakesTheSellersNumber() throws Exception {
		Intent reparaciones = Datos.pestana(Datos.ficha(cliente), "reparacion");
		ReparacionTabbedPanel reparacion = Datos.nuevo(
				Robolectric.buildActivity(ReparacionTablePanel.class, reparaciones).setup().get(), ReparacionTabbedPanel.class);
		// The header tab is built on its own so its descripcion field can be typed into.
		ReparacionPanel cabecera = Robolectric.buildActivity(ReparacionPanel.class, Datos.pestana(reparacion, "reparacion")).setup().get();
		((EditText) cabecera.findViewById(R.id.layoutEntityFields).findViewWithTag("descripcion")).setText("Pierde agua");

		Activity lineas = Robolectric.buildActivity(LineaReparacionTablePanel.class, Datos.pestana(reparacion, "lineareparacion")).setup().get();
		Activity linea = Datos.nuevo(lineas, LineaReparacionPanel.class);
		teclearLinea(linea, "JUN", "3");
		((EditText) linea.findViewById(R.id.layoutEntityFields).findViewWithTag("descuento")).setText("5");
		// The line is saved from its own panel first; the repair itself is saved later from the
		// tabbed panel.
		Datos.pulsar(linea.findViewById(R.id.buttonEnviar));

		// Saving stores the header tab first, as the tabbed panel does with each of its tabs.
		cabecera.saveEntity();
		cabecera.store();
		// Enviar on the tabbed panel raises the print question; No still stores the repair.
		Datos.pulsar(reparacion.findViewById(R.id.buttonEnviar));
		AlertDialog imprimir = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Atención : Imprimir reparación", shadowOf(imprimir).getTitle().toString());
		Datos.pulsar(imprimir.getButton(DialogInterface.BUTTON_NEGATIVE));

		// The seller's first repair is A/1, and its numeroReparacion becomes 1.
		Reparacion guardada = (Reparacion) ws.findEntity("reparacion", new String[] { "A", "1" });
		assertEquals("M1", guardada.getMaquina().getCodigo());
		assertEquals("Pierde agua", guardada.getDescripcion());
		assertEquals(junta, ((LineaReparacion) guardada.getLineaReparaciones().get(0)).getArticulo());
		// 3 x 4,00 - 5% = 11,40 + 21% IVA 2,39; the client has no recargo
		assertEquals(13.79, guardada.getTotal(), 0);
		assertEquals(1, ((Vendedor) ws.findEntity("vendedor", null)).getNumeroReparacion().intValue());
		String fila = primeraFila(Robolectric.buildActivity(ReparacionTablePanel.class, reparaciones).setup().get());
		assertTrue(fila, fila.contains("A/1") && fila.contains("Total Reparación : 13,79"));
	}

	@Test
	public void aClientsNewGiftWithItsLinesTakesTheSellersNumber() throws Exception {
		Intent obsequios = Datos.pestana(Datos.ficha(cliente), "obsequio");
		ObsequioTabbedPanel obsequio = Datos.nuevo(
				Robolectric.buildActivity(ObsequioTablePanel.class, obsequios).setup().get(), ObsequioTabbedPanel.class);
		Activity lineas = Robolectric.buildActivity(LineaObsequioTablePanel.class, Datos.pestana(obsequio, "lineaobsequio")).setup().get();
		Activity linea = Datos.nuevo(lineas, LineaObsequioPanel.class);
		teclearLinea(linea, "JUN", "2");
		Datos.pulsar(linea.findViewById(R.id.buttonEnviar));
		// A gift has no print question: Enviar stores it and the panel finishes straight away.
		Datos.pulsar(obsequio.findViewById(R.id.buttonEnviar));

		assertTrue(obsequio.isFinishing());
		Obsequio guardado = (Obsequio) ws.findEntity("obsequio", new String[] { "A", "1" });
		assertEquals(cliente, guardado.getCliente());
		LineaObsequio guardada = (LineaObsequio) guardado.getLineaObsequios().get(0);
		assertEquals(junta, guardada.getArticulo());
		assertEquals(2.0, guardada.getCantidad(), 0);
		// The gift takes the seller's next obsequio number, 1.
		assertEquals(1, ((Vendedor) ws.findEntity("vendedor", null)).getNumeroObsequio().intValue());
		String fila = primeraFila(Robolectric.buildActivity(ObsequioTablePanel.class, obsequios).setup().get());
		assertTrue(fila, fila.contains("A/1"));
		fila = primeraFila(Robolectric.buildActivity(LineaObsequioTablePanel.class, Datos.pestana(obsequio, "lineaobsequio")).setup().get());
		// The line list shows the article's code and name beside the quantity.
		assertTrue(fila, fila.contains("JUN Junta") && fila.contains("2"));
	}

	@Test
	public void anEmptySpinnerGivesNoEntitySoThePanelsOwnCheckSpeaksOrItSaves() throws Exception {
		// A repair for a client with no machines.
		ws.beginTransaction();
		Cliente sinMaquinas = Datos.cliente(ws, "C2", "Kiosko Sol");
		ws.commit();
		ReparacionTabbedPanel reparacion = Datos.nuevo(Robolectric.buildActivity(ReparacionTablePanel.class,
				Datos.pestana(Datos.ficha(sinMaquinas), "reparacion")).setup().get(), ReparacionTabbedPanel.class);
		// The header tab is opened so Enviar checks it; the empty machine spinner gives no máquina
		// and the panel refuses with a toast, staying open.
		Datos.abrirPestana(reparacion, "reparacion", ReparacionPanel.class);
		Datos.pulsar(reparacion.findViewById(R.id.buttonEnviar));
		assertEquals("Debe introducir una máquina", ShadowToast.getTextOfLatestToast());
		assertFalse(reparacion.isFinishing());

		// A machine before any tipo or marca is loaded.
		MaquinaPanel maquina = Datos.nuevo(Robolectric.buildActivity(MaquinaTablePanel.class,
				Datos.pestana(Datos.ficha(cliente), "maquina")).setup().get(), MaquinaPanel.class);
		// With no tipo loaded the spinner is empty, and the machine panel refuses to save.
		Datos.pulsar(maquina.findViewById(R.id.buttonEnviar));
		assertEquals("Falta introducir el tipo", ShadowToast.getTextOfLatestToast());
		assertFalse(maquina.isFinishing());

		// A client before any ruta is loaded, on a screen recreated after a rotation.
		ActivityController<ClientePanel> controller = Robolectric.buildActivity(ClientePanel.class,
				new Intent().putExtra("entity", -1)).setup().recreate();
		View campos = controller.get().findViewById(R.id.layoutEntityFields);
		((EditText) campos.findViewWithTag("razonsocial")).setText("Bar Norte");
		((EditText) campos.findViewWithTag("cif")).setText("B12345678");
		((EditText) campos.findViewWithTag("correoelectronico")).setText("bar@norte.es");
		Datos.pulsar(controller.get().findViewById(R.id.buttonEnviar));
		assertTrue(controller.get().isFinishing());
		// The new client is found under code 0001 and is stored with no ruta, since none was
		// loaded to choose.
		assertNull(((Cliente) ws.findEntity("cliente", new String[] { "0001" })).getRuta());
	}

	@Test
	public void repairTotalsAddIvaAndTheClientsRecargoPerRateAfterTheDiscount() throws Exception {
		ws.beginTransaction();
		Articulo mano = Datos.articulo(ws, "MO", "", 0, 10.0, 1.4, false);
		// Recargo is switched on for this test, so each rate adds its own recargo.
		cliente.setRecargo(Boolean.TRUE);
		ws.store("cliente", cliente);
		Reparacion reparacion = (Reparacion) ws.newEntity("reparacion");
		reparacion.setSerie("A");
		reparacion.setNumero(1);
		reparacion.setCliente(cliente);
		reparacion.setVendedor((Vendedor) ws.findEntity("vendedor", null));
		ws.store("reparacion", reparacion);
		// JUN: 3 x 4,00 less 5% = 11,40 at 21%; MO: 1 x 10,00 at 10%.
		linea(reparacion, junta, 3, 4.0, 5);
		linea(reparacion, mano, 1, 10.0, 0);
		ws.commit();

		// 11,40 at 21% IVA 2,39 + 5,2% recargo 0,59; 10,00 at 10% IVA 1,00 + 1,4% recargo 0,14
		assertEquals(2, reparacion.getBases().size());
		// Base 11,40 + 10,00 = 21,40; taxes 2,39 + 0,59 + 1,00 + 0,14 = 4,12; total 25,52.
		assertEquals(21.4, reparacion.getBaseImponible(), 0);
		assertEquals(4.12, reparacion.getTotalImpuestos(), 0);
		assertEquals(25.52, reparacion.getTotal(), 0);

		cliente.setRecargo(Boolean.FALSE);
		reparacion.recalculate();
		// Without recargo only IVA remains: 2,39 + 1,00 = 3,39, total 21,40 + 3,39 = 24,79.
		assertEquals(3.39, reparacion.getTotalImpuestos(), 0);
		assertEquals(24.79, reparacion.getTotal(), 0);
	}

	/**
	 * Stores a repair line with the given price and discount and the article's IVA and recargo
	 * rates, inside the caller's transaction.
	 */
	private void linea(Reparacion reparacion, Articulo articulo, double cantidad, double precio, double descuento) throws Exception {
		LineaReparacion linea = (LineaReparacion) ws.newEntity("lineareparacion");
		linea.setReparacion(reparacion);
		linea.setArticulo(articulo);
		linea.setCantidad(cantidad);
		linea.setPrecio(precio);
		linea.setDescuento(descuento);
		linea.setIva(articulo.getIva());
		linea.setRecargoEquivalencia(articulo.getRecargoEquivalencia());
		ws.store("lineareparacion", linea);
	}
}
