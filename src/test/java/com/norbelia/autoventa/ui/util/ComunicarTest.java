/*
 * Tests Comunicar's load, send and update buttons against a local OfficeServer that serves files
 * from a temporary "datos" folder and writes what it receives into "recibidos". Before each test
 * the server starts on port 0, and its actual port is stored with the application's server path,
 * so the device talks to it; after each test it is stopped. Each test writes the XML files the
 * load will read, presses a button on a freshly built Comunicar, waits for the progress dialog to
 * close, and checks the log text and the workspace. The update test runs a second server on port
 * 80 for the program files.
 */
package com.norbelia.autoventa.ui.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.norbelia.autoventa.Datos;
import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.Workspace;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.agenda.LineaFactura;
import com.norbelia.autoventa.persist.aplicacion.Aplicacion;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.stock.Articulo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import office.OfficeServer;

/**
 * Cargar and Descargar against the office-server stand-in on a free loopback port, and
 * Actualizar programa against one on port 80.
 */
@RunWith(RobolectricTestRunner.class)
public class ComunicarTest {

	/**
	 * JUnit creates the folder for each test and removes it afterwards, so files written in one
	 * test never reach another.
	 */
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	private Workspace ws;
	private OfficeServer server;
	private File datos;
	private File recibidos;

	@Before
	public void start() throws IOException, PersistenceException {
		ws = Datos.abrirWorkspace();
		datos = carpeta.newFolder("datos");
		recibidos = new File(carpeta.getRoot(), "recibidos");
		// The server is built with a user and password that the stored settings already match. The
		// wrong-password test changes only the device's password to get a refusal.
		server = new OfficeServer(0, datos, recibidos, "autoventa", "autoventa");
		Aplicacion aplicacion = (Aplicacion) ws.findEntity("aplicacion", null);
		aplicacion.setRutaServidor("http://127.0.0.1:" + server.getPort() + "/autoventa");
		Datos.guardar(ws, "aplicacion", aplicacion);
	}

	@After
	public void stop() {
		server.stop();
		ws.close();
	}

	/** Presses the button and waits for the task, as the progress dialog tells. */
	private String pulsar(int boton) throws InterruptedException {
		// A new Comunicar is built for every press, so the second load in one test returns only
		// its own log.
		Comunicar comunicar = Robolectric.buildActivity(Comunicar.class).setup().get();
		Datos.pulsar(comunicar.findViewById(boton));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Waits until the dialog is gone; the assertion after it turns a wait that ran out into a
		// failure.
		Datos.esperar(() -> !dialog.isShowing());
		assertFalse(dialog.isShowing());
		return ((EditText) comunicar.findViewById(R.id.edtTexto)).getText().toString();
	}

	/**
	 * Rewrites cliente.xml with the single client C1, so a second load reads the new name.
	 */
	private void clientes(String razonSocial) throws IOException {
		Files.write(new File(datos, "cliente.xml").toPath(), ("<clientes><cliente><codigo>C1</codigo>"
				+ "<razonSocial>" + razonSocial + "</razonSocial><vendedor>01</vendedor><fechaAlta>20240105</fechaAlta>"
				+ "</cliente></clientes>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Rewrites tarifa.xml with one tarifa of client C1 for CAF.
	 */
	private void tarifas(String precio) throws IOException {
		Files.write(new File(datos, "tarifa.xml").toPath(), ("<tarifas><tarifa><cliente>C1</cliente><articulo>CAF</articulo>"
				+ "<precio>" + precio + "</precio></tarifa></tarifas>").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void cargarBringsTheServersTablesAndKeepsTheRowsTheDeviceHolds() throws Exception {
		clientes("Bar Centro");
		Files.write(new File(datos, "articulo.xml").toPath(), ("<articulos><articulo><codigo>CAF</codigo>"
				+ "<descripcion>Café</descripcion><precio>12.5</precio><fechaTarifa>20240101</fechaTarifa>"
				+ "</articulo></articulos>").getBytes(StandardCharsets.UTF_8));
		tarifas("13.5");

		String texto = pulsar(R.id.btnCargar);

		Cliente cliente = (Cliente) ws.findEntity("cliente", new String[] { "C1" });
		assertEquals("Bar Centro", cliente.getRazonSocial());
		// The loaded client is linked to the device's seller.
		assertEquals(ws.findEntity("vendedor", null), cliente.getVendedor());
		// The article keeps its own price of 12.5 from articulo.xml; the tarifa's 13.5 is stored
		// apart.
		assertEquals(12.5, ((Articulo) ws.findEntity("articulo", new String[] { "CAF" })).getPrecio(), 0);
		assertTrue(texto, texto.contains("cliente: 1 cargados"));
		// The log reports each table, including one the server does not have, and the
		// administrator password stays unchanged.
		assertTrue(texto, texto.contains("aplicacion: no está en el servidor"));
		assertEquals("admin", ((Aplicacion) ws.findEntity("aplicacion", null)).getPasswordAdministrador());

		// The daily load again, after an invoice of the device: its client and article keep their ids.
		ws.beginTransaction();
		// An invoice in the open liquidación with a line of 2 CAF at 12.5 gives the device rows
		// that point at the loaded client and article.
		Factura factura = Datos.factura(ws, cliente, 1, new Date(), Datos.liquidacionAbierta(ws));
		Datos.lineaFactura(ws, factura, (Articulo) ws.findEntity("articulo", new String[] { "CAF" }), 2, 12.5, 0);
		ws.commit();
		clientes("Bar Centro Norte");
		tarifas("12");
		assertTrue(pulsar(R.id.btnCargar).contains("cliente: 1 cargados"));

		// Re-reading by the first load's id finds the new name, so the client was updated in place
		// rather than replaced, and the counts show no duplicates.
		Cliente cargado = (Cliente) ws.refreshEntity("cliente", cliente.getId());
		assertEquals("Bar Centro Norte", cargado.getRazonSocial());
		assertEquals(1, ws.getEntities("cliente", null, null).size());
		assertEquals(1, ws.getEntities("articulo", null, null).size());
		factura = (Factura) ws.refreshEntity("factura", factura.getId());
		// The invoice still points at the same client id, and its line still points at CAF.
		assertEquals(cliente.getId(), factura.getCliente().getId());
		assertEquals("CAF", ((LineaFactura) factura.getLineaFacturas().get(0)).getArticulo().getCodigo());
		assertEquals(1, cargado.getFacturas().size());
		// A table keyed by its own id is replaced whole by the office's rows.
		assertEquals(1, ws.getEntities("tarifa", null, null).size());
		// The client's price for CAF is 12 from the new tarifa, not the article's 12.5, and the
		// old 13.5 tarifa is gone.
		assertEquals(12, ((Articulo) ws.findEntity("articulo", new String[] { "CAF" })).getPrecio(cargado), 0);
	}

	@Test
	public void descargarSendsTheOpenSettlementsInvoices() throws Exception {
		ws.beginTransaction();
		// The client gets an invoice numbered 7 in the open liquidación, which is the invoice that
		// Descargar is expected to send.
		Cliente cliente = Datos.cliente(ws, "C1", "");
		Datos.factura(ws, cliente, 7, new Date(), Datos.liquidacionAbierta(ws));
		ws.commit();

		String texto = pulsar(R.id.btnDescargar);

		assertTrue(texto, texto.contains("factura: 1 enviados"));
		String xml = new String(Files.readAllBytes(new File(recibidos, "factura.xml").toPath()), StandardCharsets.UTF_8);
		// The sent file begins with an XML declaration and wraps each invoice under a facturas
		// root, giving its number and client code.
		assertTrue(xml, xml.startsWith("<?xml") && xml.contains("<facturas><factura>"));
		assertTrue(xml, xml.contains("<numero>7</numero>") && xml.contains("<cliente>C1</cliente>"));
		// The liquidación is sent alongside as its own file.
		assertTrue(new File(recibidos, "liquidacion.xml").isFile());
	}

	@Test
	public void aWrongPasswordIsRefusedAndSaid() throws Exception {
		Files.write(new File(datos, "cliente.xml").toPath(),
				"<clientes><cliente><codigo>C1</codigo></cliente></clientes>".getBytes(StandardCharsets.UTF_8));
		Aplicacion aplicacion = (Aplicacion) ws.findEntity("aplicacion", null);
		// Only the device's password differs from the server's.
		aplicacion.setPasswordServidor("otra");
		Datos.guardar(ws, "aplicacion", aplicacion);

		String texto = pulsar(R.id.btnCargar);

		assertTrue(texto, texto.contains("El servidor no acepta el usuario o la contraseña"));
		// A refused login loads nothing, even though cliente.xml is there.
		assertNull(ws.findEntity("cliente", new String[] { "C1" }));
	}

	@Test
	public void actualizarProgramaDownloadsANewerVersionAndOpensTheInstaller() throws Exception {
		// URL_SOURCE's host reaches this machine through the test JVM's hosts file, on port 80.
		File programa = carpeta.newFolder("programa");
		// The version file holds versionCode and versionName, separated by semicolons.
		Files.write(new File(programa, InformacionAplicacion.VERSION_FILE).toPath(),
				"versionCode = 305;versionName = 3.05;".getBytes(StandardCharsets.UTF_8));
		// Four bytes stand in for the package, so the downloaded file's length can be checked.
		Files.write(new File(programa, InformacionAplicacion.APK_NAME).toPath(), new byte[] { 'P', 'K', 3, 4 });
		// Serves the program folder on port 80; it is stopped in finally so the port is freed even
		// when a check fails.
		OfficeServer actualizaciones = new OfficeServer(80, programa, recibidos, "autoventa", "autoventa");
		try {
			Comunicar comunicar = Robolectric.buildActivity(Comunicar.class).setup().get();
			Datos.pulsar(comunicar.findViewById(R.id.btnActualizarPrograma));
			// Comunicar finishes once it has started the installer.
			Datos.esperar(comunicar::isFinishing);
			Intent instalar = shadowOf(comunicar).getNextStartedActivity();
			// The installer intent carries the package MIME type and a content URI rather than a
			// file path.
			assertEquals("application/vnd.android.package-archive", instalar.getType());
			assertEquals("content", instalar.getData().getScheme());
			File apk = new File(Environment.getExternalStorageDirectory(), "download/" + InformacionAplicacion.APK_NAME);
			// The package is saved under download/ in external storage with all four bytes.
			assertEquals(4, apk.length());

			// A five-digit versionCode makes the first entry as long as the rest: the versionName is read too.
			Files.write(new File(programa, InformacionAplicacion.VERSION_FILE).toPath(),
					"versionCode = 30500;versionName = 3.05;".getBytes(StandardCharsets.UTF_8));
			// getVersionFromServer returns the code and the name as strings, in that order.
			assertArrayEquals(new String[] { "30500", "3.05" }, new InformacionAplicacion(comunicar)
					.getVersionFromServer(InformacionAplicacion.URL_SOURCE + InformacionAplicacion.VERSION_FILE));
		} finally {
			actualizaciones.stop();
		}
	}
}
