/*
 * Holds a Liquidacion record and gathers everything linked to it through the id_liquidacion
 * column: facturas, cobros, clientes, pedidos, obsequios, reparaciones and maquinas. Serie,
 * numero, fecha, cerrada and ingresoBanco are plain stored fields. The five totals are not stored;
 * calcular rebuilds them from the current facturas and cobros each time one of their getters runs.
 * Per-article figures come from the lineafactura and lineaobsequio rows whose parent document
 * carries this liquidation's id.
 */
package com.norbelia.autoventa.persist.agenda;

import android.util.Log;

import com.norbelia.autoventa.persist.AbstractEntity;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.util.math.Acumulador;
import com.norbelia.autoventa.util.math.Calcular;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Liquidacion  extends AbstractEntity {
	
	
	// Número de decimales para los importes
	public static int DECIMALS = 2;
	
	
	private String serie = "";
	
	
	private Integer numero = NULL_INTEGER;
	
	
	/**
	 * Defaults to the moment the object is built, until setFecha replaces it.
	 */
	private Date fecha = new Date(System.currentTimeMillis());
	
	private Boolean cerrada = NULL_BOOLEAN;
	
	
	private Double ingresoBanco = NULL_DOUBLE;
	
	
	// Valores calculados
	
	
	private Double totalFacturacion = null;
	
	/**
	 * These totals stay null until a getter calls calcular, which overwrites all five together.
	 */
	private Double totalCobrado = null;
	
	private Double totalEfectivo = null;
	
	private Double totalTalon = null;
	
	private Double totalTarjeta = null;
	
	
	
	
	

	public String getSerie() {
		return serie;
	}
	
	
	public Integer getNumero() {
		return numero;
	}
	
	
	
	public Date getFecha() {
		return fecha;
	}
	
	
	
	public Boolean getCerrada() {
		return cerrada;
	}
	
	
	public Double getIngresoBanco() {
		return ingresoBanco;
	}
	
	
	public List<Entity> getFacturas() {
		// Each of these lookups filters the child table on id_liquidacion equal to this entity's
		// id and passes the third argument as the sort order, here serie then numero.
		return getWorkspace().getEntities("factura", "id_liquidacion = " + getId(), "serie,numero");
	}
	
	
	
	
	public List<Entity> getCobros() {
		return getWorkspace().getEntities("cobro","id_liquidacion = " + getId(), "id");
	}
	
	
	
	public List<Entity> getClientes() {
		// Clientes whose status equals Cliente.SIN_STATUS are left out, and the rest come sorted
		// by codigo.
		return getWorkspace().getEntities("cliente","id_liquidacion = " + getId() + " and status!=" + Cliente.SIN_STATUS.intValue(), "codigo");
	}
	
	
	
	public List<Entity> getPedidos() {
		return getWorkspace().getEntities("pedido", "id_liquidacion = " + getId(), "serie,numero");
	}
	
	
	
	public List<Entity> getObsequios() {
		return getWorkspace().getEntities("obsequio", "id_liquidacion = " + getId(), "serie,numero");
	}
	
	
	
	public List<Entity> getReparaciones() {
		return getWorkspace().getEntities("reparacion", "id_liquidacion = " + getId(), "serie,numero");
	}
	
	
	
	public List<Entity> getMaquinas() {
		return getWorkspace().getEntities("maquina", "id_liquidacion = " + getId(), "codigo");
	}
	
	
	

	public List<Entity> getArticulos() {
		StringBuffer query = new StringBuffer();
		// Selects each articulo that appears on at least one factura line or obsequio line of this
		// liquidation; the IN subqueries return an articulo once even when it is on many lines,
		// and the result is sorted by codigo.
		query.append("select id from articulo")
		.append(" where  ")
		.append("id in  ")
		.append("( ")
		.append("select id_articulo from  ")
		.append("lineafactura,factura ")
		.append("where  ")
		.append("lineafactura.id_factura =  factura.id and  ")
		.append("factura.id_liquidacion = ")
		.append(getId())
		.append(" ) or  ")  
		.append("id in  ")
		.append("( ")
		.append("select id_articulo from  ")
		.append("lineaobsequio,obsequio ")
		.append("where  ")
		.append("lineaobsequio.id_obsequio =  obsequio.id and  ")
		.append("obsequio.id_liquidacion = ")
		.append(getId())
		.append("  ) order by codigo");
		Log.i("sql", query.toString());
		return getWorkspace().getEntities("articulo",query.toString());
		
	}
	
	
	
	/**
	 * Totals one article over this liquidation into a TreeMap that iterates alphabetically
	 * (obsequios, peso, total, unidades). Gifted quantities come only from obsequio lines and are
	 * not added to unidades: two factura lines of 3 and 2 units plus one obsequio line of 1 give
	 * unidades 5 and obsequios 1.
	 */
	public Map<String,Double> getVentasArticulo(final Articulo articulo) {
		final Map<String,Double> ventas = new TreeMap<String,Double>();
		final Acumulador totalUnidades = new Acumulador(2);
		final Acumulador totalKgs = new Acumulador(2);
		// Only the money total uses Liquidacion.DECIMALS; the quantity and weight accumulators use
		// a fixed 2.
		final Acumulador totalVentas = new Acumulador(Liquidacion.DECIMALS);
		final Acumulador totalObsequios = new Acumulador(2);
		for (final LineaFactura linea : (List<LineaFactura>) (List) getLineasFactura(articulo)) {
			totalUnidades.add(linea.getCantidad());
			totalVentas.add(linea.getTotalLinea());
			totalKgs.add(linea.getTotalKgs());
		}
		for (final LineaObsequio linea : (List<LineaObsequio>) (List) getLineasObsequio(articulo)) {
			totalObsequios.add(linea.getCantidad());
		}
		ventas.put("unidades", totalUnidades.getAcumulado());
		ventas.put("total", totalVentas.getAcumulado());
		ventas.put("peso", totalKgs.getAcumulado());
		ventas.put("obsequios", totalObsequios.getAcumulado());
		return ventas;
	}
	
	
	
	
	/**
	 * Picks this article's lineafactura rows whose factura belongs to this liquidation;
	 * getLineasObsequio runs the same query over lineaobsequio and obsequio.
	 */
	private List<Entity> getLineasFactura(final Articulo articulo) {
		StringBuffer query = new StringBuffer ();
		query.append ("select id from lineafactura where ");
		query.append (" id_articulo = " + articulo.getId() + " and " );
		query.append (" id_factura in ");
		query.append ( " ( " );
		query.append ( "select id from  " );
		query.append ( "factura " );
		query.append ( "where  " );
		query.append ( "factura.id_liquidacion = " );
		query.append (  getId());
		query.append (  "  )" );
		return getWorkspace().getEntities("lineafactura",query.toString());
	}
	
	
	private List<Entity> getLineasObsequio(final Articulo articulo) {
		StringBuffer query = new StringBuffer ();
		query.append ("select id from lineaobsequio where ");
		query.append (" id_articulo = " + articulo.getId() + " and " );
		query.append (" id_obsequio in ");
		query.append ( " ( " );
		query.append ( "select id from  " );
		query.append ( "obsequio " );
		query.append ( "where  " );
		query.append ( "obsequio.id_liquidacion = " );
		query.append (  getId());
		query.append (  "  )" );
		return getWorkspace().getEntities("lineaobsequio",query.toString());
	}
	

	
	
	/**
	 * Adds up each factura's own getTotalKgs rather than reading factura lines.
	 */
	public Double getTotalKgs() {
		final Acumulador acumulador = new Acumulador(2);
		for (final Factura f : (List<Factura>) (List) getFacturas()) {
			acumulador.add(f.getTotalKgs());
		}
		return acumulador.getAcumulado();
	}

	
	
	


	/**
	 * Each total getter runs calcular first, so it reflects the current facturas and cobros but
	 * repeats both workspace queries on every call; reading several totals repeats that work each
	 * time.
	 */
	public Double getTotalFacturacion() {
		calcular ();
		return totalFacturacion;
	}
	
	
	public Double getTotalCobrado() {
		calcular ();
		return totalCobrado;
	}
	
	
	public Double getTotalEfectivo() {
		calcular ();
		return totalEfectivo;
	}
	
	
	public Double getTotalTalon() {
		calcular ();
		return totalTalon;
	}
	
	
	
	public Double getTotalTarjeta() {
		calcular ();
		return totalTarjeta;
	}
	
	
	
	
	/**
	 * Groups cobros by the description of their forma de pago, not by its code, so two formas
	 * sharing a description share one entry; each running sum is rounded with Factura.DECIMALS.
	 * Cobros of 12.50 and 7.25 under one description give 19.75.
	 */
	public Map<String,Double> getTotalCobradoPorFormaPago() {
		final Map<String,Double> porFormaPago = new TreeMap<String,Double>();
		for (final Cobro cobro : (List<Cobro>) (List) getCobros()) {
			final String descripcionFormaPago = cobro.getFormaPago().getDescripcion();
			Double parcial = porFormaPago.get(descripcionFormaPago);
			if (parcial == null) {
				parcial = new Double (0.0);
			}
			parcial = Calcular.round (parcial.doubleValue() + cobro.getImporte().doubleValue(), Factura.DECIMALS);
			porFormaPago.put (descripcionFormaPago, parcial);
		}
		return porFormaPago;
	}
	
	
	
	
	public Vendedor getVendedor () {
		// Not filtered by this liquidation: the first row of an unfiltered, unordered vendedor
		// query is returned, and with no vendedor rows get(0) throws IndexOutOfBoundsException.
		return (Vendedor)getWorkspace().getEntities("vendedor", null, null).get(0);
	}
	
	
	
	
	
	/* Setters */
	
	
	public void setSerie(String serie) {
		this.serie = serie;
	}
	
	public void setNumero(Integer numero) {
		this.numero = numero;
	}
	
	public void setNumero(String numero) {
		// The String setters parse through the inherited parseStringTo helpers and then call the
		// typed setter.
		setNumero (parseStringToInteger (numero));
	}
	
	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}
	
	public void setFecha(String fecha) {
		setFecha (parseStringToDate (fecha));
	}
	
	public void setCerrada(Boolean cerrada) {
		this.cerrada = cerrada;
	}
	
	public void setCerrada(String cerrada) {
		setCerrada (parseStringToBoolean (cerrada));
	}
	
	public void setIngresoBanco(Double ingresoBanco) {
		this.ingresoBanco = ingresoBanco;
	}
	
	public void setIngresoBanco(String ingresoBanco) {
		setIngresoBanco (parseStringToDouble (ingresoBanco));
	}
	
	
	/** Utility method to split a string like series/number into its components */
	public static String[] parseNumeroSerie (String serieNumero) {
		// Splits at the last '/', so 'A/12' gives {'A','12'} and 'A/B/3' gives {'A/B','3'};
		// without any '/' lastIndexOf returns -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		int idx = serieNumero.lastIndexOf('/');
		return new String[] {serieNumero.substring(0,idx),serieNumero.substring(idx + 1)};
	}
	
	
	/**
	 * Rebuilds all five totals from fresh accumulators on every call. Every cobro adds to
	 * totalCobrado, but only codes EV, TV and TPV also feed efectivo, talon and tarjeta: cobros of
	 * EV 50, TV 30 and another code 20 give cobrado 100, efectivo 50, talon 30 and tarjeta 0.
	 */
	protected void calcular () {
		
		final Acumulador totalCobrosAcumulador = new Acumulador (Liquidacion.DECIMALS);
		final Acumulador totalFacturacionAcumulador = new Acumulador (Liquidacion.DECIMALS);
		final Acumulador totalEfectivoAcumulador = new Acumulador (Liquidacion.DECIMALS);
		final Acumulador totalTalonAcumulador = new Acumulador (Liquidacion.DECIMALS);
		final Acumulador totalTarjetaAcumulador = new Acumulador (Liquidacion.DECIMALS);
		
		for (final Factura f : (List<Factura>) (List) getFacturas()) {
			totalFacturacionAcumulador.add (f.getTotal());
		}

		for (final Cobro cobro : (List<Cobro>) (List) getCobros()) {
			totalCobrosAcumulador.add (cobro.getImporte());
			if (cobro.getFormaPago().getCodigo().equals("EV")) {
				totalEfectivoAcumulador.add(cobro.getImporte());
			} else if (cobro.getFormaPago().getCodigo().equals("TV")) {
				totalTalonAcumulador.add(cobro.getImporte());
			} else if (cobro.getFormaPago().getCodigo().equals("TPV")) {
				totalTarjetaAcumulador.add(cobro.getImporte());
			}
		}
		
		// Fields are assigned only after both loops finish, so an exception inside either loop
		// leaves the previous values in place.
		totalFacturacion = totalFacturacionAcumulador.getAcumulado();
		totalCobrado = totalCobrosAcumulador.getAcumulado();
		totalEfectivo = totalEfectivoAcumulador.getAcumulado();
		totalTalon = totalTalonAcumulador.getAcumulado();
		totalTarjeta = totalTarjetaAcumulador.getAcumulado();

		
	}
	
}
