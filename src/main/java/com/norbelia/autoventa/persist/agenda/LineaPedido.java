/*
 * One line of an order, with the same pricing fields as the invoice line plus a batch code and
 * links to its Pedido and article. Text setters parse numbers or look up linked entities in the
 * workspace. setArticulo resets the batch code and list price from the article, so the batch code
 * must be set after the article. LineaFactura.setLineaPedido copies these fields into an invoice
 * line.
 */
package com.norbelia.autoventa.persist.agenda;

import com.norbelia.autoventa.persist.AbstractEntity;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.util.math.Acumulador;
import com.norbelia.autoventa.util.math.Calcular;

public class LineaPedido extends AbstractEntity {

	//
	// Atributos
	//

	private String	descripcion				= "";
	private String	descripcionPublica	= "";
	private Double	cantidad					= NULL_DOUBLE;
	private Double	precio					= NULL_DOUBLE;
	private Double	precioTarifa			= NULL_DOUBLE;
	/**
	 * Percentage applied by getTotalLinea to the rounded gross amount.
	 */
	private Double	descuento				= NULL_DOUBLE;
	private Double	iva						= NULL_DOUBLE;
	private Double	recargoEquivalencia	= NULL_DOUBLE;
	private Pedido	pedido					= null;
	private String	lote						= "";

	private Articulo	articulo					= null;

	//
	// Funciones Permitidas
	//

	public boolean isAbono() {
		// A negative quantity marks a return; cantidad is unboxed, so it must hold a value.
		return cantidad < 0;
	}

	public boolean isRegalo() {
		// Numeric comparison after unboxing: a 0.0 price marks a gift line.
		return precio == 0;
	}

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
	
	public Pedido getPedido() {
		return pedido;
	}

	public Articulo getArticulo() {
		return articulo;
	}

	/**
	 * Same scheme as the invoice line, rounded to Pedido.DECIMALS: gross and discount are rounded
	 * separately, e.g. 4 × 2.50 = 10.00, a 15 discount gives 1.50, total 8.50.
	 */
	public Double getTotalLinea() {
		Acumulador acumulador = new Acumulador(Pedido.DECIMALS);
		acumulador.add(Calcular.round(getCantidad() * getPrecio(), Pedido.DECIMALS));
		acumulador.substract(Calcular.round(acumulador.getAcumulado()
				* descuento / 100d, Pedido.DECIMALS));
		return acumulador.getAcumulado();
	}

	/**
	 * NULL_DOUBLE without an article; otherwise quantity times article weight to two places, e.g.
	 * 2 × 0.75 = 1.50.
	 */
	public Double getTotalKgs() {
		Double answer = NULL_DOUBLE;

		if (getArticulo() != null)
			answer = Calcular.round(getCantidad() * getArticulo().getPeso(), 2);

		return answer;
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
	 * A null is replaced with NULL_DOUBLE, as for descuento and recargoEquivalencia, but not for
	 * cantidad or precio.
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

	public void setPedido(Pedido pedido) {
		this.pedido = pedido;
	}

	/**
	 * The text is split into series and number by Pedido.parseNumeroSerie before the workspace
	 * lookup.
	 */
	public void setPedido(String numeroSerie) {
		setPedido((Pedido) getWorkspace().findEntity("pedido", Pedido.parseNumeroSerie(numeroSerie)));
	}

	/**
	 * The article is assigned before needCodigosBarra reads it; the batch code is cleared unless
	 * the article uses batch control, and the list price is copied from the article or reset to
	 * NULL_DOUBLE.
	 */
	public void setArticulo(Articulo articulo) {
		this.articulo = articulo;
		if (!needCodigosBarra())
			setLote("");
		setPrecioTarifa(articulo != null ? articulo.getPrecio() : NULL_DOUBLE);
	}

	public void setArticulo(String codigo) {
		setArticulo((Articulo) getWorkspace().findEntity("articulo", new String[] { codigo }));
	}
	
	public void setLote(String lote) {
		this.lote = lote;
	}

	public String getLote() {
		return lote;
	}
	
	/**
	 * True only when an article is linked and its batch-control flag equals Boolean.TRUE.
	 */
	public boolean needCodigosBarra() {
		return getArticulo() != null && getArticulo().getControlLote().equals(Boolean.TRUE);
	}

}
