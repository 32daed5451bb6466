/*
 * Robolectric tests of the article list and ArticuloPanel, each starting from the same three
 * articles seeded before the test and reaching ArticuloTablePanel through Main's button. The list
 * shows them in the order AZU, CAF, LEC. Panels are built from the intents that the list's presses
 * record. After a save, the list controller is paused and resumed and the workspace context is
 * reset before the stored article is read back.
 */
package com.norbelia.autoventa.ui.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelia.autoventa.Datos;
import com.norbelia.autoventa.Main;
import com.norbelia.autoventa.R;
import com.norbelia.autoventa.Start;
import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.Workspace;
import com.norbelia.autoventa.persist.aplicacion.Aplicacion;
import com.norbelia.autoventa.persist.stock.Articulo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Artículos from Main: the list, its search, the view and the edit in ArticuloPanel, the read-only
 * list that Aplicacion.modificarArticulos gives, and deleting the checked rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticulosTest {

	private Workspace ws;

	@Before
	public void start() throws PersistenceException {
		// The three articles are committed before any activity starts, so every list in these
		// tests opens with three rows.
		ws = Datos.abrirWorkspace();
		ws.beginTransaction();
		Datos.articulo(ws, "CAF", "Café", 1.5);
		Datos.articulo(ws, "AZU", "Azúcar", 0.2);
		Datos.articulo(ws, "LEC", "Leche", 0.9);
		ws.commit();
	}

	@After
	public void close() {
		ws.close();
	}

	/** Main's btnArticulos opens the list. */
	private ActivityController<ArticuloTablePanel> abrirArticulos() throws InterruptedException {
		Main main = Start.startMain();
		Datos.pulsar(main.findViewById(R.id.btnArticulos));
		// setup runs create, start and resume. The controller is returned so that the search
		// intent and the pause and resume can be delivered.
		return Robolectric.buildActivity(ArticuloTablePanel.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	private static ListView filas(ArticuloTablePanel lista) {
		return (ListView) lista.findViewById(R.id.listview);
	}

	/** The texts of a row: codigo, descripcion, descripcion publica and precio, one a line. */
	private static String fila(ListView filas, int posicion) {
		// Child 1 of a freshly built row is the column of lines.
		ViewGroup lineas = (ViewGroup) ((ViewGroup) filas.getAdapter().getView(posicion, null, filas)).getChildAt(1);
		String texto = "";
		for (int i = 0; i < lineas.getChildCount(); i++) {
			// The first text of each line is joined with a "|" after each one. An empty
			// descripción pública therefore shows as "||", as in "AZU|Azúcar||P.V.P. 0.2|", where
			// the price appears as the plain double.
			texto += ((TextView) ((ViewGroup) lineas.getChildAt(i)).getChildAt(0)).getText() + "|";
		}
		return texto;
	}

	private static EditText campo(ArticuloPanel panel, String tag) {
		return (EditText) panel.findViewById(R.id.layoutEntityFields).findViewWithTag(tag);
	}

	@Test
	public void theListSearchesShowsAnArticuloAndEditsItOnALongPress() throws Exception {
		ActivityController<ArticuloTablePanel> controller = abrirArticulos();
		ArticuloTablePanel lista = controller.get();
		ListView filas = filas(lista);
		assertEquals(3, filas.getAdapter().getCount());
		// Row 0 is AZU and has no public description yet.
		assertEquals("AZU|Azúcar||P.V.P. 0.2|", fila(filas, 0));

		// btnSearch opens the platform's search dialog, which the manifest points at this list and
		// which hands the query back as ACTION_SEARCH (Robolectric shows no search dialog).
		Datos.pulsar(lista.findViewById(R.id.btnSearch));
		assertEquals(R.xml.searchable, lista.getPackageManager().getActivityInfo(
				new ComponentName(lista, ArticuloTablePanel.class), PackageManager.GET_META_DATA).metaData.getInt("android.app.searchable"));
		// The lower-case "lec" finds LEC, so the search ignores case.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "lec"));
		assertEquals(1, filas.getAdapter().getCount());
		assertEquals("LEC|Leche||P.V.P. 0.9|", fila(filas, 0));

		// A tap opens the panel for viewing only: the price is shown but locked, and Enviar is
		// hidden.
		filas.performItemClick(null, 0, 0);
		ArticuloPanel vista = Robolectric.buildActivity(ArticuloPanel.class,
				shadowOf(lista).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("0.9", campo(vista, "precio").getText().toString());
		assertFalse(campo(vista, "precio").isEnabled());
		assertEquals(View.INVISIBLE, vista.findViewById(R.id.buttonEnviar).getVisibility());

		// A long press on the same filtered row opens the panel for editing, with only the code
		// locked.
		filas.getOnItemLongClickListener().onItemLongClick(filas, null, 0, 0);
		ArticuloPanel panel = Robolectric.buildActivity(ArticuloPanel.class,
				shadowOf(lista).getNextStartedActivityForResult().intent).setup().get();
		assertFalse(campo(panel, "codigo").isEnabled());
		campo(panel, "precio").setText("1.1");
		campo(panel, "descripcionpublica").setText("Leche entera");
		((CheckBox) panel.findViewById(R.id.layoutEntityFields).findViewWithTag("controlLote")).setChecked(true);
		Datos.pulsar(panel.findViewById(R.id.buttonEnviar));
		assertTrue(panel.isFinishing());

		// After pause and resume, the filtered row shows the new public description and price.
		controller.pause().resume();
		assertEquals("LEC|Leche|Leche entera|P.V.P. 1.1|", fila(filas, 0));
		ws.setContext(RuntimeEnvironment.getApplication());
		Articulo leche = (Articulo) ws.findEntity("articulo", new String[] { "LEC" });
		// A delta of 0 requires the stored price to be exactly 1.1 as typed.
		assertEquals(1.1, leche.getPrecio(), 0);
		assertTrue(leche.getControlLote());
	}

	@Test
	public void modificarArticulosOpensTheListReadOnlyAsMainPassesIt() throws Exception {
		Aplicacion aplicacion = (Aplicacion) ws.findEntity("aplicacion", null);
		// Turning the setting on before Main starts changes how the list is opened.
		aplicacion.setModificarArticulos(Boolean.TRUE);
		Datos.guardar(ws, "aplicacion", aplicacion);

		ArticuloTablePanel lista = abrirArticulos().get();
		// With the setting on, the list hides new and delete and sets no long-press listener, so
		// no edit path is left.
		assertEquals(View.GONE, lista.findViewById(R.id.btnNew).getVisibility());
		assertEquals(View.GONE, lista.findViewById(R.id.btnDelete).getVisibility());
		assertNull(filas(lista).getOnItemLongClickListener());
		// Position 1 is CAF, the middle of the three rows.
		filas(lista).performItemClick(null, 1, 1);
		Intent ver = shadowOf(lista).getNextStartedActivityForResult().intent;
		// The tap's intent asks for a read-only panel.
		assertTrue(ver.getBooleanExtra("readOnly", false));
		ArticuloPanel vista = Robolectric.buildActivity(ArticuloPanel.class, ver).setup().get();
		assertEquals("CAF", campo(vista, "codigo").getText().toString());
	}

	@Test
	public void deleteRemovesTheCheckedRowsOnSiAndNothingOnNo() throws Exception {
		ArticuloTablePanel lista = abrirArticulos().get();
		ListView filas = filas(lista);
		((CheckBox) ((ViewGroup) filas.getAdapter().getView(0, null, filas)).getChildAt(0)).setChecked(true);
		((CheckBox) ((ViewGroup) filas.getAdapter().getView(2, null, filas)).getChildAt(0)).setChecked(true);
		((CheckBox) ((ViewGroup) filas.getAdapter().getView(2, null, filas)).getChildAt(0)).setChecked(false);

		Datos.pulsar(lista.findViewById(R.id.btnDelete));
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation's message names the deletion.
		assertEquals("Borrar Artículos", shadowOf(dialogo).getMessage().toString());
		Datos.pulsar(dialogo.getButton(DialogInterface.BUTTON_NEGATIVE));
		// Idling the main looper runs any work the button posted before the rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		// No keeps all three articles.
		assertEquals(3, filas.getAdapter().getCount());

		Datos.pulsar(lista.findViewById(R.id.btnDelete));
		Datos.pulsar(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		shadowOf(Looper.getMainLooper()).idle();
		// Yes removes only AZU, which leaves CAF in row 0 and removes it from the workspace too.
		assertEquals(2, filas.getAdapter().getCount());
		assertEquals("CAF|Café||P.V.P. 1.5|", fila(filas, 0));
		ws.setContext(RuntimeEnvironment.getApplication());
		assertNull(ws.findEntity("articulo", new String[] { "AZU" }));
		assertEquals(2, ws.getEntities("articulo", null, null).size());
	}
}
