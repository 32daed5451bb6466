/*
 * Robolectric tests that drive the client screens through their real activities, using a workspace
 * opened before each test and closed after it. Each test seeds rutas, clientes and their documents
 * inside a workspace transaction and commits, then opens ClienteTablePanel from Main's button.
 * Later screens are built by hand from the intents that presses record, because Robolectric only
 * records a started activity. After a panel saves, the test resets the workspace context before
 * reading back. It then pauses and resumes the list controller so that the rows it checks are the
 * reloaded ones.
 */
package com.norbelia.autoventa.ui.guia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norbelia.autoventa.Datos;
import com.norbelia.autoventa.Main;
import com.norbelia.autoventa.R;
import com.norbelia.autoventa.Start;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.Workspace;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.agenda.Obsequio;
import com.norbelia.autoventa.persist.agenda.Pedido;
import com.norbelia.autoventa.persist.agenda.Reparacion;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Maquina;
import com.norbelia.autoventa.persist.guia.UltimaVenta;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.persist.misc.Marca;
import com.norbelia.autoventa.persist.misc.Ruta;
import com.norbelia.autoventa.persist.misc.TipoMaquina;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/**
 * Clientes from Main: the list with its rows, search and route filter, a new client and an edited
 * one in ClientePanel, the client's tabs, and its machines in MaquinaPanel.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientesTest {

	/**
	 * One workspace per test, shared by the seeding helpers and the read-backs after a panel has
	 * saved.
	 */
	private Workspace ws;

	@Before
	public void start() {
		ws = Datos.abrirWorkspace();
	}

	@After
	public void close() {
		ws.close();
	}

	/**
	 * Creates and stores a route. In these tests it is called only between beginTransaction and
	 * commit, and nothing it stores is visible to the activities until that commit.
	 */
	private Ruta ruta(String codigo, String descripcion) throws PersistenceException {
		Ruta ruta = (Ruta) ws.newEntity("ruta");
		ruta.setCodigo(codigo);
		ruta.setDescripcion(descripcion);
		ws.store("ruta", ruta);
		return ruta;
	}

	/**
	 * Stores a client on the given route, which may be null as in the machine test. ordenRuta is
	 * set to 1, a value the validation test shows ClientePanel accepts where 0 is refused.
	 */
	private Cliente cliente(String codigo, String razonSocial, Ruta ruta) throws PersistenceException {
		Cliente cliente = (Cliente) ws.newEntity("cliente");
		cliente.setCodigo(codigo);
		cliente.setRazonSocial(razonSocial);
		cliente.setRuta(ruta);
		cliente.setOrdenRuta(1);
		ws.store("cliente", cliente);
		return cliente;
	}

	/** Main's btnClientes opens the list. */
	private ActivityController<ClienteTablePanel> abrirClientes() throws InterruptedException {
		// Main is started first so that the list is reached through the same button a user
		// presses; its recorded intent is replayed into a built activity.
		Main main = Start.startMain();
		Datos.pulsar(main.findViewById(R.id.btnClientes));
		// setup runs create, start and resume. The controller is returned rather than the activity
		// so that tests can deliver newIntent or pause and resume it.
		return Robolectric.buildActivity(ClienteTablePanel.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/**
	 * Takes any activity because the same lookup reads the lists opened from the client's tabs.
	 */
	private static ListView filas(android.app.Activity lista) {
		return (ListView) lista.findViewById(R.id.listview);
	}

	/** Line n of a list row: the row holds its check box and then a column of lines. */
	private static ViewGroup linea(ListView filas, int posicion, int n) {
		// A null convertView makes the adapter build a fresh row on every call, so each read
		// reflects the adapter's current data. For example, linea(filas, 0, 3) is the fourth line
		// of the first row.
		ViewGroup fila = (ViewGroup) filas.getAdapter().getView(posicion, null, filas);
		return (ViewGroup) ((ViewGroup) fila.getChildAt(1)).getChildAt(n);
	}

	private static String texto(ViewGroup linea, int n) {
		return ((TextView) linea.getChildAt(n)).getText().toString();
	}

	/**
	 * The search stays inside layoutEntityFields and matches on the field's tag. A tag that is
	 * absent gives null, and the caller then fails on getText.
	 */
	private static EditText campo(android.app.Activity panel, String tag) {
		return (EditText) panel.findViewById(R.id.layoutEntityFields).findViewWithTag(tag);
	}

	@Test
	public void listShowsDebtInRedTodaysIconsAndFiltersBySearchAndRoute() throws Exception {
		// C1 on Norte gets a stored debt and an invoice dated today with a 5.0 cobro; C2 on Sur
		// gets neither, so each row marker can be compared against the other.
		ws.beginTransaction();
		Ruta norte = ruta("R1", "Norte");
		Ruta sur = ruta("R2", "Sur");
		Cliente bar = cliente("C1", "Bar Centro", norte);
		bar.setTotalDeuda(25.5);
		// Stored a second time because the helper already stored the client before the debt was
		// set.
		ws.store("cliente", bar);
		cliente("C2", "Kiosko Sol", sur);
		Factura factura = Datos.factura(ws, bar, 1, new Date(), null);
		Datos.cobro(ws, factura, new Date(), 5.0);
		ws.commit();

		ActivityController<ClienteTablePanel> controller = abrirClientes();
		ClienteTablePanel lista = controller.get();
		ListView filas = filas(lista);
		// Both clients are shown, with C1 in row 0 and C2 in row 1, so the positions below are
		// fixed.
		assertEquals(2, filas.getAdapter().getCount());
		ViewGroup primera = linea(filas, 0, 0);
		assertEquals("C1", texto(primera, 2));
		// A client with debt shows its code in red, and one without debt shows it in white.
		assertEquals(Color.RED, ((TextView) primera.getChildAt(2)).getCurrentTextColor());
		// The line shows the stored 25.5 with two decimals and a decimal comma, not the debt less
		// the 5.0 cobro.
		assertEquals("Total Deuda : 25,50", texto(linea(filas, 0, 3), 1));
		assertEquals(32, primera.getChildAt(0).getLayoutParams().width);
		assertEquals(32, primera.getChildAt(1).getLayoutParams().width);
		ViewGroup segunda = linea(filas, 1, 0);
		assertEquals("C2", texto(segunda, 2));
		assertEquals(Color.WHITE, ((TextView) segunda.getChildAt(2)).getCurrentTextColor());
		assertEquals(0, segunda.getChildAt(0).getLayoutParams().width);
		assertEquals(0, segunda.getChildAt(1).getLayoutParams().width);
		// The client list gives no delete action.
		assertEquals(View.GONE, lista.findViewById(R.id.btnDelete).getVisibility());

		// The route filter: btnMenu offers the routes, a second press takes the filter off.
		Datos.pulsar(lista.findViewById(R.id.btnMenu));
		// The route dialog lists the routes in the order they were stored, so item 1 is Sur.
		// Picking it closes the dialog, keeps only C2 and adds the route to the title.
		AlertDialog rutas = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(rutas).clickOnItem(1);
		assertFalse(rutas.isShowing());
		assertEquals(1, filas.getAdapter().getCount());
		assertEquals("C2", texto(linea(filas, 0, 0), 2));
		assertEquals("Clientes - Sur", ((TextView) lista.findViewById(R.id.txtEntityTablePanelTitle)).getText().toString());
		// While a filter is on, the same button clears it instead of opening the dialog, bringing
		// back both rows and the plain title.
		Datos.pulsar(lista.findViewById(R.id.btnMenu));
		assertEquals(2, filas.getAdapter().getCount());
		assertEquals("Clientes", ((TextView) lista.findViewById(R.id.txtEntityTablePanelTitle)).getText().toString());

		// btnSearch opens the platform's search dialog, which the manifest points at this list and
		// which hands the query back as ACTION_SEARCH (Robolectric shows no search dialog).
		Datos.pulsar(lista.findViewById(R.id.btnSearch));
		// Reads the activity's manifest meta-data to confirm it is declared as searchable with
		// R.xml.searchable.
		assertEquals(R.xml.searchable, lista.getPackageManager().getActivityInfo(
				new ComponentName(lista, ClienteTablePanel.class), PackageManager.GET_META_DATA).metaData.getInt("android.app.searchable"));
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "kiosko"));
		assertEquals(1, filas.getAdapter().getCount());
		assertEquals("Kiosko Sol", texto(linea(filas, 0, 0), 3));
		// An empty query shows all rows again.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, ""));
		assertEquals(2, filas.getAdapter().getCount());
	}

	@Test
	public void aNewClientTakesTheSellersNextCodeAndIsStoredAsNuevo() throws Exception {
		// Only one route exists, so the saved client is expected to land on it.
		ws.beginTransaction();
		ruta("R1", "Norte");
		ws.commit();
		ActivityController<ClienteTablePanel> controller = abrirClientes();
		// Datos.nuevo returns the ClientePanel for a new client opened from this list.
		ClientePanel panel = Datos.nuevo(controller.get(), ClientePanel.class);
		// The code is taken from the seller's counter and is locked, so the user cannot type it.
		assertEquals("0001", campo(panel, "codigo").getText().toString());
		assertFalse(campo(panel, "codigo").isEnabled());
		campo(panel, "razonsocial").setText("Bar Centro");
		campo(panel, "cif").setText("B12345678");
		campo(panel, "correoelectronico").setText("bar@centro.es");
		// The panel finishing is the sign that the save passed validation.
		Datos.pulsar(panel.findViewById(R.id.buttonEnviar));
		assertTrue(panel.isFinishing());

		// Every read-back after a panel has saved first sets the workspace context to the
		// application, as is done here.
		ws.setContext(RuntimeEnvironment.getApplication());
		Cliente cliente = (Cliente) ws.findEntity("cliente", new String[] { "0001" });
		assertEquals("Bar Centro", cliente.getRazonSocial());
		assertEquals(Cliente.NUEVO, cliente.getStatus());
		assertEquals("Norte", cliente.getRuta().getDescripcion());
		// A new client is linked to the device's seller and to the open liquidación.
		assertEquals(ws.findEntity("vendedor", null), cliente.getVendedor());
		assertEquals(Datos.liquidacionAbierta(ws), cliente.getLiquidacion());
		// Drawing code 0001 moves the seller's counter to 0002.
		assertEquals("0002", ((Vendedor) ws.findEntity("vendedor", null)).getUltimoCliente());
		controller.pause().resume();
		assertEquals("0001", texto(linea(filas(controller.get()), 0, 0), 2));
	}

	@Test
	public void aNewClientNeedsEmailOrdenRazonSocialAndCif() throws Exception {
		ws.beginTransaction();
		ruta("R1", "Norte");
		ws.commit();
		// An entity extra of -1 opens the panel for a new client without going through the list.
		ClientePanel panel = Robolectric.buildActivity(ClientePanel.class, new Intent().putExtra("entity", -1)).setup().get();
		// Each step is a tag, the text to type, and the toast expected after pressing Enviar, or
		// null when the step only types. Walking the steps: nothing typed gives the email message;
		// typing the email then ordenruta 0 gives the orden message; 1 moves on to razón social;
		// typing that gives the cif message. The checks therefore run in that order.
		String[][] pasos = {
				{ null, null, "Falta introducir el email" },
				{ "correoelectronico", "bar@centro.es", null },
				{ "ordenruta", "0", "El orden tiene que ser mayor que 1" },
				{ "ordenruta", "1", "Falta introducir la razón social" },
				{ "razonsocial", "Bar Centro", "Falta introducir el cif" } };
		for (String[] paso : pasos) {
			if (paso[0] != null) {
				campo(panel, paso[0]).setText(paso[1]);
			}
			if (paso[2] != null) {
				Datos.pulsar(panel.findViewById(R.id.buttonEnviar));
				assertEquals(paso[2], ShadowToast.getTextOfLatestToast());
				// A refused save keeps the panel open.
				assertFalse(panel.isFinishing());
			}
		}
		// No refused attempt stores anything, and the drawn code is not used up.
		assertNull(ws.findEntity("cliente", new String[] { "0001" }));

		// With cif filled, every check passes, so one client is stored and the counter moves past
		// 0001.
		campo(panel, "cif").setText("B12345678");
		Datos.pulsar(panel.findViewById(R.id.buttonEnviar));
		assertTrue(panel.isFinishing());
		ws.setContext(RuntimeEnvironment.getApplication());
		assertEquals(1, ws.getEntities("cliente", null, null).size());
		assertEquals("0002", ((Vendedor) ws.findEntity("vendedor", null)).getUltimoCliente());
	}

	@Test
	public void aLongPressEditsAClientAndMarksItModificado() throws Exception {
		ws.beginTransaction();
		Cliente kiosko = cliente("C2", "Kiosko Sol", ruta("R1", "Norte"));
		ws.commit();
		ActivityController<ClienteTablePanel> controller = abrirClientes();
		ListView filas = filas(controller.get());
		// The listener is called directly, with a null view, for row 0.
		filas.getOnItemLongClickListener().onItemLongClick(filas, null, 0, 0);
		Intent editar = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		// The edit is started for a result and carries the client's id as an int extra.
		assertEquals((int) kiosko.getId(), editar.getIntExtra("entity", -1));
		ClientePanel panel = Robolectric.buildActivity(ClientePanel.class, editar).setup().get();
		assertEquals("Kiosko Sol", campo(panel, "razonsocial").getText().toString());
		campo(panel, "telefono").setText("912345678");
		// cif and email are filled because the validation shown in the previous test also applies
		// to an edit.
		campo(panel, "cif").setText("B12345678");
		campo(panel, "correoelectronico").setText("kiosko@sol.es");
		Datos.pulsar(panel.findViewById(R.id.buttonEnviar));
		assertTrue(panel.isFinishing());

		ws.setContext(RuntimeEnvironment.getApplication());
		Cliente cliente = (Cliente) ws.findEntity("cliente", new String[] { "C2" });
		// An edit marks the client MODIFICADO.
		assertEquals(Cliente.MODIFICADO, cliente.getStatus());
		assertEquals("912345678", cliente.getTelefono());
		// An edit does not draw a code, so the counter is still at 0001.
		assertEquals("0001", ((Vendedor) ws.findEntity("vendedor", null)).getUltimoCliente());
		controller.pause().resume();
		assertEquals(" - 912345678", texto(linea(filas, 0, 2), 0));
	}

	@Test
	public void aTapOpensTheClientsTabsEachListingOnlyItsRows() throws Exception {
		// The existing seller is read before the transaction and set on every document.
		Vendedor vendedor = (Vendedor) ws.findEntity("vendedor", null);
		ws.beginTransaction();
		Ruta norte = ruta("R1", "Norte");
		Cliente bar = cliente("C1", "Bar Centro", norte);
		Cliente kiosko = cliente("C2", "Kiosko Sol", norte);
		// Each client gets its own document number: 1 for Bar Centro and 2 for Kiosko Sol.
		int numero = 1;
		for (Cliente cliente : new Cliente[] { bar, kiosko }) {
			Factura factura = (Factura) ws.newEntity("factura");
			factura.setCliente(cliente);
			Pedido pedido = (Pedido) ws.newEntity("pedido");
			pedido.setCliente(cliente);
			pedido.setVendedor(vendedor);
			Obsequio obsequio = (Obsequio) ws.newEntity("obsequio");
			obsequio.setCliente(cliente);
			obsequio.setVendedor(vendedor);
			Reparacion reparacion = (Reparacion) ws.newEntity("reparacion");
			reparacion.setCliente(cliente);
			reparacion.setVendedor(vendedor);
			factura.setVendedor(vendedor);
			// The four documents take serie, numero and fecha through the generic setter. Each is
			// stored under its class's simple name in lower case, so Factura is stored as
			// "factura".
			for (Entity documento : new Entity[] { factura, pedido, obsequio, reparacion }) {
				documento.set("serie", "A");
				documento.set("numero", numero);
				documento.set("fecha", new Date());
				ws.store(documento.getClass().getSimpleName().toLowerCase(), documento);
			}
			numero++;
			// Each client also gets an ultimaventa and a machine, so every tab has exactly one row
			// per client to filter.
			UltimaVenta venta = (UltimaVenta) ws.newEntity("ultimaventa");
			venta.setCliente(cliente);
			ws.store("ultimaventa", venta);
			Maquina maquina = (Maquina) ws.newEntity("maquina");
			maquina.setCodigo("M" + cliente.getCodigo());
			maquina.setCliente(cliente);
			ws.store("maquina", maquina);
		}
		ws.commit();

		ClienteTablePanel lista = abrirClientes().get();
		ListView filas = filas(lista);
		// A tap on row 0 opens the tabs for C1 for a result.
		filas.performItemClick(null, 0, 0);
		Intent ver = shadowOf(lista).getNextStartedActivityForResult().intent;
		ClienteTabbedPanel fichas = Robolectric.buildActivity(ClienteTabbedPanel.class, ver).setup().get();
		assertEquals("C1 Bar Centro\n", ((TextView) fichas.findViewById(R.id.tabbedTitle)).getText().toString());
		for (String tag : new String[] { "factura", "pedido", "obsequio", "reparacion", "ultimaventa", "maquina" }) {
			// Datos.pestana returns the intent behind a tab. Its activity class is loaded by name
			// because each tab opens a different list.
			Intent detalle = Datos.pestana(fichas, tag);
			@SuppressWarnings("unchecked")
			Class<android.app.Activity> clase = (Class<android.app.Activity>) Class.forName(detalle.getComponent().getClassName());
			ListView hijas = filas(Robolectric.buildActivity(clase, detalle).setup().get());
			// Each tab lists one row and it belongs to Bar Centro, so every tab filters by the
			// client even though Kiosko Sol has the same kinds of rows.
			assertEquals(tag, 1, hijas.getAdapter().getCount());
			assertEquals(tag, bar, ((Entity) hijas.getAdapter().getItem(0)).get("cliente"));
		}
		// The cliente tab shows the client's own fields with razón social locked.
		ClientePanel panel = Robolectric.buildActivity(ClientePanel.class, Datos.pestana(fichas, "cliente")).setup().get();
		assertEquals("C1", campo(panel, "codigo").getText().toString());
		assertFalse(campo(panel, "razonsocial").isEnabled());
	}

	@Test
	public void aMachineIsAddedAndEditedFromTheClientsTabWithItsMarcaAndTipo() throws Exception {
		ws.beginTransaction();
		// Two marcas and two tipos are stored so that the spinners must be set to a specific
		// choice.
		for (String[] datos : new String[][] { { "M1", "Saeco" }, { "M2", "Bianchi" } }) {
			Marca marca = (Marca) ws.newEntity("marca");
			marca.setCodigo(datos[0]);
			marca.setDescripcion(datos[1]);
			ws.store("marca", marca);
		}
		for (String[] datos : new String[][] { { "T1", "Vending" }, { "T2", "Cafetera" } }) {
			TipoMaquina tipo = (TipoMaquina) ws.newEntity("tipomaquina");
			tipo.setCodigo(datos[0]);
			tipo.setDescripcion(datos[1]);
			ws.store("tipomaquina", tipo);
		}
		// A client without a route is enough, because machines hang only on the client.
		Cliente bar = cliente("C1", "Bar Centro", null);
		ws.commit();
		// Datos.ficha gives the tabs for Bar Centro; the machine list is opened from the tab's
		// intent.
		ClienteTabbedPanel fichas = Datos.ficha(bar);
		ActivityController<MaquinaTablePanel> controller = Robolectric.buildActivity(MaquinaTablePanel.class,
				Datos.pestana(fichas, "maquina")).setup();
		MaquinaTablePanel lista = controller.get();
		// The machine list gives no delete action.
		assertEquals(View.GONE, lista.findViewById(R.id.btnDelete).getVisibility());

		MaquinaPanel panel = Datos.nuevo(lista, MaquinaPanel.class);
		// A new machine's cliente field is filled with the owning client's code.
		assertEquals("C1", campo(panel, "cliente").getText().toString());
		// A tap on the article's pick list keeps the focus there for typing.
		View articulo = campo(panel, "articulo");
		// After Datos.enPantalla, a down event and an up event 10 ms later at (1,1) act as a tap.
		Datos.enPantalla(articulo);
		articulo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		articulo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(articulo.isFocused());
		Spinner tipo = (Spinner) panel.findViewById(R.id.layoutEntityFields).findViewWithTag("tipoMaquina");
		Spinner marca = (Spinner) panel.findViewById(R.id.layoutEntityFields).findViewWithTag("marca");
		// Choices are selected by their description's position in the spinner's adapter.
		tipo.setSelection(((android.widget.ArrayAdapter<CharSequence>) tipo.getAdapter()).getPosition("Vending"));
		marca.setSelection(((android.widget.ArrayAdapter<CharSequence>) marca.getAdapter()).getPosition("Saeco"));
		campo(panel, "numeroMaquina").setText("77");
		campo(panel, "numeroSerie").setText("SN-9");
		Datos.pulsar(panel.findViewById(R.id.buttonEnviar));
		// The save succeeding ends the panel; pause and resume then reload the list.
		assertTrue(panel.isFinishing());
		controller.pause().resume();
		ListView filas = filas(lista);
		assertEquals(1, filas.getAdapter().getCount());
		assertEquals("<<< NUEVA >>>", texto(linea(filas, 0, 0), 0));
		assertEquals("Vending", texto(linea(filas, 0, 0), 1));
		assertEquals("Saeco", texto(linea(filas, 0, 1), 0));

		// A long press opens the stored machine for editing.
		filas.getOnItemLongClickListener().onItemLongClick(filas, null, 0, 0);
		panel = Robolectric.buildActivity(MaquinaPanel.class, shadowOf(lista).getNextStartedActivityForResult().intent).setup().get();
		tipo = (Spinner) panel.findViewById(R.id.layoutEntityFields).findViewWithTag("tipoMaquina");
		marca = (Spinner) panel.findViewById(R.id.layoutEntityFields).findViewWithTag("marca");
		assertEquals("Vending", tipo.getSelectedItem());
		// On edit, the tipo is shown but locked, while the marca can still change.
		assertFalse(tipo.isEnabled());
		assertEquals("Saeco", marca.getSelectedItem());
		marca.setSelection(((android.widget.ArrayAdapter<CharSequence>) marca.getAdapter()).getPosition("Bianchi"));
		Datos.pulsar(panel.findViewById(R.id.buttonEnviar));
		assertTrue(panel.isFinishing());

		ws.setContext(RuntimeEnvironment.getApplication());
		// Only one machine exists, so index 0 is the one that was edited.
		Maquina maquina = (Maquina) ws.getEntities("maquina", null, null).get(0);
		assertEquals(bar, maquina.getCliente());
		assertEquals("Vending", maquina.getTipoMaquina().getDescripcion());
		assertEquals("Bianchi", maquina.getMarca().getDescripcion());
		assertEquals("77", maquina.getNumeroMaquina());
		// The machine is tied to the open liquidación, read through the generic getter.
		assertEquals(Datos.liquidacionAbierta(ws), maquina.get("liquidacion"));
	}
}
