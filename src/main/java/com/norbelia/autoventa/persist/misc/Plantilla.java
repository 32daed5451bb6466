package com.norbelia.autoventa.persist.misc;

import com.norbelia.autoventa.persist.AbstractEntity;

/**
 * Línea de plantilla para una factura nueva, built from the client's last sales. A cantidad equal
 * to NULL_DOUBLE means the line was not chosen.
 */
public class Plantilla extends AbstractEntity {

	/**
	 * Every field defaults to a non-null value, and cantidad's NULL_DOUBLE is what marks the line
	 * as not chosen.
	 */
	private String codigo = "";
	private String descripcion = "";
	private Double precio = NULL_DOUBLE;
	private Double cantidad = NULL_DOUBLE;
	private String lote = "";

	public String getCodigo() {
		return codigo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public Double getPrecio() {
		return precio;
	}

	public Double getCantidad() {
		return cantidad;
	}

	public String getLote() {
		return lote;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	/**
	 * Articulo.getPrecio(Cliente) gives null when the client has no price; it is kept as
	 * NULL_DOUBLE so the template screen can show it.
	 */
	public void setPrecio(Double precio) {
		this.precio = precio == null ? NULL_DOUBLE : precio;
	}

	public void setPrecio(String valor) {
		// Goes through the Double setter, so a parse that yields null also ends up as NULL_DOUBLE.
		setPrecio(parseStringToDouble(valor));
	}

	public void setCantidad(Double cantidad) {
		// Unlike setPrecio, a null is stored as given. Only NULL_DOUBLE marks the line as not
		// chosen, so clearing a choice must set NULL_DOUBLE, not null.
		this.cantidad = cantidad;
	}

	public void setCantidad(String valor) {
		setCantidad(parseStringToDouble(valor));
	}

	public void setLote(String lote) {
		this.lote = lote;
	}
}
