/*
 * Tests the main screen and what it opens, driving each activity under Robolectric and reading the
 * results back from views, shadows of the Bluetooth adapter, sockets, toasts and dialogs, and
 * started intents. Most tests begin with Start.startMain, and the Datos helpers tap controls only
 * once they are on screen. Background work is brought forward by idling the main looper or by
 * polling with Datos.esperar. The workspace that Main hands out is shared between tests and is
 * closed after each one.
 */
package com.norbelia.autoventa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelia.autoventa.persist.Workspace;
import com.norbelia.autoventa.ui.aplicacion.AplicacionPanel;
import com.norbelia.autoventa.ui.util.Configuracion;
import com.norbelia.autoventa.ui.util.DeviceListActivity;
import com.norbelia.autoventa.ui.util.map.AutoventaMapView;
import com.norbelia.autoventa.util.BluetoothDevicesTest;
import com.norbelia.autoventa.util.Preferencias;

import org.acra.ErrorReporter;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.overlay.ArrayItemizedOverlay;
import org.mapsforge.core.model.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The main screen and what it opens: the summary, also after a recreation, the error log,
 * Configuración, the map and the printer picker of the aplicación tab; and util.BluetoothDevicesTest,
 * the Bluetooth test screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * JUnit runs this after every test, also after a failing one, so no test leaves an open
	 * workspace behind.
	 */
	@After
	public void close() {
		Main.getWorkspace().close();
	}

	/**
	 * The assertions look for labels padded with spaces, such as "Clientes       : 0", so they
	 * depend on the exact padding in this text.
	 */
	private static String informacion(Main main) {
		return ((TextView) main.findViewById(R.id.txtInformacion)).getText().toString();
	}

	@Test
	public void summaryShowsTheSellerAndATapAddsDebtAndErrors() throws Exception {
		Main main = Start.startMain();
		assertEquals("Empresa de Pruebas S.L. - AutoVenta",
				((TextView) main.findViewById(R.id.txtNombreEmpresa)).getText().toString());
		String texto = informacion(main);
		assertTrue(texto, texto.contains("Vendedor       : Vendedor 01"));
		assertTrue(texto, texto.contains("Clientes       : 0"));
		assertTrue(texto, texto.contains("Próxima Factura: 1"));
		// Before the first tap the summary has no debt line; the tap below adds the debt, with a
		// decimal comma, and the error section.
		assertFalse(texto.contains("Total Deuda"));

		Datos.pulsar(main.findViewById(R.id.txtInformacion));
		texto = informacion(main);
		assertTrue(texto, texto.contains("Total Deuda    : 0,00"));
		assertTrue(texto, texto.contains("Error       : "));
	}

	@Test
	public void aMainRecreatedDuringTheStartOrInANewProcessShowsTheSummary() throws Exception {
		// A rotation while the startup task has not run yet: the new Main waits for it.
		List<Runnable> pendientes = new ArrayList<>();
		// The AsyncTask runnables are queued in pendientes instead of run, so the startup task is
		// still pending when the activity is recreated; running them only afterwards reproduces a
		// rotation in the middle of the start.
		ShadowPausedAsyncTask.overrideExecutor(pendientes::add);
		ActivityController<Main> arranque = Robolectric.buildActivity(Main.class).setup();
		arranque.recreate();
		pendientes.forEach(Runnable::run);
		// After recreate the controller holds the new Main instance, not the one that started the
		// task.
		Main girada = arranque.get();
		Datos.esperar(() -> girada.findViewById(R.id.txtInformacion) != null);
		assertTrue(informacion(girada).contains("Vendedor       : Vendedor 01"));
		// The latest dialog, the one shown during the start, must have been dismissed once the
		// summary is there.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The process is killed and Main comes back with its saved state on a new workspace.
		Bundle estado = new Bundle();
		// The saved state is taken before the workspace is closed and replaced, as a process
		// killed in the background would leave it.
		arranque.saveInstanceState(estado);
		Main.getWorkspace().close();
		// A new Workspace in AutoventaApplication's static field plays the part of a fresh
		// process, and resetting the AsyncTask shadow drops the queuing executor, so tasks run
		// normally again.
		ReflectionHelpers.setStaticField(AutoventaApplication.class, "ws", new Workspace());
		ShadowPausedAsyncTask.reset();
		Main nueva = Robolectric.buildActivity(Main.class).setup(estado).get();
		Datos.esperar(() -> nueva.findViewById(R.id.txtInformacion) != null);
		assertTrue(informacion(nueva).contains("Vendedor       : Vendedor 01"));
	}

	@Test
	public void aCrashReportLandsInTheErrorLogThatMainShows() throws Exception {
		Main main = Start.startMain();
		// The exception is reported without throwing, as a caught error would be.
		ErrorReporter.getInstance().handleSilentException(new IllegalStateException("fallo de prueba"));
		Preferencias preferencias = new Preferencias(RuntimeEnvironment.getApplication());
		// The report is written on another thread: an emptied file may be read before it is written.
		for (int i = 0; i < 500 && !String.valueOf(preferencias.leerErrores()).contains("Aplicación : AutoVenta"); i++) {
			Thread.sleep(10);
		}
		assertTrue(preferencias.leerErrores().contains("Aplicación : AutoVenta"));
		// The tap that adds the error section has to show the report just written.
		Datos.pulsar(main.findViewById(R.id.txtInformacion));
		assertTrue(informacion(main).contains("IllegalStateException: fallo de prueba"));
	}

	/** Types the password into Configuración's dialog and accepts; returns what Main started. */
	private static Intent configuracion(Main main, String password) {
		Datos.pulsar(main.findViewById(R.id.btnConfiguracion));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(password);
		Datos.pulsar(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when no activity was started, which is what a wrong password gives.
		return shadowOf(main).getNextStartedActivity();
	}

	/** The tabs Configuración opens with: Robolectric's TabHost keeps them by tag. */
	private static String pestanas(Intent intent) {
		Configuracion configuracion = Robolectric.buildActivity(Configuracion.class, intent).setup().get();
		ShadowTabHost tabs = Shadow.extract(configuracion.findViewById(R.id.my_tabhost));
		String pestanas = "";
		for (String tag : new String[] { "aplicacion", "empresa", "vendedor" }) {
			// getSpecByTag gives null for a tab the screen did not add, so only the tabs that are
			// present are listed, each followed by a space.
			pestanas += tabs.getSpecByTag(tag) == null ? "" : tag + " ";
		}
		// trim drops the last space, so a single tab comes out as "aplicacion".
		return pestanas.trim();
	}

	@Test
	public void configuracionAsksForTheAdministratorsPassword() throws Exception {
		Main main = Start.startMain();
		// A wrong password starts nothing; "admin" opens all three tabs, and an empty password
		// opens only aplicacion with the limited extra set.
		assertNull(configuracion(main, "mala"));
		Intent completa = configuracion(main, "admin");
		assertEquals(Configuracion.class.getName(), completa.getComponent().getClassName());
		assertEquals("aplicacion empresa vendedor", pestanas(completa));
		Intent limitada = configuracion(main, "");
		assertTrue(limitada.getBooleanExtra("limited", false));
		assertEquals("aplicacion", pestanas(limitada));
	}

	@Test
	public void mapaShowsTwoPlacesAndATapOpensOne() throws Exception {
		Main main = Start.startMain();
		// Menu item id 1 is the one that starts the map activity.
		main.onOptionsItemSelected(new RoboMenuItem(1));
		Intent intent = shadowOf(main).getNextStartedActivity();
		AutoventaMapView mapa = Robolectric.buildActivity(AutoventaMapView.class, intent).setup().get();
		MapView mapView = (MapView) ((ViewGroup) mapa.findViewById(android.R.id.content)).getChildAt(0);
		ArrayItemizedOverlay overlay = (ArrayItemizedOverlay) mapView.getOverlays().get(0);
		assertEquals(2, overlay.size());
		Point sitio = mapView.toPixels(new GeoPoint(41.452871, 1.973869));
		// The down and up events, 10 ms apart at the same spot 4 pixels above the place's pixel,
		// make a tap on that marker, which opens a dialog titled with its name.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, sitio.x, sitio.y - 4, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, sitio.x, sitio.y - 4, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sant Andreu de la Barca", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void thePrinterButtonPutsTheChosenDevicesAddressInImpresora() throws Exception {
		Start.startMain();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// The device is made the only bonded one, so it becomes row 0 of the picker's paired list.
		BluetoothDevice impresora = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
		shadowOf(adapter).setBondedDevices(Collections.singleton(impresora));
		AplicacionPanel panel = Robolectric.buildActivity(AplicacionPanel.class,
				new Intent().putExtra("entity", 0).putExtra("readOnly", false)).setup().get();
		ImageButton boton = null;
		// The last ImageButton among the touchable fields is taken as the printer button.
		for (View v : panel.findViewById(R.id.layoutEntityFields).getTouchables()) {
			if (v instanceof ImageButton) {
				boton = (ImageButton) v;
			}
		}
		Datos.pulsar(boton);
		Intent pedida = shadowOf(panel).getNextStartedActivityForResult().intent;
		assertEquals(DeviceListActivity.class.getName(), pedida.getComponent().getClassName());

		// The permissions are granted before the picker is built, because its onCreate lists
		// bonded devices only with BLUETOOTH_CONNECT from Android 12 on. Without it the row would
		// be the "no devices" text, which is shorter than 17 characters and so ignored on tap.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		DeviceListActivity lista = Robolectric.buildActivity(DeviceListActivity.class, pedida).setup().get();
		ListView emparejados = (ListView) lista.findViewById(R.id.paired_devices);
		// With no name the row is "\n00:11:22:AA:BB:CC", and its last 17 characters are the
		// address that the picker returns.
		emparejados.performItemClick(emparejados.getAdapter().getView(0, null, emparejados), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(lista).getResultCode());
		// The picker's result is handed to the panel as onActivityResult would deliver it; the
		// panel then writes the address into the impresora field.
		shadowOf(panel).receiveResult(pedida, Activity.RESULT_OK, shadowOf(lista).getResultIntent());

		assertEquals("00:11:22:AA:BB:CC", ((EditText) panel.findViewById(R.id.layoutEntityFields).findViewWithTag("impresora")).getText().toString());
	}

	/** Starts util.BluetoothDevicesTest and taps Buscar. */
	private static BluetoothDevicesTest buscar() throws InterruptedException {
		Start.startMain();
		BluetoothDevicesTest prueba = Robolectric.buildActivity(BluetoothDevicesTest.class).setup().get();
		Datos.pulsar(prueba.findViewById(R.id.bluetoothScan));
		return prueba;
	}

	/** Taps the list's first row once it is on screen, and returns its text. */
	private static String pulsarFila(ListView lista) {
		// Idling the looper for 100 ms lets the list lay out its rows, so getChildAt(0) is not
		// null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View fila = lista.getChildAt(0);
		Datos.enPantalla(fila);
		lista.performItemClick(fila, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) fila).getText().toString();
	}

	@Test
	public void bluetoothDevicesTestTakesNoPlaceholderRowForADevice() throws Exception {
		// With Bluetooth unsupported the paired list shows only its placeholder, and tapping it
		// must not count as a device.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertEquals("No Devices Paired", pulsarFila((ListView) buscar().findViewById(R.id.paired_list)));
		ShadowBluetoothAdapter.setIsBluetoothSupported(true);
		BluetoothDevicesTest prueba = buscar();
		// Ending discovery without any device found leaves the "No Devices" row in the second
		// list.
		prueba.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No Devices", pulsarFila((ListView) prueba.findViewById(R.id.list)));
		assertEquals("devicename", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bluetoothDevicesTestTalksToTheTappedDeviceOffTheMainThread() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice equipo = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
		shadowOf(equipo).setName("Equipo");
		shadowOf(adapter).setBondedDevices(Collections.singleton(equipo));
		// Robolectric hands out one socket, the one the screen connects.
		BluetoothSocket socket = equipo.createRfcommSocketToServiceRecord(UUID.randomUUID());
		AtomicBoolean tarde = new AtomicBoolean();
		CountDownLatch pulsado = new CountDownLatch(1);
		// The device answers once the tap is back, or after five seconds if the tap waits for it.
		new Thread(() -> {
			try {
				// tarde becomes true only if the latch is not released within five seconds, which
				// happens when the tap blocks until the device answers, because the latch is
				// released only after the tap returns.
				tarde.set(!pulsado.await(5, TimeUnit.SECONDS));
				// The trailing zero byte marks the end of the device's answer.
				shadowOf(socket).getInputStreamFeeder().write("hola\0".getBytes());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		assertEquals("Equipo\n00:11:22:AA:BB:CC", pulsarFila((ListView) buscar().findViewById(R.id.paired_list)));
		assertFalse("the tap waited for the device's answer", tarde.get());
		pulsado.countDown();
		Datos.esperar(() -> "hola".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("hola", ShadowToast.getTextOfLatestToast());
		byte[] enviado = new byte[8];
		// At most 8 bytes are read back; the screen must have sent "koi" followed by its zero
		// byte.
		assertEquals("koi\0", new String(enviado, 0, shadowOf(socket).getOutputStreamSink().read(enviado)));
	}

	@Test
	public void bluetoothDevicesTestStopsReadingWhenTheDeviceClosesTheStream() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice equipo = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
		shadowOf(adapter).setBondedDevices(Collections.singleton(equipo));
		BluetoothSocket socket = equipo.createRfcommSocketToServiceRecord(UUID.randomUUID());
		// A full chunk without the end marker, and then the device closes.
		String trozo = "a".repeat(1024);
		shadowOf(socket).getInputStreamFeeder().write(trozo.getBytes());
		shadowOf(socket).getInputStreamFeeder().close();
		ListView emparejados = (ListView) buscar().findViewById(R.id.paired_list);
		pulsarFila(emparejados);
		Datos.esperar(() -> trozo.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(trozo, ShadowToast.getTextOfLatestToast());
		// A second tap finds the stream closed at once.
		pulsarFila(emparejados);
		// On the second tap the closed stream gives nothing, and the toast is the empty string.
		Datos.esperar(() -> "".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ShadowToast.getTextOfLatestToast());
	}
}
