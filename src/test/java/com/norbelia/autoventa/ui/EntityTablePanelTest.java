/*
 * Robolectric tests of the list screens' button row, the check boxes of a row that moves up after
 * a delete, and the column headings after a return to a list. A test opens a screen by building
 * the activity from the intent the previous screen started, because Robolectric records started
 * activities without launching them. Each test opens the shared workspace, and close() releases it
 * after each test. The first two tests start Main before the workspace is opened and reach the
 * Artículos list through Main's button.
 */
package com.norbelia.autoventa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.norbelia.autoventa.Datos;
import com.norbelia.autoventa.Main;
import com.norbelia.autoventa.R;
import com.norbelia.autoventa.Start;
import com.norbelia.autoventa.persist.Workspace;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.ui.agenda.FacturaTabbedPanel;
import com.norbelia.autoventa.ui.agenda.FacturaTablePanel;
import com.norbelia.autoventa.ui.agenda.LiquidacionTablePanel;
import com.norbelia.autoventa.ui.guia.ClienteTabbedPanel;
import com.norbelia.autoventa.ui.stock.ArticuloPanel;
import com.norbelia.autoventa.ui.stock.ArticuloTablePanel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The list screens' button row: whichever buttons a list hides (Menú on Artículos, Buscar and Menú on
 * a client's Facturas tab), the shown ones stay at the right edge and the title keeps the rest. The
 * rows' check boxes after a delete, and the column headings after a return to the list.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityTablePanelTest {

	/**
	 * Workspace the current test opens and close() releases after it.
	 */
	private Workspace ws;

	@After
	public void close() {
		ws.close();
	}

	/**
	 * The Artículos list hides Menú, and the client's Facturas tab hides Buscar; in both lists
	 * Nuevo still starts the matching editor for a result.
	 */
	@Test
	public void nuevoAndBuscarStayOnScreenWhenMenuIsHiddenAndNuevoOpensTheNewEntity() throws Exception {
		Main main = Start.startMain();
		ws = Datos.abrirWorkspace();
		Datos.pulsar(main.findViewById(R.id.btnArticulos));
		// The list is built from the intent Main recorded when its Artículos button was pressed.
		ArticuloTablePanel articulos = Robolectric.buildActivity(ArticuloTablePanel.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, articulos.findViewById(R.id.btnMenu).getVisibility());
		View titulo = articulos.findViewById(R.id.txtEntityTablePanelTitle);
		View buscar = articulos.findViewById(R.id.btnSearch);
		Datos.enPantalla(buscar);
		Datos.pulsar(articulos.findViewById(R.id.btnNew));
		// The title has some width and ends before Buscar begins, so the hidden Menú leaves the
		// title its room and does not push the buttons.
		assertTrue(titulo.getWidth() > 0 && titulo.getRight() <= buscar.getLeft());
		// Borrar's right edge equals the root view's width, so the shown buttons reach the right
		// edge of the screen.
		assertEquals(titulo.getRootView().getWidth(), articulos.findViewById(R.id.btnDelete).getRight());
		Intent nuevo = shadowOf(articulos).getNextStartedActivityForResult().intent;
		assertEquals(ArticuloPanel.class.getName(), nuevo.getComponent().getClassName());
		// -1 in the "entity" extra is what the Nuevo path sends; FacturasTest opens blank panels
		// with the same extra.
		assertEquals(-1, nuevo.getIntExtra("entity", 0));

		ws.beginTransaction();
		Cliente cliente = Datos.cliente(ws, "C1", "Bar Centro");
		ws.commit();
		ClienteTabbedPanel ficha = Datos.ficha(cliente);
		FacturaTablePanel facturas = Robolectric.buildActivity(FacturaTablePanel.class,
				Datos.pestana(ficha, "factura")).setup().get();
		// On the client's Facturas tab Nuevo opens the tabbed invoice, not a single panel.
		assertEquals(View.GONE, facturas.findViewById(R.id.btnSearch).getVisibility());
		Datos.pulsar(facturas.findViewById(R.id.btnNew));
		assertEquals(FacturaTabbedPanel.class.getName(),
				shadowOf(facturas).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/**
	 * With AZU and CAF stored, row 0 is checked and deleted; CAF then moves into the row that was
	 * checked and must not show its check.
	 */
	@Test
	public void theRowThatMovesUpAfterADeleteIsNotShownChecked() throws Exception {
		Main main = Start.startMain();
		ws = Datos.abrirWorkspace();
		ws.beginTransaction();
		Datos.articulo(ws, "AZU", "Azúcar", 1.0);
		Datos.articulo(ws, "CAF", "Café", 12.5);
		ws.commit();
		Datos.pulsar(main.findViewById(R.id.btnArticulos));
		ArticuloTablePanel articulos = Robolectric.buildActivity(ArticuloTablePanel.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView filas = (ListView) articulos.findViewById(R.id.listview);
		// A row's first child is its CheckBox (cast below), so this checks row 0; CAF being what
		// remains shows it was AZU.
		Datos.pulsar(((ViewGroup) filas.getChildAt(0)).getChildAt(0));
		Datos.pulsar(articulos.findViewById(R.id.btnDelete));
		Datos.pulsar(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// Runs the work posted to the main looper so the list has refreshed before its children
		// are counted.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, filas.getChildCount());
		View cafe = filas.getChildAt(0);
		assertTrue(Datos.textos(cafe), Datos.textos(cafe).contains("CAF"));
		assertFalse(((CheckBox) ((ViewGroup) cafe).getChildAt(0)).isChecked());
	}

	@Test
	public void aListsColumnHeadingsShowOnceAfterReturningFromAnotherScreen() throws Exception {
		ws = Datos.abrirWorkspace();
		ActivityController<LiquidacionTablePanel> liquidaciones = Robolectric.buildActivity(LiquidacionTablePanel.class,
				new Intent()).setup();
		// A full pause, stop, restart and resume is the path a return from another screen takes;
		// the heading row must not be added a second time.
		liquidaciones.pause().stop().restart().resume();
		assertEquals(1, ((ViewGroup) liquidaciones.get().findViewById(R.id.listViewTitle)).getChildCount());
	}
}
