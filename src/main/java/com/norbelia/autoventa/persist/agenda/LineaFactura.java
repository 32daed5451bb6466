/*
 * One line of an invoice, holding quantity, unit price, list price, percentage discount, VAT,
 * equivalence surcharge, an optional batch code and links to its invoice and article. The setters
 * that take text parse it or look up the linked entity in the workspace, so the UI or XML reader
 * can fill a line from strings. setArticulo drives the other fields: it resets the batch code and
 * the list price from the article, so callers that copy a template or an order line must set the
 * article before the batch code. getTotalLinea, getTotalKgs and getDecimales derive values on
 * demand and store nothing.
 */
package com.norbelia.autoventa.persist.agenda;

import android.util.Log;

import com.norbelia.autoventa.persist.AbstractEntity;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.misc.Plantilla;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.persist.stock.Lote;
import com.norbelia.autoventa.util.math.Acumulador;
import com.norbelia.autoventa.util.math.Calcular;

import java.util.Iterator;

public class LineaFactura extends AbstractEntity {

	//
	// Atributos
	//

	private String	descripcion				= "";
	private String	descripcionPublica	= "";
	private Double	cantidad					= NULL_DOUBLE;
	private Double	precio					= NULL_DOUBLE;
	private Double	precioTarifa			= NULL_DOUBLE;
	/**
	 * Percentage, not an amount: getTotalLinea takes descuento / 100 of the rounded gross amount.
	 */
	private Double	descuento				= NULL_DOUBLE;
	private Double	iva						= NULL_DOUBLE;
	private Double	recargoEquivalencia	= NULL_DOUBLE;
	private String	lote						= "";

	private Factura	factura					= null;
	private Articulo	articulo					= null;

	//
	// Funciones Permitidas
	//

	public boolean isAbono() {
		// A negative quantity marks a return line; cantidad must hold a value here, because it is
		// unboxed for the comparison.
		return cantidad < 0;
	}

	public boolean isRegalo() {
		// The unboxed price is compared numerically, so a price of 0.0 marks the line as a gift.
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

	public String getLote() {
		return lote;
	}

	public Factura getFactura() {
		return factura;
	}

	public Articulo getArticulo() {
		return articulo;
	}


	/**
	 * Gross and discount are each rounded to Factura.DECIMALS before the subtraction, so the line
	 * total equals the printed gross minus the printed discount; e.g. cantidad 4, precio 2.50,
	 * descuento 15 gives 10.00 - 1.50 = 8.50.
	 */
	public Double getTotalLinea() {
		Acumulador acumulador = new Acumulador(Factura.DECIMALS);
		acumulador.add(Calcular.round(getCantidad() * getPrecio(), Factura.DECIMALS));
		acumulador.substract(Calcular.round(acumulador.getAcumulado()
				* descuento / 100d, Factura.DECIMALS));
		return acumulador.getAcumulado();
	}

	/**
	 * Returns NULL_DOUBLE when no article is linked; otherwise quantity times article weight to
	 * two decimals, e.g. 3 × 1.25 = 3.75.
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

	/**
	 * Text input goes through the inherited parseStringToDouble before being stored.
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

	public void setIva(Double iva) {
		// A null VAT is stored as NULL_DOUBLE, so later arithmetic has a value to unbox; cantidad
		// and precio get no such replacement.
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

	public void setLote(String lote) {
		this.lote = lote;
	}

	public void setFactura(Factura factura) {
		this.factura = factura;
	}

	public void setFactura(String numeroSerie) {
		// The text is parsed as a series and number before lookup; an unknown invoice leaves
		// the reference null.
		setFactura((Factura) getWorkspace().findEntity("factura", Factura.parseNumeroSerie(numeroSerie)));
	}

	/**
	 * The article is assigned first because needCodigosBarra reads it; the batch code is cleared
	 * unless the new article uses batch control, and the list price follows the article
	 * (NULL_DOUBLE without one) while precio is left unchanged.
	 */
	public void setArticulo(Articulo articulo) {
		this.articulo = articulo;
		if (!needCodigosBarra())
			setLote("");
		setPrecioTarifa(articulo != null ? articulo.getPrecio() : NULL_DOUBLE);
	}

	/**
	 * Looks up the article by its code as a one-element key.
	 */
	public void setArticulo(String codigo) {
		setArticulo((Articulo) getWorkspace().findEntity("articulo", new String[] { codigo }));
	}

	

	/**
	 * Scans the article's batches in order and stops at the first whose code equals this line's
	 * batch code; returns "" when the batch code is empty or nothing matches. With a non-empty
	 * batch code an article must be linked.
	 */
	public String getCaducidadLote() {
		String caducidad = "";
		Lote foundLote = null;
		if (getLote().length() > 0) {
			Log.i("getCaducidadLote", "Buscando lote " + getLote());
			Iterator<Entity> iterator = getArticulo().getLotes().iterator();
			while (foundLote == null && iterator.hasNext()) {
				Lote myLote = (Lote) iterator.next();
				if (myLote.getLote().equals(getLote())) {
					Log.i("getCaducidadLote", "Lote encontrado " + getLote());
					foundLote = myLote;
				}
			}
		}
		if (foundLote != null)
			caducidad = foundLote.getCaducidad();
		return caducidad;
	}

	public boolean needCodigosBarra() {
		// True only with a linked article whose batch-control flag equals Boolean.TRUE.
		return getArticulo() != null && getArticulo().getControlLote().equals(Boolean.TRUE);
	}

	public boolean isPrecioFijoVenta() {
		if (getArticulo() != null)
			return getArticulo().getPrecioFijoVenta();
		else
			return false;
	}

	/**
	 * Order matters: setArticulo runs first and clears the batch code, so the template's batch
	 * code is set afterwards; descriptions and taxes come from the resolved article, so the
	 * template code must match one, and the price comes from the template.
	 */
	public void setPlantilla(Plantilla plantilla) {
		setArticulo(plantilla.getCodigo());
		setCantidad(plantilla.getCantidad());
		setLote(plantilla.getLote());
		setDescripcion(getArticulo().getDescripcion());
		setDescripcionPublica(getArticulo().getDescripcionPublica());
		setIva(getArticulo().getIva());
		setRecargoEquivalencia(getArticulo().getRecargoEquivalencia());
		setPrecio(plantilla.getPrecio());
	}
	
	/**
	 * Copies an order line field by field; the article again goes first so the copied batch code
	 * is not cleared by setArticulo.
	 */
	public void setLineaPedido(LineaPedido linea) {
		setArticulo(linea.getArticulo());
		setCantidad(linea.getCantidad());
		setDescripcion(linea.getDescripcion());
		setDescripcionPublica(linea.getDescripcionPublica());
		setIva(linea.getIva());
		setRecargoEquivalencia(linea.getRecargoEquivalencia());
		setLote(linea.getLote());
		setPrecio(linea.getPrecio());
		setDescuento(linea.getDescuento());
	}
	
	/**
	 * Two decimals when the price is already exact at two places, otherwise three: 1.25 gives 2,
	 * 1.255 gives 3.
	 */
	public int getDecimales() {
		return getPrecio().equals(Calcular.round(getPrecio(), 2)) ? 2 : 3;
	}


}
