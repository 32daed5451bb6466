/*
 * Holds a salesperson record with its document counters, pending and cash totals, last client code
 * and last date, backed by the workspace inherited from AbstractEntity. Typed setters store values
 * directly. The String overloads first parse the text through inherited helpers, or resolve the
 * Empresa by key, and then delegate, so both paths end in the same field. The getProximo methods
 * read a counter and add one without storing the result. getUltimaFacturaTraspasada queries the
 * workspace for invoices instead of reading a stored field.
 */
package com.norbelia.autoventa.persist.guia;

import com.norbelia.autoventa.persist.AbstractEntity;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.aplicacion.Empresa;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.Date;
import java.util.List;

public class Vendedor extends AbstractEntity {

	private String codigo = "";
	private String nombre = "";
	private String email = "";
	private String serie = "";
	private Integer numeroFactura = NULL_INTEGER;
	/**
	 * The pedido, obsequio and reparacion counters start at -1, so before any value is loaded
	 * getProximoNumeroPedido returns -1 + 1 = 0.
	 */
	private Integer numeroPedido = -1;
	private Integer numeroObsequio = -1;
	private Integer numeroReparacion = -1;
	private Empresa empresa = null;
	private String ultimoCliente = "";
	private Double totalPendiente = NULL_DOUBLE;
	private Double saldoCaja = NULL_DOUBLE;
	private Date ultimaFecha = NULL_DATE;

	/**
	 * Overrides several field initialisers: both totals become null rather than NULL_DOUBLE, and
	 * ultimaFecha starts at the moment of construction rather than NULL_DATE.
	 */
	public Vendedor() {
		super();
		empresa = null;
		ultimoCliente = "";
		totalPendiente = null;
		saldoCaja = null;
		ultimaFecha = new Date();
	}

	public String getCodigo() {
		return codigo;
	}

	public String getNombre() {
		return nombre;
	}

	public String getEmail() {
		return email;
	}

	public String getSerie() {
		return serie;
	}

	public Integer getNumeroFactura() {
		return numeroFactura;
	}

	public Integer getNumeroPedido() {
		return numeroPedido;
	}

	public Integer getNumeroObsequio() {
		return numeroObsequio;
	}

	public Integer getNumeroReparacion() {
		return numeroReparacion;
	}

	public String getUltimoCliente() {
		return ultimoCliente;
	}
	public Double getTotalPendiente() {
		return totalPendiente;
	}

	public Double getSaldoCaja() {
		return saldoCaja;
	}

	/**
	 * Advances the last client code in memory only; nothing is written to the workspace here.
	 */
	public void nextCliente() {
		ultimoCliente = StringFormater.increment(ultimoCliente, 1);
	}

	/**
	 * Auto-unboxes the counter, so a null numeroFactura throws NullPointerException. Because
	 * nothing is stored, repeated calls return the same number until setNumeroFactura changes the
	 * counter.
	 */
	public Integer getProximoNumeroFactura() {
		return getNumeroFactura() + 1;
	}

	public Integer getProximoNumeroPedido() {
		return getNumeroPedido() + 1;
	}

	public Integer getProximoNumeroObsequio() {
		return getNumeroObsequio() + 1;
	}

	public Integer getProximoNumeroReparacion() {
		return getNumeroReparacion() + 1;
	}
	/**
	 * Returns the highest invoice number in this salesperson's series among invoices whose
	 * id_liquidacion is -1, or 0 when there are none.
	 */
	public Integer getUltimaFacturaTraspasada() {
		Integer numero = 0;
		// Quotes in the series are doubled so they stay inside the SQL literal
		List<Entity> facturas = getWorkspace().getEntities("factura",
				"id_liquidacion=-1 and serie = '" + String.valueOf(getSerie()).replace("'", "''") + "'", "numero");
		if (!facturas.isEmpty()) {
			// The query sorts by numero, so the last element carries the largest number; for
			// example, numbers 4, 7 and 12 give 12.
			int posicion = facturas.size() - 1;
			Factura factura = (Factura) facturas.get(posicion);
			numero = factura.getNumero();
		}
		return numero;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	/**
	 * Falls back to a fresh current date on each call without storing it, so callers never receive
	 * null.
	 */
	public Date getUltimaFecha() {
		if (ultimaFecha == null)
			return new Date();
		else
			return ultimaFecha;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public void setNumeroFactura(Integer numeroFactura) {
		this.numeroFactura = numeroFactura;
	}

	public void setNumeroFactura(String valor) {
		setNumeroFactura(parseStringToInteger(valor));
	}

	public void setNumeroPedido(Integer numeroPedido) {
		this.numeroPedido = numeroPedido;
	}

	public void setNumeroPedido(String valor) {
		setNumeroPedido(parseStringToInteger(valor));
	}

	public void setNumeroObsequio(Integer numeroObsequio) {
		this.numeroObsequio = numeroObsequio;
	}

	public void setNumeroObsequio(String valor) {
		setNumeroObsequio(parseStringToInteger(valor));
	}

	public void setNumeroReparacion(Integer numeroReparacion) {
		this.numeroReparacion = numeroReparacion;
	}

	public void setNumeroReparacion(String valor) {
		setNumeroReparacion(parseStringToInteger(valor));
	}

	public void setUltimoCliente(String ultimoCliente) {
		this.ultimoCliente = ultimoCliente;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	/**
	 * Treats the text as the company's key in the workspace lookup and stores whatever entity
	 * comes back.
	 */
	public void setEmpresa(String valor) {
		setEmpresa((Empresa) getWorkspace().findEntity("empresa", new String[] { valor }));
	}

	public void setTotalPendiente(Double totalPendiente) {
		this.totalPendiente = totalPendiente;
	}

	public void setTotalPendiente(String valor) {
		setTotalPendiente(parseStringToDouble(valor));
	}

	public void setSaldoCaja(Double saldoCaja) {
		this.saldoCaja = saldoCaja;
	}

	public void setSaldoCaja(String valor) {
		setSaldoCaja(parseStringToDouble(valor));
	}

	public void setUltimaFecha(Date ultimaFecha) {
		this.ultimaFecha = ultimaFecha;
	}

	public void setUltimaFecha(String valor) {
		setUltimaFecha(parseStringToDate(valor));
	}
}
