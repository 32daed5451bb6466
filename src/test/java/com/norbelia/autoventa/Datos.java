package com.norbelia.autoventa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.Workspace;
import com.norbelia.autoventa.persist.agenda.Cobro;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.agenda.LineaFactura;
import com.norbelia.autoventa.persist.agenda.Liquidacion;
import com.norbelia.autoventa.persist.aplicacion.Aplicacion;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.persist.misc.FormaPago;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.persist.stock.Lote;
import com.norbelia.autoventa.ui.guia.ClienteTabbedPanel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the tests set up again and again: the workspace on the test application, the rows they
 * store (each in the caller's transaction, in the order called, as ids come from one counter) and
 * the wait for a background task.
 */
public final class Datos {

	/**
	 * The class is never instantiated.
	 */
	private Datos() {
	}

	/** The application's workspace, started on the test application as the first start does. */
	public static Workspace abrirWorkspace() {
		// The workspace is the application's static one. Pointing it at Robolectric's application
		// is what makes it usable in a test.
		Workspace ws = AutoventaApplication.getWorkspace();
		ws.setContext(RuntimeEnvironment.getApplication());
		return ws;
	}

	/** Stores one entity in a transaction of its own. */
	public static void guardar(Workspace ws, String entidad, Entity entity) throws PersistenceException {
		// Only this helper opens and commits a transaction. The entity helpers below store within
		// the caller's transaction.
		ws.beginTransaction();
		ws.store(entidad, entity);
		ws.commit();
	}

	/** The open liquidación, the one the first start creates. */
	public static Liquidacion liquidacionAbierta(Workspace ws) {
		// This takes the first row with cerrada=0. List.get throws if there is none.
		return (Liquidacion) ws.getEntities("liquidacion", "cerrada=0", null).get(0);
	}

	/** A client without recargo de equivalencia. */
	public static Cliente cliente(Workspace ws, String codigo, String razonSocial) throws PersistenceException {
		return cliente(ws, codigo, razonSocial, false);
	}

	public static Cliente cliente(Workspace ws, String codigo, String razonSocial, boolean recargo)
			throws PersistenceException {
		Cliente cliente = (Cliente) ws.newEntity("cliente");
		cliente.setCodigo(codigo);
		cliente.setRazonSocial(razonSocial);
		cliente.setRecargo(recargo);
		ws.store("cliente", cliente);
		return cliente;
	}

	/** An article with no IVA, recargo or lote control. */
	public static Articulo articulo(Workspace ws, String codigo, String descripcion, double precio)
			throws PersistenceException {
		return articulo(ws, codigo, descripcion, precio, 0, 0, false);
	}

	public static Articulo articulo(Workspace ws, String codigo, String descripcion, double precio, double iva,
			double recargo, boolean controlLote) throws PersistenceException {
		Articulo articulo = (Articulo) ws.newEntity("articulo");
		articulo.setCodigo(codigo);
		articulo.setDescripcion(descripcion);
		articulo.setPrecio(precio);
		articulo.setIva(iva);
		articulo.setRecargoEquivalencia(recargo);
		articulo.setControlLote(controlLote);
		ws.store("articulo", articulo);
		return articulo;
	}

	/** An article with lote control and its lotes, in this order. */
	public static Articulo conLotes(Workspace ws, String codigo, String... lotes) throws PersistenceException {
		// The description equals the code. The price is 1.0, IVA 4.0 and recargo 0.5.
		Articulo articulo = articulo(ws, codigo, codigo, 1.0, 4.0, 0.5, true);
		for (int i = 0; i < lotes.length; i++) {
			Lote lote = (Lote) ws.newEntity("lote");
			lote.setLote(lotes[i]);
			// orden follows the order of the arguments, starting at 1. For ("L1", "L2"), L1 gets 1
			// and L2 gets 2.
			lote.setOrden(i + 1);
			lote.setArticulo(articulo);
			ws.store("lote", lote);
		}
		return articulo;
	}

	/** An invoice of serie A from the seller; liquidacion may be null. */
	public static Factura factura(Workspace ws, Cliente cliente, int numero, Date fecha, Liquidacion liquidacion)
			throws PersistenceException {
		Factura factura = (Factura) ws.newEntity("factura");
		factura.setSerie("A");
		factura.setNumero(numero);
		factura.setFecha(fecha);
		factura.setCliente(cliente);
		// The vendedor is whatever findEntity returns with no filter.
		factura.setVendedor((Vendedor) ws.findEntity("vendedor", null));
		factura.setLiquidacion(liquidacion);
		ws.store("factura", factura);
		return factura;
	}

	/** A line of the invoice; articulo may be null. */
	public static LineaFactura lineaFactura(Workspace ws, Factura factura, Articulo articulo, double cantidad,
			double precio, double iva) throws PersistenceException {
		LineaFactura linea = (LineaFactura) ws.newEntity("lineafactura");
		linea.setFactura(factura);
		linea.setArticulo(articulo);
		linea.setCantidad(cantidad);
		linea.setPrecio(precio);
		linea.setIva(iva);
		ws.store("lineafactura", linea);
		return linea;
	}

	/** A payment of the invoice with no forma de pago and no liquidación. */
	public static Cobro cobro(Workspace ws, Factura factura, Date fecha, double importe) throws PersistenceException {
		return cobro(ws, factura, fecha, importe, null, null);
	}

	public static Cobro cobro(Workspace ws, Factura factura, Date fecha, double importe, FormaPago formaPago,
			Liquidacion liquidacion) throws PersistenceException {
		Cobro cobro = (Cobro) ws.newEntity("cobro");
		cobro.setFactura(factura);
		cobro.setFecha(fecha);
		cobro.setImporte(importe);
		cobro.setFormaPago(formaPago);
		cobro.setLiquidacion(liquidacion);
		ws.store("cobro", cobro);
		return cobro;
	}

	/** Sets the seed's aplicacion to an EPSON printer with no address, which answers "No hay impresora asignada". */
	public static void sinImpresora(Workspace ws) throws PersistenceException {
		Aplicacion aplicacion = (Aplicacion) ws.getEntities("aplicacion", null, null).get(0);
		aplicacion.setTipoImpresora("EPSON");
		// An empty address, with the EPSON type, leaves no printer assigned.
		aplicacion.setImpresora("");
		guardar(ws, "aplicacion", aplicacion);
	}

	/** Idles the main looper until the background task is done, ten seconds at the most. */
	public static void esperar(BooleanSupplier hecho) throws InterruptedException {
		// 1000 rounds of 10 ms make ten seconds. The method returns quietly when time runs out, so
		// the caller's assertion reports the failure.
		for (int i = 0; i < 1000 && !hecho.getAsBoolean(); i++) {
			Thread.sleep(10);
			// Idling runs what the task posted to the main thread, such as its result handling.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Taps a control as a user can, once enPantalla holds. */
	public static void pulsar(View control) {
		enPantalla(control);
		control.performClick();
	}

	/**
	 * Checks that a user sees the control: scrolled to where a scroll view holds it, laid out, shown,
	 * with a size and inside the screen.
	 */
	public static void enPantalla(View control) {
		// With immediate set to true, a parent scroll view jumps to the control without animating.
		// The idle that follows lets the layout settle before the position is read.
		control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		int[] xy = new int[2];
		control.getLocationOnScreen(xy);
		DisplayMetrics pantalla = control.getResources().getDisplayMetrics();
		// For a 1080-pixel-wide screen, a 200-pixel control at x=900 fails, since 900 + 200 >
		// 1080.
		assertTrue(control + " at " + xy[0] + "," + xy[1] + " size " + control.getWidth() + "x" + control.getHeight(),
				control.isShown() && control.getWidth() > 0 && control.getHeight() > 0 && xy[0] >= 0 && xy[1] >= 0
						&& xy[0] + control.getWidth() <= pantalla.widthPixels
						&& xy[1] + control.getHeight() <= pantalla.heightPixels);
	}

	/**
	 * On a line's screen, types the articulo's code and leaves the field, long-presses lote, checks
	 * the rows of the list it opens and taps the one at posicion; returns the lote field.
	 */
	public static EditText elegirLote(Activity linea, String articulo, String filas, int posicion) {
		View campos = linea.findViewById(R.id.layoutEntityFields);
		View codigo = campos.findViewWithTag("articulo");
		((EditText) codigo).setText(articulo);
		// Calling the listener with false does what leaving the field does, without moving the
		// focus.
		codigo.getOnFocusChangeListener().onFocusChange(codigo, false);
		EditText lote = (EditText) campos.findViewWithTag("lote");
		enPantalla(lote);
		lote.performLongClick();
		// The long press puts the lote list as the first child of layoutDiv.
		ListView lotes = (ListView) ((ViewGroup) linea.findViewById(R.id.layoutDiv)).getChildAt(0);
		enPantalla(lotes);
		String vistas = "";
		// Each TextView adds its text and a space. A row with "L1" and "3" adds "L1 3 ", so filas
		// has the form "L1 3 L2 5 ".
		for (int i = 0; i < lotes.getAdapter().getCount(); i++)
			vistas += textos(lotes.getAdapter().getView(i, null, lotes));
		assertEquals(filas, vistas);
		// The position doubles as the row id.
		lotes.performItemClick(lotes.getAdapter().getView(posicion, null, lotes), posicion, posicion);
		return lote;
	}

	/** The client's screen, read-only, as a tap on the client list opens it. */
	public static ClienteTabbedPanel ficha(Cliente cliente) {
		return Robolectric.buildActivity(ClienteTabbedPanel.class,
				new Intent().putExtra("entity", cliente.getId()).putExtra("readOnly", true)).setup().get();
	}

	/** Taps Nuevo on a list and starts the panel that it asks for. */
	public static <T extends Activity> T nuevo(Activity lista, Class<T> panel) {
		pulsar(lista.findViewById(R.id.btnNew));
		// getNextStartedActivityForResult takes the intent off the queue. It is null if Nuevo
		// started nothing.
		return Robolectric.buildActivity(panel, shadowOf(lista).getNextStartedActivityForResult().intent).setup().get();
	}

	/** The intent that a tab of a tabbed panel would start: Robolectric's TabHost keeps it. */
	public static Intent pestana(Activity tabbed, String tag) {
		ShadowTabHost tabs = Shadow.extract(tabbed.findViewById(R.id.my_tabhost));
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabs.getSpecByTag(tag));
		return spec.getContentAsIntent();
	}

	/**
	 * Starts a tab from its intent and files it under its tag in the tabbed panel's
	 * LocalActivityManager, where TabHost puts an opened tab on a device, so that the panel's
	 * store() saves it.
	 */
	public static <T extends Activity> T abrirPestana(ActivityGroup tabbed, String tag, Class<T> cls) throws Exception {
		Intent intent = pestana(tabbed, tag);
		T tab = Robolectric.buildActivity(cls, intent).setup().get();
		// LocalActivityRecord is not public, so it is built by name through reflection.
		Object record = ReflectionHelpers.callConstructor(Class.forName("android.app.LocalActivityManager$LocalActivityRecord"),
				ClassParameter.from(String.class, tag), ClassParameter.from(Intent.class, intent));
		ReflectionHelpers.setField(record, "activity", tab);
		// mActivities is the manager's private map, keyed by tab tag.
		ReflectionHelpers.<Map<String, Object>>getField(tabbed.getLocalActivityManager(), "mActivities").put(tag, record);
		return tab;
	}

	/** The texts that a view shows, its children's in order. */
	public static String textos(View view) {
		// Buttons and EditTexts are TextViews too, so they also count here.
		if (view instanceof TextView)
			return ((TextView) view).getText() + " ";
		String textos = "";
		// The instanceof test in the condition makes a plain View add nothing.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			textos += textos(((ViewGroup) view).getChildAt(i));
		return textos;
	}
}
