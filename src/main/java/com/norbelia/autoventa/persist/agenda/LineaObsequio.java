/*
 * One line of a gift, holding a quantity and links to its Obsequio and its article. Each setter
 * that takes text either parses a number or looks up the linked entity in the workspace. Unlike
 * the invoice line, nothing here is derived.
 */
package com.norbelia.autoventa.persist.agenda;

import com.norbelia.autoventa.persist.AbstractEntity;
import com.norbelia.autoventa.persist.stock.Articulo;

public class LineaObsequio extends AbstractEntity {

	//
	// Atributos
	//

	private Double	cantidad	= NULL_DOUBLE;

	private Obsequio	obsequio	= null;
	private Articulo	articulo	= null;

	//
	// Funciones Getters
	//
	public Double getCantidad() {
		return cantidad;
	}

	public Obsequio getObsequio() {
		return obsequio;
	}

	public Articulo getArticulo() {
		return articulo;
	}

	//
	// Funciones Setters
	//

	public void setCantidad(Double cantidad) {
		// A null quantity is stored as given.
		this.cantidad = cantidad;
	}

	/**
	 * Text is parsed with the inherited parseStringToDouble.
	 */
	public void setCantidad(String inputText) {
		setCantidad(parseStringToDouble(inputText));
	}

	public void setObsequio(Obsequio obsequio) {
		this.obsequio = obsequio;
	}

	public void setObsequio(String numeroSerie) {
		// The Obsequio text is parsed as series and number before lookup; no match leaves the
		// reference null.
		setObsequio((Obsequio) getWorkspace().findEntity("obsequio", Obsequio.parseNumeroSerie(numeroSerie)));
	}

	/**
	 * Setting the article only stores the reference; no price or batch code is touched.
	 */
	public void setArticulo(Articulo articulo) {
		this.articulo = articulo;
	}

	/**
	 * The article code is passed to the lookup as a one-element key.
	 */
	public void setArticulo(String codigo) {
		setArticulo((Articulo) getWorkspace().findEntity("articulo", new String[] { codigo }));
	}

}
