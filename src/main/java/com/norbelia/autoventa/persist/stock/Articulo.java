/*
 * Represents a stock article with prices, tax rates, flags and family, and answers pricing
 * questions by reading related records from the workspace. getPrecio(Cliente) looks first in the
 * client's tariffs and then in its last sales. getPrecioTarifa and getDescuentoTarifa walk the
 * article's quantity tariffs in the desde, hasta, descuento order that getTarifas requests.
 * getLotes and getTarifas each run a new workspace query on every call.
 */
package com.norbelia.autoventa.persist.stock;

import android.util.Log;

import com.norbelia.autoventa.persist.AbstractEntity;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityUtils;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Tarifa;
import com.norbelia.autoventa.persist.guia.UltimaVenta;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Articulo extends AbstractEntity {

	private String codigo = "";
	private String descripcion = "";
	private String descripcionPublica = "";
	private Double precio = NULL_DOUBLE;
	private Double puntoVerde = NULL_DOUBLE;
	private Double iva = NULL_DOUBLE;
	private Double recargoEquivalencia = NULL_DOUBLE;
	private Double peso = NULL_DOUBLE;
	private Boolean controlLote = NULL_BOOLEAN;
	private Date fechaTarifa = NULL_DATE;
	private Boolean ecologico = NULL_BOOLEAN;
	private Boolean productoUe = NULL_BOOLEAN;
	private Boolean precioFijoVenta = NULL_BOOLEAN;
	private Boolean agruparCantidades = NULL_BOOLEAN;
	private String familia = "";

	public String getCodigo() {
		return codigo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getDescripcionPublica() {
		return descripcionPublica;
	}

	public Double getPrecio() {
		return precio;
	}

	/**
	 * Returns the client-specific price, or null; it never falls back to the article's own precio.
	 */
	public Double getPrecio(Cliente cliente) {
		Double precio = null;
		if (cliente != null) {
			// There is no break here, so when several of the client's tariffs match this article
			// the last one in the list wins.
			for (Tarifa tarifa : (List<Tarifa>) (List) cliente.getTarifas())
				if (EntityUtils.equals(tarifa.getArticulo(), this))
					precio = tarifa.getPrecio();
		}
		// Last sales are consulted only when no tariff matched; the first matching sale supplies
		// its precio and ends the search.
		if (precio == null && cliente != null) {
			for (Entity entity : cliente.getUltimasVentas()) {
				UltimaVenta ultimaVenta = (UltimaVenta) entity;
				if (EntityUtils.equals(ultimaVenta.getArticulo(), this)) {
					if (ultimaVenta.getPrecioTarifa().doubleValue() == 0.0
							|| ultimaVenta.getPrecioTarifa().doubleValue() == ultimaVenta.getArticulo().getPrecio().doubleValue()) {
						ultimaVenta.getPrecio();
					}
					precio = ultimaVenta.getPrecio();
					break;
				}
			}
		}
		return precio;
	}

	/**
	 * Looks only at the first of the client's last sales for this article. The result is true when
	 * that sale's tariff price is nonzero and differs from both the sale price and the article's
	 * current precio; for example, tariff 5.0, sale 4.5 and article 5.2 give true. cliente is
	 * dereferenced directly, so it must not be null.
	 */
	public boolean tienePrecioTarifaDiferente(Cliente cliente) {
		boolean tienePrecioTarifaDiferente = false;
		for (Entity entity : cliente.getUltimasVentas()) {
			UltimaVenta ultimaVenta = (UltimaVenta) entity;
			if (EntityUtils.equals(ultimaVenta.getArticulo(), this)) {
				tienePrecioTarifaDiferente = (ultimaVenta.getPrecioTarifa().doubleValue() != 0.0 &&
						ultimaVenta.getPrecioTarifa().doubleValue() != ultimaVenta.getPrecio().doubleValue() &&
						ultimaVenta.getPrecioTarifa().doubleValue() != ultimaVenta.getArticulo().getPrecio().doubleValue());
				break;
			}
		}
		return tienePrecioTarifaDiferente;
	}

	/**
	 * An article with no lots accepts any lot and returns true. Otherwise the loop stops at the
	 * first lot whose code equals the argument exactly, and returns false if none does.
	 */
	public boolean tieneLote(String lote) {
		boolean tieneLote = true;
		Log.i("articulo", "Buscando lote " + lote);
		if (!this.getLotes().isEmpty()) {
			tieneLote = false;
			for (Iterator<?> itL = getLotes().iterator(); !tieneLote && itL.hasNext();) {
				Lote loteA = (Lote) itL.next();
				Log.i("articulo", "Lote " + loteA.getLote());
				tieneLote = loteA.getLote().equals(lote);
			}
		}
		return tieneLote;
	}
	public Double getPuntoVerde() {
		return puntoVerde;
	}

	public Double getIva() {
		return iva;
	}

	public Double getRecargoEquivalencia() {
		return recargoEquivalencia;
	}

	public Double getPeso() {
		return peso;
	}

	public Boolean getControlLote() {
		return controlLote;
	}

	public Boolean getEcologico() {
		return ecologico;
	}

	public Boolean getProductoUe() {
		return productoUe;
	}

	public String getFamilia() {
		return familia;
	}

	public Boolean getAgruparCantidades() {
		return agruparCantidades;
	}

	public Boolean getPrecioFijoVenta() {
		return precioFijoVenta;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public void setDescripcionPublica(String descripcionPublica) {
		this.descripcionPublica = descripcionPublica;
	}

	public void setPrecio(Double precio) {
		this.precio = precio;
	}

	public void setPrecio(String valor) {
		setPrecio(parseStringToDouble(valor));
	}

	public void setPuntoVerde(Double puntoVerde) {
		this.puntoVerde = puntoVerde;
	}

	public void setPuntoVerde(String valor) {
		setPuntoVerde(parseStringToDouble(valor));
	}

	public void setIva(Double iva) {
		this.iva = iva;
	}

	public void setIva(String valor) {
		setIva(parseStringToDouble(valor));
	}

	public void setRecargoEquivalencia(Double recargoEquivalencia) {
		this.recargoEquivalencia = recargoEquivalencia;
	}

	public void setRecargoEquivalencia(String valor) {
		setRecargoEquivalencia(parseStringToDouble(valor));
	}

	public void setPeso(Double peso) {
		this.peso = peso;
	}

	public void setPeso(String valor) {
		setPeso(parseStringToDouble(valor));
	}

	public void setControlLote(Boolean controlLote) {
		this.controlLote = controlLote;
	}

	public void setControlLote(String valor) {
		setControlLote(parseStringToBoolean(valor));
	}

	public void setEcologico(Boolean ecologico) {
		this.ecologico = ecologico;
	}

	public void setEcologico(String valor) {
		setEcologico(parseStringToBoolean(valor));
	}

	public void setProductoUe(Boolean productoUe) {
		this.productoUe = productoUe;
	}

	public void setProductoUe(String valor) {
		setProductoUe(parseStringToBoolean(valor));
	}

	public void setPrecioFijoVenta(Boolean precioFijoVenta) {
		this.precioFijoVenta = precioFijoVenta;
	}

	public void setPrecioFijoVenta(String valor) {
		this.precioFijoVenta = parseStringToBoolean(valor);
	}

	public void setAgruparCantidades(Boolean agruparCantidades) {
		this.agruparCantidades = agruparCantidades;
	}

	public void setAgruparCantidades(String valor) {
		this.agruparCantidades = parseStringToBoolean(valor);
	}

	public void setFamilia(String familia) {
		this.familia = familia;
	}

	public void setFechaTarifa(Date fechaTarifa) {
		this.fechaTarifa = fechaTarifa;
	}

	public void setFechaTarifa(String valor) {
		setFechaTarifa(parseStringToDate(valor));
	}

	public Date getFechaTarifa() {
		return fechaTarifa;
	}
	/**
	 * Selects lote rows by id_articulo, ordered by orden; the id is concatenated into the
	 * condition, so the article needs an id first.
	 */
	public List<Entity> getLotes() {
		return getWorkspace().getEntities("lote", "id_articulo = " + getId(), "orden");
	}

	/**
	 * Starts from the article's base precio and replaces it with the first tariff whose
	 * desde..hasta range includes cantidad, with both bounds inclusive. For example, ranges 1-9
	 * and 10-49 with cantidad 10 pick the second.
	 */
	public Double getPrecioTarifa(Double cantidad) {
		Double precio = getPrecio();
		for (TarifaArticulo tarifa : (List<TarifaArticulo>) (List) getTarifas()) {
			if (tarifa.getDesde() <= cantidad && cantidad <= tarifa.getHasta()) {
				precio = tarifa.getPrecio();
				break;
			}
		}
		return precio;
	}
	/**
	 * Returns 0 when no range includes cantidad. A matching range whose discount equals the
	 * requested one ends the search; otherwise later matching ranges overwrite the value. With
	 * (1-10, 5), (1-10, 10) and (11-20, 15) at cantidad 5, a requested descuento of 10 returns 10.
	 * A requested 0 sees 5 and then 10, stops at desde 11, and also returns 10.
	 */
	public Double getDescuentoTarifa(Double cantidad, Double descuento) {
		Double descuentoTarifa = 0d;
		// Tariffs are ordered by range; stop at the first matching discount or once past the quantity
		for (TarifaArticulo tarifa : (List<TarifaArticulo>) (List) getTarifas()) {
			if (tarifa.getDesde() <= cantidad && cantidad <= tarifa.getHasta()) {
				descuentoTarifa = tarifa.getDescuento();
				if (descuentoTarifa.doubleValue() != descuento.doubleValue())
					continue;
				else
					break;
			}
			if (tarifa.getDesde() > cantidad)
				break;
		}
		if (descuento != 0)
			descuentoTarifa.equals(descuento);
		return descuentoTarifa;
	}

	/**
	 * This ordering is what getDescuentoTarifa relies on to stop once desde passes the quantity.
	 * It also decides which overlapping range getPrecioTarifa picks first.
	 */
	public List<Entity> getTarifas() {
		return getWorkspace().getEntities("tarifaarticulo", "id_articulo = " + getId(),
				"desde,hasta,descuento");
	}
}
