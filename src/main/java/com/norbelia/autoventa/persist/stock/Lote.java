/*
 * Holds a lot of an article: its code, expiry text, sort position and owning Articulo, which
 * setArticulo(String) resolves by key through the workspace.
 */
package com.norbelia.autoventa.persist.stock;

import com.norbelia.autoventa.persist.AbstractEntity;

public class Lote extends AbstractEntity {

	private String lote = "";
	private Articulo articulo = null;
	private String caducidad = "";
	/**
	 * Stored as a primitive int, so setOrden(Integer) unboxes its argument and a null throws
	 * NullPointerException; getOrden boxes the value back.
	 */
	private int orden = NULL_INTEGER;
	public String getLote() {
		return lote;
	}

	public Articulo getArticulo() {
		return articulo;
	}

	public Integer getOrden() {
		return orden;
	}

	public String getCaducidad() {
		return caducidad;
	}

	public void setLote(String lote) {
		this.lote = lote;
	}

	public void setOrden(Integer valor) {
		this.orden = valor;
	}

	public void setOrden(String valor) {
		setOrden(parseStringToInteger(valor));
	}

	public void setCaducidad(String caducidad) {
		this.caducidad = caducidad;
	}

	public void setArticulo(Articulo articulo) {
		this.articulo = articulo;
	}

	public void setArticulo(String valor) {
		setArticulo((Articulo)getWorkspace().findEntity("articulo", new String[]{valor}));
	}
}
