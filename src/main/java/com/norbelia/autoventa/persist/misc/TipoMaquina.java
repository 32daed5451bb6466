package com.norbelia.autoventa.persist.misc;

import com.norbelia.autoventa.persist.AbstractEntity;

/**
 * Tipo de máquina; the machine form lists the types by descripcion.
 */
public class TipoMaquina extends AbstractEntity {

	/**
	 * Has a setter but no getter. It is filled while loading, and the machine form shows
	 * descripcion.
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
