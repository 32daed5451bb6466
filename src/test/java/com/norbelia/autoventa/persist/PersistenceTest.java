/*
 * Checks the rules stored data rests on, against a workspace opened for each test and closed after
 * it. It covers the first start's seed rows and a second start leaving them alone, and how each
 * mapping's XML reader turns element text into typed properties and references into stored
 * entities. It also covers null values, equality of rows read twice, refusal of a missing required
 * property, and a client's debt from its invoices. Rows the tests write go between
 * beginTransaction and commit.
 */
package com.norbelia.autoventa.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norbelia.autoventa.Datos;
import com.norbelia.autoventa.persist.agenda.Cobro;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.agenda.LineaObsequio;
import com.norbelia.autoventa.persist.agenda.LineaReparacion;
import com.norbelia.autoventa.persist.agenda.Liquidacion;
import com.norbelia.autoventa.persist.agenda.Obsequio;
import com.norbelia.autoventa.persist.agenda.Reparacion;
import com.norbelia.autoventa.persist.aplicacion.Aplicacion;
import com.norbelia.autoventa.persist.aplicacion.Empresa;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.util.text.StringFormater;
import com.norbelia.autoventa.xml.EntityXmlReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The first start as Main runs it, the XML the tables are loaded from, and the rules stored data
 * rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

	/**
	 * The current test's workspace; start opens it and close releases it whatever the test's
	 * outcome.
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

	@Test
	public void firstStartLoadsTheSeedsOnce() throws PersistenceException {
		// Looked up with a null key, the seeds give the admin password, a local server path,
		// seller series A tied to the company, one open liquidación of that series and three
		// payment forms.
		Aplicacion aplicacion = (Aplicacion) ws.findEntity("aplicacion", null);
		assertEquals("admin", aplicacion.getPasswordAdministrador());
		assertTrue(aplicacion.getRutaServidor().startsWith("http://127.0.0.1:"));
		Vendedor vendedor = (Vendedor) ws.findEntity("vendedor", null);
		assertEquals("A", vendedor.getSerie());
		assertEquals(ws.findEntity("empresa", null), vendedor.getEmpresa());
		List<Entity> abiertas = ws.getEntities("liquidacion", "cerrada=0", null);
		assertEquals(1, abiertas.size());
		assertEquals("A", ((Liquidacion) abiertas.get(0)).getSerie());
		assertEquals(3, ws.getEntities("formapago", null, null).size());

		// The seller is changed and the context set again, as a later start would; the new name
		// read back shows the seeds were not loaded over the stored row.
		vendedor.setNombre("Cambiado");
		Datos.guardar(ws, "vendedor", vendedor);
		ws.setContext(RuntimeEnvironment.getApplication());
		assertEquals("Cambiado", ((Vendedor) ws.findEntity("vendedor", null)).getNombre());
	}

	/**
	 * The workspace is set on the reader first so references such as a seller's code can resolve
	 * to stored rows, and the text goes in as UTF-8 bytes so accented letters survive.
	 */
	private List<Entity> parse(String entityName, String xml) throws PersistenceException {
		EntityXmlReader reader = ws.getMapping(entityName).getXmlReader();
		reader.setWorkspace(ws);
		reader.setInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		return reader.parse();
	}

	@Test
	public void readerTurnsTextIntoTheProperties() throws PersistenceException {
		// The XML parser undoes &amp; and the reader then turns the remaining entity into the
		// accented letter; the other elements carry numeric, boolean and yyyyMMdd values.
		List<Entity> clientes = parse("cliente", "<clientes><cliente>"
				+ "<codigo>C1</codigo><razonSocial>Bar &amp;aacute;ngel</razonSocial><ordenRuta>7</ordenRuta>"
				+ "<totalDeuda>12.5</totalDeuda><recargo>true</recargo><fechaAlta>20240131</fechaAlta>"
				+ "<vendedor>01</vendedor><desconocido>x</desconocido><id>99</id>"
				+ "</cliente></clientes>");
		assertEquals(1, clientes.size());
		Cliente cliente = (Cliente) clientes.get(0);
		assertEquals("C1", cliente.getCodigo());
		assertEquals("Bar ángel", cliente.getRazonSocial());
		assertEquals(Integer.valueOf(7), cliente.getOrdenRuta());
		assertEquals(12.5, cliente.getTotalDeuda(), 0);
		assertEquals(Boolean.TRUE, cliente.getRecargo());
		assertEquals("20240131", StringFormater.format(cliente.getFechaAlta(), "yyyyMMdd"));
		// The seller code resolves to the stored seller, the unknown element is skipped without
		// error, and the id given in the XML is not taken.
		assertEquals(ws.findEntity("vendedor", null), cliente.getVendedor());
		assertFalse(Integer.valueOf(99).equals(cliente.getId()));

		Aplicacion aplicacion = (Aplicacion) parse("aplicacion", "<aplicaciones><aplicacion><codigo>X</codigo>"
				+ "<modificarArticulos>true</modificarArticulos><factorBluetooth>1.5</factorBluetooth>"
				+ "<margenSuperiorFactura>3</margenSuperiorFactura></aplicacion></aplicaciones>").get(0);
		assertEquals(Boolean.TRUE, aplicacion.getModificarArticulos());
		assertEquals(1.5, aplicacion.getFactorBluetooth(), 0);
		assertEquals(Integer.valueOf(3), aplicacion.getMargenSuperiorFactura());

		// An empty root yields an empty list, while a document cut off before its closing tags
		// raises PersistenceException.
		assertTrue(parse("cliente", "<clientes/>").isEmpty());
		try {
			parse("cliente", "<clientes><cliente><codigo>C1</codigo>");
			fail("a cut document is refused");
		} catch (PersistenceException e) {
			// expected
		}
	}

	@Test
	public void nullValuesLeaveTheirPropertiesEmpty() {
		Cliente cliente = (Cliente) ws.newEntity("cliente");
		Map<String, Object> datos = new LinkedHashMap<String, Object>();
		// A null in the map leaves razonSocial null rather than a text, and the other keys are
		// still applied.
		datos.put("razonSocial", null);
		datos.put("codigo", "C1");
		cliente.set(datos);
		assertNull(cliente.getRazonSocial());
		assertEquals("C1", cliente.getCodigo());

		// The casts choose the String setters among overloads that a bare null could not pick
		// between; given null they leave the number and the date empty.
		cliente.setTotalDeuda((String) null);
		cliente.setFechaAlta((String) null);
		assertNull(cliente.getTotalDeuda());
		assertNull(cliente.getFechaAlta());
	}

	@Test
	public void aClientWithoutFechaAltaIsStored() throws PersistenceException {
		// An empty fechaAlta element parses to a null date, and refreshEntity reads the stored row
		// back to show the null survives storage.
		Cliente cliente = (Cliente) parse("cliente",
				"<clientes><cliente><codigo>C1</codigo><fechaAlta></fechaAlta></cliente></clientes>").get(0);
		ws.beginTransaction();
		ws.cargarEntidad(ws.getMapping("cliente"), cliente);
		ws.commit();

		Cliente leido = (Cliente) ws.refreshEntity("cliente", cliente.getId());
		assertEquals("C1", leido.getCodigo());
		assertNull(leido.getFechaAlta());
	}

	@Test
	public void theSameRowReadTwiceIsOneEntityInASet() {
		Vendedor vendedor = (Vendedor) ws.findEntity("vendedor", null);
		// refreshEntity builds a new object for the same row, yet equals and hashCode make it
		// match the first in a HashSet.
		Entity otro = ws.refreshEntity("vendedor", vendedor.getId());
		assertNotSame(vendedor, otro);
		assertTrue(new HashSet<Entity>(Collections.singleton(vendedor)).contains(otro));
	}

	@Test
	public void referencesJoinedWithoutBarFindTheirDocument() throws PersistenceException {
		ws.beginTransaction();
		// Invoice A/1, gift A/5 and repair A/4 are committed first so the parsed references below
		// have stored documents to find.
		Cliente cliente = Datos.cliente(ws, "C1", "");
		Factura factura = Datos.factura(ws, cliente, 1, new Date(), null);
		Obsequio obsequio = (Obsequio) ws.newEntity("obsequio");
		obsequio.setSerie("A");
		obsequio.setNumero(5);
		obsequio.setCliente(cliente);
		obsequio.setVendedor(factura.getVendedor());
		ws.store("obsequio", obsequio);
		Reparacion reparacion = (Reparacion) ws.newEntity("reparacion");
		reparacion.setSerie("A");
		reparacion.setNumero(4);
		reparacion.setFecha(new Date());
		reparacion.setCliente(cliente);
		reparacion.setVendedor(factura.getVendedor());
		ws.store("reparacion", reparacion);
		ws.commit();

		// An invoice reference joins series and number with a slash, gifts and repairs with a
		// dash; each resolves to the entity stored above.
		Cobro cobro = (Cobro) parse("cobro", "<cobros><cobro><factura>A/1</factura></cobro></cobros>").get(0);
		assertEquals(factura, cobro.getFactura());
		LineaObsequio linea = (LineaObsequio) parse("lineaobsequio",
				"<lineaobsequios><lineaobsequio><obsequio>A-5</obsequio></lineaobsequio></lineaobsequios>").get(0);
		assertEquals(obsequio, linea.getObsequio());
		LineaReparacion lineaReparacion = (LineaReparacion) parse("lineareparacion",
				"<lineareparaciones><lineareparacion><reparacion>A-4</reparacion></lineareparacion></lineareparaciones>").get(0);
		assertEquals(reparacion, lineaReparacion.getReparacion());
	}

	@Test
	public void storeRefusesAMissingRequiredProperty() throws PersistenceException {
		// A new client has no codigo, so store raises PersistenceException whose message ends with
		// that property's label.
		Cliente cliente = (Cliente) ws.newEntity("cliente");
		ws.beginTransaction();
		try {
			ws.store("cliente", cliente);
			fail("codigo is required");
		} catch (PersistenceException e) {
			assertTrue(e.getMessage().endsWith("Falta la propiedad Código"));
		}
		// After the rollback no client is found under an empty key, so the refused store left
		// nothing behind.
		ws.rollback();
		assertNull(ws.findEntity("cliente", new String[] { "" }));
	}

	@Test
	public void clientDebtIsWhatItsInvoicesLeavePending() throws PersistenceException {
		ws.beginTransaction();
		Cliente cliente = Datos.cliente(ws, "C1", "");
		// Invoice 1: 3 x 10 at 21% is 30 + 6,30 = 36,30, and the 6,30 paid leaves 30,00 pending.
		Factura factura = Datos.factura(ws, cliente, 1, new Date(), null);
		Datos.lineaFactura(ws, factura, null, 3, 10, 21);
		Datos.cobro(ws, factura, new Date(), 6.3);
		// Paid but for a rounding residue of 2 cents
		Factura saldada = Datos.factura(ws, cliente, 2, new Date(), null);
		Datos.lineaFactura(ws, saldada, null, 3, 10, 21);
		// 36,30 less 36,28 leaves 0,02, which isPendiente does not count.
		Datos.cobro(ws, saldada, new Date(), 36.28);
		ws.commit();

		assertFalse(saldada.isPendiente());
		// recalcularDeuda counts only invoice 1's 30,00; both documents dated now make
		// tieneFacturaHoy and tieneCobroHoy true.
		cliente.recalcularDeuda();
		assertEquals(30.0, cliente.getTotalDeuda(), 0);
		assertTrue(cliente.tieneDeuda());
		assertTrue(cliente.tieneFacturaHoy());
		assertTrue(cliente.tieneCobroHoy());
	}
}
