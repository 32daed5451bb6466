/*
 * One line of a repair, with quantity, price, list price, percentage discount, VAT, surcharge and
 * links to its Reparacion and article. Text setters parse numbers or look up linked entities in
 * the workspace. Choosing an article sets the list price; there is no batch code, and the line
 * total is computed on demand.
 */
package com.norbelia.autoventa.persist.agenda;

import com.norbelia.autoventa.persist.AbstractEntity;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.util.math.Acumulador;
import com.norbelia.autoventa.util.math.Calcular;

public class LineaReparacion extends AbstractEntity {

	//
	// Atributos
	//

	private String	descripcion				= "";
	private String	descripcionPublica	= "";
	private Double	cantidad					= NULL_DOUBLE;
	private Double	precio					= NULL_DOUBLE;
	private Double	precioTarifa			= NULL_DOUBLE;
	/**
	 * Percentage taken from the rounded gross amount in getTotalLinea.
	 */
	private Double	descuento				= NULL_DOUBLE;
	private Double	iva						= NULL_DOUBLE;
	private Double	recargoEquivalencia	= NULL_DOUBLE;

	private Reparacion	reparacion					= null;
	private Articulo	articulo					= null;


	//
	// Funciones Getters
	//

	public String getDescripcion() {
		return descripcion;
	}

	public String getDescripcionPublica() {
		return descripcionPublica;
	}

	public Double getCantidad() {
		return cantidad;
	}

	public Double getDescuento() {
		return descuento;
	}


	public Double getPrecio() {
		return precio;
	}

	public Double getPrecioTarifa() {
		return precioTarifa;
	}

	public Double getIva() {
		return iva;
	}

	public Double getRecargoEquivalencia() {
		return recargoEquivalencia;
	}

	public Reparacion getReparacion() {
		return reparacion;
	}

	public Articulo getArticulo() {
		return articulo;
	}


	/**
	 * Gross and discount are each rounded to Reparacion.DECIMALS before subtracting; e.g. cantidad
	 * 2, precio 30.00, descuento 10 gives 60.00 - 6.00 = 54.00.
	 */
	public Double getTotalLinea() {
		Acumulador acumulador = new Acumulador(Reparacion.DECIMALS);
		acumulador.add(Calcular.round(getCantidad() * getPrecio(), Reparacion.DECIMALS));
		acumulador.substract(Calcular.round(acumulador.getAcumulado()
				* descuento / 100d, Reparacion.DECIMALS));
		return acumulador.getAcumulado();
	}


	//
	// Funciones Setters
	//

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public void setDescripcionPublica(String descripcionPublica) {
		this.descripcionPublica = descripcionPublica;
	}

	public void setCantidad(Double cantidad) {
		this.cantidad = cantidad;
	}

	/**
	 * Text input is converted by the inherited parseStringToDouble.
	 */
	public void setCantidad(String inputText) {
		setCantidad(parseStringToDouble(inputText));
	}

	public void setPrecio(Double precio) {
		this.precio = precio;
	}

	public void setPrecio(String inputText) {
		setPrecio(parseStringToDouble(inputText));
	}

	public void setPrecioTarifa(Double precioTarifa) {
		this.precioTarifa = precioTarifa;
	}

	public void setPrecioTarifa(String inputText) {
		setPrecioTarifa(parseStringToDouble(inputText));
	}

	/**
	 * Null becomes NULL_DOUBLE, as for descuento and recargoEquivalencia; cantidad and precio keep
	 * null as given.
	 */
	public void setIva(Double iva) {
		this.iva = iva == null ? NULL_DOUBLE : iva;
	}

	public void setIva(String inputText) {
		setIva(parseStringToDouble(inputText));
	}


	public void setDescuento(Double descuento) {
		this.descuento = descuento == null ? NULL_DOUBLE : descuento;
	}

	public void setDescuento(String inputText) {
		setDescuento(parseStringToDouble(inputText));
	}

	public void setRecargoEquivalencia(Double recargoEquivalencia) {
		this.recargoEquivalencia = recargoEquivalencia == null ? NULL_DOUBLE : recargoEquivalencia;
	}

	public void setRecargoEquivalencia(String inputText) {
		setRecargoEquivalencia(parseStringToDouble(inputText));
	}

	public void setReparacion(Reparacion reparacion) {
		this.reparacion = reparacion;
	}

	public void setReparacion(String numeroSerie) {
		// The repair text is parsed as series and number before lookup; no match leaves the
		// reference null.
		setReparacion((Reparacion) getWorkspace().findEntity("reparacion", Reparacion.parseNumeroSerie(numeroSerie)));
	}

	/**
	 * Copies the article's price into the list price, or NULL_DOUBLE when the article is null;
	 * precio itself is left unchanged.
	 */
	public void setArticulo(Articulo articulo) {
		this.articulo = articulo;
		setPrecioTarifa(articulo != null ? articulo.getPrecio() : NULL_DOUBLE);
	}

	/**
	 * The article code is used as a one-element lookup key.
	 */
	public void setArticulo(String codigo) {
		setArticulo((Articulo) getWorkspace().findEntity("articulo", new String[] { codigo }));
	}

}
