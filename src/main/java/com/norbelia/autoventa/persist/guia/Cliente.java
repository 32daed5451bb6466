/*
 * Holds one client of the route as an entity. Text fields start as empty strings and the rest
 * start as the NULL_* markers of AbstractEntity or null. Every non-text field also has a setter
 * that takes text, which either parses it or resolves the referenced entity through the workspace.
 * The list methods query the workspace by this client's id, and the debt and "today" checks build
 * on them. recalcularDeuda rebuilds totalDeuda from getFacturas, while addTotalDeuda adds to
 * whatever is stored, so the order of those two calls decides the result. status starts at
 * SIN_STATUS.
 */
package com.norbelia.autoventa.persist.guia;

import com.norbelia.autoventa.persist.AbstractEntity;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.agenda.Cobro;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.agenda.Liquidacion;
import com.norbelia.autoventa.persist.misc.Ruta;
import com.norbelia.autoventa.util.math.Acumulador;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.Date;
import java.util.List;

/**
 * Cliente de la ruta. Its debt is the sum of the pending totals of its invoices; the status tells
 * whether it was created or changed on the device (Liquidacion.getClientes sends those).
 */
public class Cliente extends AbstractEntity {

	/**
	 * These are boxed Integer constants, so compare them with equals; on Integer objects ==
	 * compares references.
	 */
	public static final Integer SIN_STATUS = 0;
	public static final Integer NUEVO = 1;
	public static final Integer MODIFICADO = 2;

	/**
	 * Text fields default to "" rather than null, so a client that was never filled in still gives
	 * non-null text from its getters until a setter stores null.
	 */
	private String codigo = "";
	private String razonSocial = "";
	private String nombreComercial = "";
	private String cif = "";
	private String via = "";
	private String codigoPostal = "";
	private String poblacion = "";
	private String provincia = "";
	private String telefono = "";
	private String movil = "";
	private String fax = "";
	private String correoElectronico = "";
	/**
	 * Non-text values start at the NULL_* markers inherited from AbstractEntity, not at Java null.
	 */
	private Boolean enviarFactura = NULL_BOOLEAN;
	private String observaciones = "";
	private Boolean recargo = NULL_BOOLEAN;
	private Integer ordenRuta = NULL_INTEGER;
	private Ruta ruta = null;
	/**
	 * Defaults to the instant the object is built, so an entity created for loading keeps that
	 * time until setFechaAlta replaces it.
	 */
	private Date fechaAlta = new Date(System.currentTimeMillis());
	/**
	 * A stored figure, not a live one: it changes only through setTotalDeuda, recalcularDeuda or
	 * addTotalDeuda.
	 */
	private Double totalDeuda = NULL_DOUBLE;
	private Double consumoAnual = NULL_DOUBLE;
	private Double consumoTrimestral = NULL_DOUBLE;
	private Vendedor vendedor = null;
	private Liquidacion liquidacion = null;
	private Integer status = SIN_STATUS;

	public String getCodigo() {
		return codigo;
	}

	public String getRazonSocial() {
		return razonSocial;
	}

	public String getNombreComercial() {
		return nombreComercial;
	}

	public String getCif() {
		return cif;
	}

	public String getVia() {
		return via;
	}

	public String getCodigoPostal() {
		return codigoPostal;
	}

	public String getPoblacion() {
		return poblacion;
	}

	public String getProvincia() {
		return provincia;
	}

	public String getTelefono() {
		return telefono;
	}

	public String getMovil() {
		return movil;
	}

	public String getFax() {
		return fax;
	}

	public String getCorreoElectronico() {
		return correoElectronico;
	}

	public Boolean getEnviarFactura() {
		return enviarFactura;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public Boolean getRecargo() {
		return recargo;
	}

	public Integer getOrdenRuta() {
		return ordenRuta;
	}

	public Ruta getRuta() {
		return ruta;
	}

	public Date getFechaAlta() {
		return fechaAlta;
	}

	public Double getTotalDeuda() {
		return totalDeuda;
	}

	public Double getConsumoAnual() {
		return consumoAnual;
	}

	public Double getConsumoTrimestral() {
		return consumoTrimestral;
	}

	public Vendedor getVendedor() {
		return vendedor;
	}

	public Liquidacion getLiquidacion() {
		return liquidacion;
	}

	public Integer getStatus() {
		return status;
	}

	public List<Entity> getFacturas() {
		// The filter is built by appending getId() to the text, and the invoices come back ordered
		// by serie and then numero.
		return getWorkspace().getEntities("factura", "id_cliente = " + getId(), "serie,numero");
	}

	/**
	 * Newest first: Articulo.getPrecio(Cliente) takes the first sale of each articulo.
	 */
	public List<Entity> getUltimasVentas() {
		return getWorkspace().getEntities("ultimaventa", "id_cliente = " + getId(), "fecha desc");
	}

	public List<Entity> getTarifas() {
		// The order argument is null, so the tarifas come in whatever order the workspace returns
		// them.
		return getWorkspace().getEntities("tarifa", "id_cliente = " + getId(), null);
	}

	public List<Entity> getMaquinas() {
		// Ordered by the machine's codigo.
		return getWorkspace().getEntities("maquina", "id_cliente = " + getId(), "codigo");
	}

	public boolean tieneDeuda() {
		// Only a strictly positive total counts, so null, 0 and negative totals (for example -5.0
		// after an overpayment) all give false.
		return getTotalDeuda() != null && getTotalDeuda().doubleValue() > 0;
	}

	public boolean tieneFacturaHoy() {
		// The raw cast assumes the workspace builds Factura objects for the "factura" table. The
		// loop returns as soon as one invoice is dated today.
		for (Factura factura : (List<Factura>) (List) getFacturas()) {
			if (esHoy(factura.getFecha())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks at the cobros of every invoice of this client, in a single query by ids.
	 */
	public boolean tieneCobroHoy() {
		// This form of getEntities takes an SQL text that selects ids, so every cobro whose
		// invoice belongs to this client is fetched at once, whatever its invoice.
		List<Entity> cobros = getWorkspace().getEntities("cobro",
				"select id from cobro where id_factura in (select id from factura where id_cliente = " + getId() + ")");
		for (Cobro cobro : (List<Cobro>) (List) cobros) {
			if (esHoy(cobro.getFecha())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets totalDeuda to the sum of the pending totals of the stored invoices.
	 */
	public void recalcularDeuda() {
		// Sums with Factura.DECIMALS decimals, the same precision that addTotalDeuda uses.
		Acumulador acumulador = new Acumulador(Factura.DECIMALS);
		for (Factura factura : (List<Factura>) (List) getFacturas()) {
			acumulador.add(factura.getTotalPendiente());
		}
		// Overwrites the stored total. Any amount added earlier by addTotalDeuda for an invoice
		// that is not stored yet is dropped, so recalculate first and add afterwards.
		setTotalDeuda(acumulador.getAcumulado());
	}

	/**
	 * Adds an amount not yet counted, such as the pending total of an invoice not stored yet.
	 */
	public void addTotalDeuda(Double importe) {
		Acumulador acumulador = new Acumulador(Factura.DECIMALS);
		// Starts from the stored total. For example, 10.50 stored and an importe of 4.25 give
		// 14.75 at Factura.DECIMALS.
		acumulador.add(getTotalDeuda());
		if (importe != null) {
			acumulador.add(importe);
		}
		setTotalDeuda(acumulador.getAcumulado());
	}

	private static boolean esHoy(Date fecha) {
		// Both dates are reduced to the "yyyyMMdd" day text, so the time of day is ignored: 00:01
		// and 23:59 on the same day match. "Today" is the device's current date.
		return StringFormater.format(fecha, "yyyyMMdd").equals(StringFormater.format(new Date(), "yyyyMMdd"));
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public void setRazonSocial(String razonSocial) {
		this.razonSocial = razonSocial;
	}

	public void setNombreComercial(String nombreComercial) {
		this.nombreComercial = nombreComercial;
	}

	public void setCif(String cif) {
		this.cif = cif;
	}

	public void setVia(String via) {
		this.via = via;
	}

	public void setCodigoPostal(String codigoPostal) {
		this.codigoPostal = codigoPostal;
	}

	public void setPoblacion(String poblacion) {
		this.poblacion = poblacion;
	}

	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public void setMovil(String movil) {
		this.movil = movil;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setCorreoElectronico(String correoElectronico) {
		this.correoElectronico = correoElectronico;
	}

	public void setEnviarFactura(Boolean enviarFactura) {
		this.enviarFactura = enviarFactura;
	}

	public void setEnviarFactura(String valor) {
		// Converts through the parse helper of AbstractEntity and then goes through the typed
		// setter. The other text overloads follow the same pattern.
		setEnviarFactura(parseStringToBoolean(valor));
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public void setRecargo(Boolean recargo) {
		this.recargo = recargo;
	}

	public void setRecargo(String valor) {
		setRecargo(parseStringToBoolean(valor));
	}

	public void setOrdenRuta(Integer ordenRuta) {
		this.ordenRuta = ordenRuta;
	}

	public void setOrdenRuta(String valor) {
		setOrdenRuta(parseStringToInteger(valor));
	}

	public void setRuta(Ruta ruta) {
		this.ruta = ruta;
	}

	public void setRuta(String valor) {
		// Resolves the ruta from the workspace with the text as the only key value. The result is
		// stored as returned, so an unknown code stores whatever findEntity gives back for it.
		setRuta((Ruta) getWorkspace().findEntity("ruta", new String[] { valor }));
	}

	public void setFechaAlta(Date fechaAlta) {
		this.fechaAlta = fechaAlta;
	}

	public void setFechaAlta(String valor) {
		setFechaAlta(parseStringToDate(valor));
	}

	public void setTotalDeuda(Double totalDeuda) {
		this.totalDeuda = totalDeuda;
	}

	public void setTotalDeuda(String valor) {
		setTotalDeuda(parseStringToDouble(valor));
	}

	public void setConsumoAnual(Double consumoAnual) {
		this.consumoAnual = consumoAnual;
	}

	public void setConsumoAnual(String valor) {
		setConsumoAnual(parseStringToDouble(valor));
	}

	public void setConsumoTrimestral(Double consumoTrimestral) {
		this.consumoTrimestral = consumoTrimestral;
	}

	public void setConsumoTrimestral(String valor) {
		setConsumoTrimestral(parseStringToDouble(valor));
	}

	public void setVendedor(Vendedor vendedor) {
		this.vendedor = vendedor;
	}

	/**
	 * Plain lookup by codigo, with no fallback: in multi-client mode a client may have no vendedor.
	 */
	public void setVendedor(String valor) {
		setVendedor((Vendedor) getWorkspace().findEntity("vendedor", new String[] { valor }));
	}

	public void setLiquidacion(Liquidacion liquidacion) {
		this.liquidacion = liquidacion;
	}

	/**
	 * The text is "serie/numero", split by Liquidacion.parseNumeroSerie.
	 */
	public void setLiquidacion(String valor) {
		setLiquidacion((Liquidacion) getWorkspace().findEntity("liquidacion", Liquidacion.parseNumeroSerie(valor)));
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setStatus(String valor) {
		// Lets status arrive as text, for example "1" for NUEVO.
		setStatus(parseStringToInteger(valor));
	}
}
