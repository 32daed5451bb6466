package com.norbelia.autoventa.persist.misc;

import com.norbelia.autoventa.persist.AbstractEntity;

/**
 * Ruta de reparto; clients are filtered by it (id_ruta) and ordered by their ordenRuta inside it.
 */
public class Ruta extends AbstractEntity {

	/**
	 * Has a setter but no getter. It is filled while loading, and lists show descripcion.
	 */
	private String codigo = "";
	private String descripcion = "";

	public String getDescripcion() {
		return descripcion;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
}
