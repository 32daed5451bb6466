/*
 * Drives printing through the screens under Robolectric and checks the output as text, PDF pages
 * or bytes. Helpers build a client with one invoice, optionally grown to three sheets or joined by
 * an order and a repair, all committed through the workspace. Documents are prepared before
 * toString or toRTF renders them for a printer type. imprimirFactura and previsualizar raise the
 * print dialog by leaving a panel, press a button, then read the activity or chooser started next.
 * Each test resets external storage and FileProvider's cache so shared files map onto that test's
 * storage.
 */
package com.norbelia.autoventa.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.norbelia.autoventa.Datos;
import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Workspace;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.agenda.LineaFactura;
import com.norbelia.autoventa.persist.agenda.LineaPedido;
import com.norbelia.autoventa.persist.agenda.LineaReparacion;
import com.norbelia.autoventa.persist.agenda.Pedido;
import com.norbelia.autoventa.persist.agenda.Reparacion;
import com.norbelia.autoventa.persist.aplicacion.Aplicacion;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Maquina;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.print.agenda.FacturaDocument;
import com.norbelia.autoventa.print.agenda.PedidoDocument;
import com.norbelia.autoventa.print.agenda.ReparacionDocument;
import com.norbelia.autoventa.ui.agenda.FacturaTabbedPanel;
import com.norbelia.autoventa.ui.agenda.LiquidacionTabbedPanel;
import com.norbelia.autoventa.ui.agenda.PedidoTabbedPanel;
import com.norbelia.autoventa.ui.agenda.ReparacionTabbedPanel;
import com.norbelia.autoventa.ui.guia.ClienteTablePanel;
import com.norbelia.autoventa.ui.print.DocumentPreviewPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/**
 * Printing as the screens start it: the invoice's layout for PCL and EPSON, Previsualizar and the
 * preview's Compartir, Si to a Bluetooth printer and to PDF, and the clients' two reports.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {

	/**
	 * A fixed moment, so date rows in documents and reports can be compared as exact text.
	 */
	private static final Date FECHA = new GregorianCalendar(2024, Calendar.MARCH, 15, 10, 30).getTime();

	private Workspace ws;

	@Before
	public void start() throws Exception {
		ws = Datos.abrirWorkspace();
		// As on a device, Download/ and Android/ lie in the one external storage.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		// The Android folder is made under that same root, where the preview's PDF is later found
		// under Android/Data.
		new File(Environment.getExternalStorageDirectory(), "Android").mkdir();
		// FileProvider keeps in a static cache the storage root of the first test that shared.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	@After
	public void close() {
		ws.close();
	}

	/** A client with invoice A/numero: 3 x 12,50 at 21% (45,38), of which 10,00 is paid. */
	private Factura factura(String codigo, String razonSocial, int numero) throws Exception {
		// 3 x 12,50 = 37,50, plus 21% = 7,875, printed 7,88, makes 45,38; the 10,00 paid leaves
		// 35,38 pending, as the reports below list.
		ws.beginTransaction();
		Cliente cliente = (Cliente) ws.newEntity("cliente");
		cliente.setCodigo(codigo);
		cliente.setRazonSocial(razonSocial);
		cliente.setVia("Calle Sol 3");
		cliente.setCodigoPostal("08001");
		cliente.setPoblacion("Barcelona");
		ws.store("cliente", cliente);
		// The article code carries the invoice number, so two clients made in one test get
		// distinct articles.
		Articulo articulo = Datos.articulo(ws, "CAF" + numero, "Cafe molido 1kg", 0);
		// Tying the invoice to the open liquidación puts it in that liquidación's totals.
		Factura factura = Datos.factura(ws, cliente, numero, FECHA, Datos.liquidacionAbierta(ws));
		Datos.lineaFactura(ws, factura, articulo, 3, 12.5, 21);
		Datos.cobro(ws, factura, FECHA, 10);
		ws.commit();
		return factura;
	}

	private Aplicacion aplicacion() {
		return (Aplicacion) ws.findEntity("aplicacion", null);
	}

	/**
	 * prepare runs before rendering, so every expected text here comes through the same steps as
	 * the screens' output.
	 */
	private static String texto(FacturaDocument documento, String driver) {
		documento.prepare();
		return documento.toString(driver);
	}

	@Test
	public void theInvoiceIsLaidOutInItsColumnsForPclAndEpson() throws Exception {
		Factura factura = factura("C1", "Bar Pepe", 7);
		aplicacion().setTipoImpresora("PCL");
		// The flags pick the copies: only the client's here; the second flag adds the seller's
		// copy, as the EPSON run shows.
		String pcl = texto(new FacturaDocument(factura, new boolean[] { true, false, false }), "PCL");
		// A limit of -1 keeps trailing empty strings, so indexes count every printed row up to the
		// last.
		String[] filas = pcl.split("\r\n", -1);
		// The first row opens with the printer type's setup sequence followed by padding.
		assertEquals("\u001b(s0p16.67h12.0v0s0b3T          ", filas[0]);
		assertEquals("         No de factura:     A/7", filas[8]);
		assertEquals("         Fecha de factura:  15/03/2024 10:30", filas[9]);
		assertEquals("         Cliente:           C1 Bar Pepe", filas[10]);
		// An item row: code, description, quantity 3, price 12,50 and amount 37,50 in fixed
		// columns.
		assertEquals("       CAF7    Cafe molido 1kg                     3       12,50           37,50", filas[19]);
		// The tax summary row: base 37,50, rate 21,00 %, tax 7,88 and the total 45,38.
		assertEquals("               37,50       21,00 %    7,88                                 45,38", filas[37]);
		// The total stands on the caption row, as on EPSON.
		assertEquals("        * * *  FACTURA PARA EL CLIENTE  * * *                              45,38", filas[42]);
		// The sheet ends with a form feed standing as its own row.
		assertEquals("\f", filas[44]);

		aplicacion().setTipoImpresora("EPSON");
		String epson = texto(new FacturaDocument(factura, new boolean[] { true, true, false }), "EPSON");
		filas = epson.split("\r\n", -1);
		// EPSON's setup and wider columns put the same rows at other indexes than on PCL.
		assertEquals("\u001bk2\u001bM", filas[0]);
		assertEquals("         No de factura:     A/7", filas[11]);
		assertEquals("       CAF7     Cafe molido 1kg                                 3            12,50           37,50", filas[21]);
		assertEquals("                    37,50       21,00 %    7,88                                             45,38", filas[39]);
		assertEquals("  * * *  FACTURA PARA EL CLIENTE  * * *                                                    45,38", filas[42]);
		// Each copy starts again with the printer's setup.
		assertEquals("\f\u001bk2\u001bM", filas[44]);
		// The seller copy's caption ends the second copy, whose sheet then closes with a bare form
		// feed.
		assertEquals("  * * *  FACTURA PARA EL VENDEDOR  * * *                                                   45,38", filas[86]);
		assertEquals("\f", filas[88]);
	}

	/** Invoice A/7 of factura() with 32 more lines: three sheets. */
	private Factura facturaDeTresHojas() throws Exception {
		Factura factura = factura("C1", "Bar Pepe", 7);
		// The new lines reuse the first line's article; 33 lines in all need three sheets.
		Articulo articulo = ((LineaFactura) factura.getLineaFacturas().get(0)).getArticulo();
		ws.beginTransaction();
		for (int i = 0; i < 32; i++) {
			Datos.lineaFactura(ws, factura, articulo, 1, 12.5, 21);
		}
		ws.commit();
		return factura;
	}

	@Test
	public void aLongInvoiceNumbersItsSheetsAndPutsEachCopysTotalInOneColumn() throws Exception {
		String texto = texto(new FacturaDocument(facturaDeTresHojas(), new boolean[] { true, true, true }), "N/C");
		// Checking that "de 32" is absent makes sure the count read 3 and not a longer number
		// starting with 3.
		assertTrue(texto.contains("Hoja:1 de 3") && texto.contains("Hoja:2 de 3") && !texto.contains("de 32"));
		// The last sheet of each copy carries the total on its caption row.
		List<Integer> finales = new ArrayList<Integer>();
		for (String fila : texto.split("\r\n")) {
			// Rows ending a copy: a FACTURA PARA caption or ALBARAN followed by the total; equal
			// lengths mean each total ends in the same column.
			if (fila.matches(" +(\\* \\* \\*  FACTURA PARA .*|ALBARAN) +[0-9.,]+"))
				finales.add(fila.length());
		}
		assertEquals(Arrays.asList(finales.get(0), finales.get(0), finales.get(0)), finales);
	}

	@Test
	public void aLongInvoiceMakesOneRtfGroup() throws Exception {
		FacturaDocument documento = new FacturaDocument(facturaDeTresHojas(), new boolean[] { true, false, false });
		documento.prepare();
		String rtf = documento.toRTF();
		// Removing each kind of brace shortens the text by its count, so equal lengths mean as
		// many groups open as close.
		assertEquals(rtf.replace("{", "").length(), rtf.replace("}", "").length());
		// The text ends with one closing brace after the last paragraph mark.
		assertTrue(rtf.endsWith("\\par }"));
	}

	/**
	 * An order and a repair ("No calienta") of the invoice's client and seller, A/3 and A/4, each
	 * with a line per precio, iva and descuento given (quantity 3).
	 */
	private Object[] pedidoYReparacion(Factura factura, double[]... lineas) throws Exception {
		// Headers are stored first, then one order line and one repair line per entry of lineas,
		// each 3 units at that entry's precio, iva and descuento.
		ws.beginTransaction();
		Pedido pedido = (Pedido) ws.newEntity("pedido");
		pedido.setSerie("A");
		pedido.setNumero(3);
		pedido.setFecha(FECHA);
		pedido.setCliente(factura.getCliente());
		pedido.setVendedor(factura.getVendedor());
		ws.store("pedido", pedido);
		Reparacion reparacion = (Reparacion) ws.newEntity("reparacion");
		reparacion.setSerie("A");
		reparacion.setNumero(4);
		reparacion.setFecha(FECHA);
		reparacion.setCliente(factura.getCliente());
		reparacion.setVendedor(factura.getVendedor());
		reparacion.setDescripcion("No calienta");
		ws.store("reparacion", reparacion);
		for (double[] linea : lineas) {
			LineaPedido lineaPedido = (LineaPedido) ws.newEntity("lineapedido");
			lineaPedido.setPedido(pedido);
			lineaPedido.setCantidad(3d);
			lineaPedido.setPrecio(linea[0]);
			lineaPedido.setIva(linea[1]);
			lineaPedido.setDescuento(linea[2]);
			ws.store("lineapedido", lineaPedido);
			LineaReparacion lineaReparacion = (LineaReparacion) ws.newEntity("lineareparacion");
			lineaReparacion.setReparacion(reparacion);
			lineaReparacion.setCantidad(3d);
			lineaReparacion.setPrecio(linea[0]);
			lineaReparacion.setIva(linea[1]);
			lineaReparacion.setDescuento(linea[2]);
			ws.store("lineareparacion", lineaReparacion);
		}
		ws.commit();
		return new Object[] { pedido, reparacion };
	}

	/** The PCL text of the client's copy, split in sheets and rows. */
	private static List<String[]> hojasPcl(Object documento) {
		// The document class follows the entity's type; each array asks for the client's copy
		// only, with one flag fewer for orders and repairs than for invoices.
		String texto;
		if (documento instanceof Pedido) {
			PedidoDocument pedido = new PedidoDocument((Pedido) documento, new boolean[] { true, false });
			pedido.prepare();
			texto = pedido.toString("PCL");
		} else if (documento instanceof Reparacion) {
			ReparacionDocument reparacion = new ReparacionDocument((Reparacion) documento, new boolean[] { true, false });
			reparacion.prepare();
			texto = reparacion.toString("PCL");
		} else {
			texto = texto(new FacturaDocument((Factura) documento, new boolean[] { true, false, false }), "PCL");
		}
		List<String[]> hojas = new ArrayList<String[]>();
		// A form feed ends each sheet, and CR LF splits its rows.
		for (String hoja : texto.split("\f"))
			hojas.add(hoja.split("\r\n"));
		return hojas;
	}

	@Test
	public void withThreeTaxRatesTheGrandTotalLeavesTheThirdTaxRowWhole() throws Exception {
		Factura factura = factura("C1", "Bar Pepe", 7);
		// Lines at 4%, 10% and 21% give 31,20 + 33,00 + 45,375 = 109,575, printed 109,58; the
		// invoice gets the same two lines beside its 21% one.
		Object[] documentos = pedidoYReparacion(factura, new double[] { 10, 4, 0 }, new double[] { 10, 10, 0 },
				new double[] { 12.5, 21, 0 });
		ws.beginTransaction();
		Articulo articulo = ((LineaFactura) factura.getLineaFacturas().get(0)).getArticulo();
		Datos.lineaFactura(ws, factura, articulo, 3, 10, 4);
		Datos.lineaFactura(ws, factura, articulo, 3, 10, 10);
		ws.commit();
		aplicacion().setTipoImpresora("PCL");
		for (Object documento : new Object[] { documentos[0], documentos[1], factura }) {
			String[] filas = hojasPcl(documento).get(0);
			// Row 39 is the third tax row, 21%, still showing its own 7,88 and 45,38, while the
			// grand total stands on caption row 42.
			assertTrue(filas[39], filas[39].endsWith(" 45,38") && filas[39].contains(" 21,00 %    7,88 "));
			assertTrue(filas[42], filas[42].matches(" +\\* \\* \\*  [A-Z]+ PARA EL CLIENTE  \\* \\* \\* +109,58"));
		}
	}

	@Test
	public void discountedLinesAndTheMachineStayInTheItemRows() throws Exception {
		Factura factura = factura("C1", "Bar Pepe", 7);
		double[][] lineas = new double[15][];
		// All fifteen entries share one array of price 2, 21% and 10% discount; it is only read.
		Arrays.fill(lineas, new double[] { 2, 21, 10 });
		Object[] documentos = pedidoYReparacion(factura, lineas);
		LineaFactura primera = (LineaFactura) factura.getLineaFacturas().get(0);
		ws.beginTransaction();
		for (int i = 0; i < 15; i++) {
			// The invoice keeps its first line, discounted too, and gains fourteen of 3 x 2 at
			// 21%, so each document has fifteen discounted lines.
			LineaFactura linea = i == 0 ? primera : Datos.lineaFactura(ws, factura, primera.getArticulo(), 3, 2, 21);
			linea.setDescuento(10d);
			ws.store("lineafactura", linea);
		}
		ws.commit();
		// With a machine the order is an albarán: the discount row carries the quantity, no price.
		Maquina maquina = (Maquina) ws.newEntity("maquina");
		// The machine is never stored; setting it on the order object is enough for the order
		// document built from it.
		maquina.setModelo("Expreso 2");
		((Pedido) documentos[0]).setMaquina(maquina);
		aplicacion().setTipoImpresora("PCL");
		for (Object documento : new Object[] { documentos[0], documentos[1], factura }) {
			// Every line's discount row, on PCL's item rows 19 to 33 of its sheet.
			int filas = 0;
			for (String[] hoja : hojasPcl(documento)) {
				for (int i = 0; i < hoja.length; i++) {
					// Only the order's discount row ends with the bare quantity; the repair's and
					// the invoice's carry more text after the 3.
					if (hoja[i].matches(" +Descuento 10,00% +3( .*)?")) {
						assertTrue(documento + " " + i, i >= 19 && i <= 33);
						assertEquals(hoja[i], documento instanceof Pedido, hoja[i].endsWith(" 3"));
						filas++;
					}
				}
			}
			// Fifteen rows per document means no discount row was lost or doubled across sheets.
			assertEquals(documento.toString(), 15, filas);
		}
	}

	@Test
	public void thePreviewsPdfStartsEverySheetWithTheCompanyHeading() throws Exception {
		Factura factura = facturaDeTresHojas();
		aplicacion().setTipoImpresora("PCL");
		// Asks for the company heading on each sheet; three sheets per copy for three copies make
		// nine PDF pages.
		aplicacion().setImprimirCabecera(Boolean.TRUE);
		FacturaTabbedPanel panel = imprimirFactura(factura, DialogInterface.BUTTON_NEUTRAL);
		DocumentPreviewPanel preview = Robolectric.buildActivity(DocumentPreviewPanel.class,
				shadowOf(panel).getNextStartedActivity()).setup().get();
		Datos.pulsar(preview.findViewById(R.id.btnCompartir));

		// Three sheets for each of the three copies, each with the company's name on its first row.
		PdfReader reader = new PdfReader(new File(Environment.getExternalStorageDirectory(),
				"Android/Data/previsualizacion.pdf").getPath());
		assertEquals(9, reader.getNumberOfPages());
		for (int pagina = 1; pagina <= 9; pagina++) {
			String texto = PdfTextExtractor.getTextFromPage(reader, pagina);
			// Splitting with limit -1 gives one more piece than there are occurrences, so exactly
			// one heading per page.
			assertEquals(texto, 1, texto.split("AutoVenta", -1).length - 1);
		}
		reader.close();
	}

	/** Opens the invoice from its list (read-only) and leaves it: the print dialog. */
	private FacturaTabbedPanel imprimirFactura(Factura factura, int boton) {
		FacturaTabbedPanel panel = Robolectric.buildActivity(FacturaTabbedPanel.class,
				new Intent().putExtra("entity", factura.getId()).putExtra("readOnly", true)).setup().get();
		panel.onBackPressed();
		// Idling the main looper after the press lets the panel start its next activity or task
		// before the test reads it.
		Datos.pulsar(ShadowAlertDialog.getLatestAlertDialog().getButton(boton));
		shadowOf(Looper.getMainLooper()).idle();
		return panel;
	}

	/** Waits for PrinterBluetoothTask to finish the panel. */
	private static void esperar(Activity panel) throws InterruptedException {
		// The assertion after the wait fails the test if the wait returned without the panel
		// finishing.
		Datos.esperar(panel::isFinishing);
		assertTrue(panel.isFinishing());
	}

	/** The PDF's file from the share chooser's content URI, checked to hold the text. */
	private static void compartido(Intent chooser, String fichero, String contiene) throws IOException {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, which carries the PDF's content URI as its stream.
		Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", envio.getType());
		Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
		// The path maps the file under external storage, which is why setup clears FileProvider's
		// cache.
		assertEquals("content://com.norbelia.autoventa.provider/external/" + fichero, uri.toString());
		File pdf = new File(Environment.getExternalStorageDirectory(), fichero);
		PdfReader reader = new PdfReader(pdf.getPath());
		String pagina = PdfTextExtractor.getTextFromPage(reader, 1);
		reader.close();
		assertTrue(pagina, pagina.contains(contiene));
		// Deleting the file keeps a later check from finding it.
		assertTrue(pdf.delete());
	}

	@Test
	public void previsualizarShowsTheInvoiceAndCompartirSharesItsPdf() throws Exception {
		Factura factura = factura("C1", "Bar Pepe", 7);
		FacturaTabbedPanel panel = imprimirFactura(factura, DialogInterface.BUTTON_NEUTRAL);
		// Previsualizar finishes the panel and starts the preview with the rendered text.
		assertTrue(panel.isFinishing());
		Intent intent = shadowOf(panel).getNextStartedActivity();
		assertEquals(DocumentPreviewPanel.class.getName(), intent.getComponent().getClassName());
		// The pending total preselects the Albarán copy too.
		String texto = texto(new FacturaDocument(factura, new boolean[] { true, true, true }), "N/C");
		// The preview receives exactly the three copies rendered for N/C.
		assertEquals(texto, intent.getStringExtra("text"));

		DocumentPreviewPanel preview = Robolectric.buildActivity(DocumentPreviewPanel.class, intent).setup().get();
		String html = shadowOf((WebView) preview.findViewById(R.id.preview_text)).getLastLoadDataWithBaseURL().data;
		// The WebView's HTML holds the client row, the albarán copy and an hr rule.
		assertTrue(html.contains("C1 Bar Pepe") && html.contains("ALBARAN") && html.contains("<hr>"));
		Datos.pulsar(preview.findViewById(R.id.btnCompartir));
		compartido(shadowOf(preview).getNextStartedActivity(), "Android/Data/previsualizacion.pdf", "C1 Bar Pepe");
		// Menu item 100 shares the same PDF and reaches the same chooser as the button.
		preview.onOptionsItemSelected(new RoboMenuItem(100));
		compartido(shadowOf(preview).getNextStartedActivity(), "Android/Data/previsualizacion.pdf", "C1 Bar Pepe");
	}

	/** createRfcommSocket is hidden and has no shadow: the bonded device's socket stands in. */
	@Implements(BluetoothDevice.class)
	public static class ShadowImpresora extends ShadowBluetoothDevice {
		@Implementation
		protected BluetoothSocket createRfcommSocket(int canal) throws IOException {
			// The test relies on this returning the socket whose output stream it replaced, so
			// bytes the print task writes reach recibido.
			return createRfcommSocketToServiceRecord(null);
		}
	}

	@Test
	@Config(shadows = ShadowImpresora.class)
	public void siSendsTheInvoiceToTheBondedPrinter() throws Exception {
		Factura factura = factura("C1", "Bar Pepe", 7);
		aplicacion().setTipoImpresora("EPSON");
		aplicacion().setImpresora("00:11:22:AA:BB:CC");
		// The permission, the enabled adapter and the bonded device lay the path the print task
		// takes to the printer's socket.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice impresora = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
		shadowOf(adapter).setBondedDevices(Collections.singleton(impresora));
		final ByteArrayOutputStream recibido = new ByteArrayOutputStream();
		// Each byte written to the socket is copied into recibido, so what reached the printer can
		// be compared as text.
		shadowOf(impresora.createRfcommSocketToServiceRecord(null)).setOutputStream(new PipedOutputStream() {
			@Override
			public void write(int b) {
				recibido.write(b);
			}
		});

		esperar(imprimirFactura(factura, DialogInterface.BUTTON_POSITIVE));
		String texto = texto(new FacturaDocument(factura, new boolean[] { true, true, true }), "EPSON");
		// ISO-8859-1 maps each byte to one character, so the bytes compare one for one with the
		// three copies rendered for EPSON.
		assertEquals(texto, recibido.toString("ISO-8859-1"));
	}

	@Test
	public void siWithThePdfPrinterWritesAndSharesThePdf() throws Exception {
		Factura factura = factura("C1", "Bar Pepe", 7);
		// The seeded printer type is PDF, so Si writes and shares a PDF.
		assertEquals("PDF", aplicacion().getTipoImpresora());
		esperar(imprimirFactura(factura, DialogInterface.BUTTON_POSITIVE));
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The chooser is started from the application rather than an activity, so it must carry
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Si's PDF goes under Download, the preview's under Android/Data.
		compartido(chooser, "Download/previsualizacion.pdf", "C1 Bar Pepe");
	}

	@Test
	public void aPdfThatCannotBeWrittenIsNotShared() throws Exception {
		Factura factura = factura("C1", "Bar Pepe", 7);
		// A folder stands where each PDF goes, so neither file can be written.
		File descarga = new File(Environment.getExternalStorageDirectory(), "Download/previsualizacion.pdf");
		File vista = new File(Environment.getExternalStorageDirectory(), "Android/Data/previsualizacion.pdf");
		assertTrue(descarga.mkdirs() && vista.mkdirs());

		// Si still finishes the panel but starts no chooser when the file cannot be written.
		esperar(imprimirFactura(factura, DialogInterface.BUTTON_POSITIVE));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		FacturaTabbedPanel panel = imprimirFactura(factura, DialogInterface.BUTTON_NEUTRAL);
		DocumentPreviewPanel preview = Robolectric.buildActivity(DocumentPreviewPanel.class,
				shadowOf(panel).getNextStartedActivity()).setup().get();
		Datos.pulsar(preview.findViewById(R.id.btnCompartir));
		assertNull(shadowOf(preview).getNextStartedActivity());
		// Compartir shows a toast starting with Error PDF instead of sharing.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error PDF "));
		// The folders are removed so storage is left as found.
		assertTrue(descarga.delete() && vista.delete());
	}

	/** Presses Previsualizar in the print dialog in view and returns the preview's text. */
	private static String previsualizar(Activity panel) {
		// Previsualizar is the neutral button; the preview receives the document as its text
		// extra.
		Datos.pulsar(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(panel).getNextStartedActivity();
		assertEquals(DocumentPreviewPanel.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("text");
	}

	@Test
	public void previsualizarFromPedidoReparacionAndLiquidacion() throws Exception {
		Factura factura = factura("C1", "Bar Pepe", 7);
		Object[] documentos = pedidoYReparacion(factura, new double[] { 4, 10, 0 });
		Pedido pedido = (Pedido) documentos[0];
		Reparacion reparacion = (Reparacion) documentos[1];

		Activity panel = Robolectric.buildActivity(PedidoTabbedPanel.class,
				new Intent().putExtra("entity", pedido.getId()).putExtra("readOnly", true)).setup().get();
		panel.onBackPressed();
		String texto = previsualizar(panel);
		// Each panel renders its own document: the order with its number and seller copy, the
		// repair with its fault text and technician copy.
		assertTrue(texto, texto.contains("No de pedido:      A/3") && texto.contains("PEDIDO PARA EL VENDEDOR"));

		panel = Robolectric.buildActivity(ReparacionTabbedPanel.class,
				new Intent().putExtra("entity", reparacion.getId()).putExtra("readOnly", true)).setup().get();
		panel.onBackPressed();
		texto = previsualizar(panel);
		assertTrue(texto, texto.contains("Averia : No calienta") && texto.contains("HOJA PARA EL TÉCNICO"));

		// Main opens the open liquidación (entity 0); saving it asks to print.
		panel = Robolectric.buildActivity(LiquidacionTabbedPanel.class, new Intent().putExtra("entity", 0)).setup().get();
		Datos.pulsar(panel.findViewById(R.id.buttonEnviar));
		texto = previsualizar(panel);
		// A/7 is the only invoice in the open liquidación, so its billing total is that invoice's
		// 45,38.
		assertTrue(texto, texto.contains("TOTAL FACTURACION.................:          45,38"));
	}

	/** Chooses the report in the options menu and presses Previsualizar. */
	private static String informe(ClienteTablePanel panel, int opcion) {
		// Option 1 gives the pending invoices report and option 2 the billing report, as the test
		// below reads them.
		panel.onOptionsItemSelected(new RoboMenuItem(opcion));
		return previsualizar(panel);
	}

	@Test
	public void theClientsReportsListTheirInvoices() throws Exception {
		factura("C1", "Bar Pepe", 7);
		factura("C2", "Cafeteria Luz", 8);
		ClienteTablePanel panel = Robolectric.buildActivity(ClienteTablePanel.class, new Intent()).setup().get();

		// Nothing selected: every client.
		String[] cobros = informe(panel, 1).split("\r\n");
		// Both clients appear, each invoice 45,38 less 10,00 paid = 35,38 pending, for 70,76 in
		// all.
		assertEquals("                          *** FACTURAS PENDIENTES ***", cobros[6]);
		assertEquals("       C1    Bar Pepe                       A-7         15/03/2024      35,38", cobros[12]);
		assertEquals("       C2    Cafeteria Luz                  A-8         15/03/2024      35,38", cobros[16]);
		assertEquals("                                                         TOTAL ...      70,76", cobros[21]);

		ListView lista = (ListView) panel.findViewById(R.id.listview);
		// Ticks the first child checkbox of each of the two list rows, selecting both clients.
		for (int i = 0; i < 2; i++) {
			((CheckBox) ((ViewGroup) lista.getAdapter().getView(i, null, lista)).getChildAt(0)).setChecked(true);
		}
		String[] facturacion = informe(panel, 2).split("\r\n");
		assertEquals("       C1  Bar Pepe", facturacion[12]);
		// Per invoice: base 37,50, tax 7,88, total 45,38; two invoices make 90,76.
		assertEquals("                       A-7         15/03/2024      37,50      7,88      45,38", facturacion[14]);
		assertEquals("       C2  Cafeteria Luz", facturacion[18]);
		assertEquals("                                                         TOTAL ...      90,76", facturacion[25]);
	}
}
