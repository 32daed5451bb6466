package com.norbelia.autoventa.persist.misc;

import com.norbelia.autoventa.persist.AbstractEntity;

/**
 * Forma de pago de un cobro; Cobro and Liquidacion group the amounts by the codes "EV", "TV" and "TPV".
 */
public class FormaPago extends AbstractEntity {

	/**
	 * Cobro and Liquidacion group the amounts by this codigo, so it has to keep the values EV, TV
	 * and TPV that they compare against.
	 */
	private String codigo = "";
	private String descripcion = "";

	public String getCodigo() {
		return codigo;
	}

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
