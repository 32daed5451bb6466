/*
 * Holds one machine installed at a client. Its references (cliente, tipoMaquina, marca, articulo,
 * liquidacion) can be set directly or from text; the text setters resolve the entity through the
 * workspace with the text as the single key value, except liquidacion, which is split into serie
 * and numero first. The other text overloads parse booleans and integers with the helpers of
 * AbstractEntity. Fields start as empty strings, null references or NULL_* markers.
 */
package com.norbelia.autoventa.persist.guia;

import com.norbelia.autoventa.persist.AbstractEntity;
import com.norbelia.autoventa.persist.agenda.Liquidacion;
import com.norbelia.autoventa.persist.misc.Marca;
import com.norbelia.autoventa.persist.misc.TipoMaquina;
import com.norbelia.autoventa.persist.stock.Articulo;

/**
 * Máquina instalada en un cliente. A machine created on the device keeps an empty codigo until the
 * office gives it one; its articulo is the one whose quantity comes from the readings.
 */
public class Maquina extends AbstractEntity {

	/**
	 * Starts empty; MaquinaMapping does not require it, so a machine stored from the device can
	 * keep it empty.
	 */
	private String codigo = "";
	private Cliente cliente = null;
	private TipoMaquina tipoMaquina = null;
	private Marca marca = null;
	private String modelo = "";
	private String numeroSerie = "";
	private String numeroMaquina = "";
	private String numeroContrato = "";
	/**
	 * The articulo whose quantity the readings decide.
	 */
	private Articulo articulo = null;
	private Boolean propia = NULL_BOOLEAN;
	/**
	 * Last meter reading as a whole number; it starts at NULL_INTEGER until a value is set.
	 */
	private Integer ultimaLectura = NULL_INTEGER;
	private Liquidacion liquidacion = null;

	public String getCodigo() {
		return codigo;
	}

	public Cliente getCliente() {
		return cliente;
	}

	public TipoMaquina getTipoMaquina() {
		return tipoMaquina;
	}

	public Marca getMarca() {
		return marca;
	}

	public String getModelo() {
		return modelo;
	}

	public String getNumeroSerie() {
		return numeroSerie;
	}

	public String getNumeroMaquina() {
		return numeroMaquina;
	}

	public String getNumeroContrato() {
		return numeroContrato;
	}

	public Articulo getArticulo() {
		return articulo;
	}

	public Boolean getPropia() {
		return propia;
	}

	public Integer getUltimaLectura() {
		return ultimaLectura;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}

	public void setCliente(String valor) {
		// The text is the client's codigo, the single key that ClienteMapping declares.
		setCliente((Cliente) getWorkspace().findEntity("cliente", new String[] { valor }));
	}

	public void setTipoMaquina(TipoMaquina tipoMaquina) {
		this.tipoMaquina = tipoMaquina;
	}

	public void setTipoMaquina(String valor) {
		// The tipo and marca lookups use the "tipomaquina" and "marca" tables by one key value
		// each.
		setTipoMaquina((TipoMaquina) getWorkspace().findEntity("tipomaquina", new String[] { valor }));
	}

	public void setMarca(Marca marca) {
		this.marca = marca;
	}

	public void setMarca(String valor) {
		setMarca((Marca) getWorkspace().findEntity("marca", new String[] { valor }));
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public void setNumeroSerie(String numeroSerie) {
		this.numeroSerie = numeroSerie;
	}

	public void setNumeroMaquina(String numeroMaquina) {
		this.numeroMaquina = numeroMaquina;
	}

	public void setNumeroContrato(String numeroContrato) {
		this.numeroContrato = numeroContrato;
	}

	public void setArticulo(Articulo articulo) {
		this.articulo = articulo;
	}

	public void setArticulo(String valor) {
		setArticulo((Articulo) getWorkspace().findEntity("articulo", new String[] { valor }));
	}

	public void setPropia(Boolean propia) {
		this.propia = propia;
	}

	public void setPropia(String valor) {
		setPropia(parseStringToBoolean(valor));
	}

	public void setUltimaLectura(Integer ultimaLectura) {
		this.ultimaLectura = ultimaLectura;
	}

	public void setUltimaLectura(String valor) {
		// Parsed with parseStringToInteger, so the reading must be an integer in text.
		setUltimaLectura(parseStringToInteger(valor));
	}

	public void setLiquidacion(Liquidacion liquidacion) {
		this.liquidacion = liquidacion;
	}

	/**
	 * The text is "serie/numero", split by Liquidacion.parseNumeroSerie.
	 */
	public void setLiquidacion(String valor) {
		setLiquidacion((Liquidacion) getWorkspace().findEntity("liquidacion", Liquidacion.parseNumeroSerie(valor)));
	}
}
