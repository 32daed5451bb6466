/*
 * Holds the price agreed for one articulo and one client. Both references can be set directly or
 * from text resolved through the workspace, and the price can be set from text through
 * parseStringToDouble.
 */
package com.norbelia.autoventa.persist.guia;

import com.norbelia.autoventa.persist.AbstractEntity;
import com.norbelia.autoventa.persist.stock.Articulo;

/**
 * Precio de un artículo para un cliente; Articulo.getPrecio(Cliente) prefers it over the last
 * sale.
 */
public class Tarifa extends AbstractEntity {

	private Cliente cliente = null;
	private Articulo articulo = null;
	/**
	 * Starts at NULL_DOUBLE, not null, until a price is set.
	 */
	private Double precio = NULL_DOUBLE;

	public Articulo getArticulo() {
		return articulo;
	}

	public Double getPrecio() {
		return precio;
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

	public void setPrecio(Double precio) {
		this.precio = precio;
	}

	public void setPrecio(String valor) {
		setPrecio(parseStringToDouble(valor));
	}
}
