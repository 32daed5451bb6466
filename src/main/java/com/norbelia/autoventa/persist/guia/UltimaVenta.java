package com.norbelia.autoventa.persist.guia;

import com.norbelia.autoventa.persist.AbstractEntity;
import com.norbelia.autoventa.persist.stock.Articulo;

import java.util.Date;

/**
 * Última venta de un artículo a un cliente, with the price sold at and the tariff price of that
 * moment.
 */
public class UltimaVenta extends AbstractEntity {

	private Cliente cliente = null;
	private Articulo articulo = null;
	/**
	 * Defaults to the moment of construction. A sale built without a fecha therefore sorts as the
	 * newest and is the one Articulo.getPrecio takes first.
	 */
	private Date fecha = new Date(System.currentTimeMillis());
	private Double cantidad = NULL_DOUBLE;
	private Double precio = NULL_DOUBLE;
	/**
	 * Keeps the tariff price of the moment of the sale, separate from the price actually charged.
	 */
	private Double precioTarifa = NULL_DOUBLE;

	/**
	 * May be null: a sale whose articulo is unknown on the device.
	 */
	public Articulo getArticulo() {
		return articulo;
	}

	public Date getFecha() {
		return fecha;
	}

	public Double getCantidad() {
		return cantidad;
	}

	public Double getPrecio() {
		return precio;
	}

	public Double getPrecioTarifa() {
		return precioTarifa;
	}

	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}

	public void setCliente(String valor) {
		setCliente((Cliente) getWorkspace().findEntity("cliente", new String[] { valor }));
	}

	public void setArticulo(Articulo articulo) {
		this.articulo = articulo;
	}

	public void setArticulo(String valor) {
		setArticulo((Articulo) getWorkspace().findEntity("articulo", new String[] { valor }));
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public void setFecha(String valor) {
		setFecha(parseStringToDate(valor));
	}

	public void setCantidad(Double cantidad) {
		this.cantidad = cantidad;
	}

	public void setCantidad(String valor) {
		setCantidad(parseStringToDouble(valor));
	}

	public void setPrecio(Double precio) {
		this.precio = precio;
	}

	public void setPrecio(String valor) {
		setPrecio(parseStringToDouble(valor));
	}

	/**
	 * Articulo.getPrecio(Cliente) unboxes it, so a missing value is kept as NULL_DOUBLE.
	 */
	public void setPrecioTarifa(Double precioTarifa) {
		this.precioTarifa = precioTarifa == null ? NULL_DOUBLE : precioTarifa;
	}

	public void setPrecioTarifa(String valor) {
		// Goes through the Double setter, so a parse that yields null is also stored as
		// NULL_DOUBLE.
		setPrecioTarifa(parseStringToDouble(valor));
	}
}
