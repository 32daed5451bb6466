/*
 * Holds a Pedido header with references to cliente, vendedor, liquidacion, maquina and factura,
 * and derives tax figures from its lineapedido rows. calcular groups lines into Base buckets by
 * IVA and recargo percentage and caches baseImponible, totalImpuestos, totalPedido and bases; a
 * null baseImponible marks the cache empty, and recalculate clears it. Choosing a new cliente also
 * picks a default maquina, and edits are allowed only on the calendar day of fecha.
 */
package com.norbelia.autoventa.persist.agenda;

import android.util.Log;

import com.norbelia.autoventa.persist.AbstractEntity;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Maquina;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.util.math.Acumulador;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Pedido  extends AbstractEntity {
	
	
	// Número de decimales para los importes
	public static int DECIMALS = 2;
	
	
	private String serie = "";
	
	
	private Integer numero = NULL_INTEGER;
	
	
	private Date fecha = new Date(System.currentTimeMillis());
	
	
	private Cliente cliente = null;
	
	
	private Vendedor vendedor = null;
	
	
	private Liquidacion liquidacion = null;
	
	
	private Maquina maquina = null;
	
	
	private Factura factura = null;
	
	
	/**
	 * Also set directly by setTotal; the next calcular run with an empty cache overwrites it with
	 * the sum of the bases.
	 */
	private Double totalPedido = null;
	
	
	// Valores calculados por el acumulador
	
	
	private Double totalImpuestos = null;
	
	/**
	 * Null means calcular has not run since creation or the last recalculate; calcular tests it to
	 * decide whether to rebuild.
	 */
	private Double baseImponible = null;
	
	private Map<String,Base> bases;
	
	/**
	 * A field so recalculate can read the last sum; calcular resets it before each rebuild.
	 */
	private Acumulador acumuladorTotalPedido = new Acumulador(Pedido.DECIMALS);
	
	
	
	public boolean isUpdatable () {
		// Compares day, month and year in the default Calendar, so any time today is updatable and
		// a pedido dated yesterday is not.
		final Calendar fechaPedido = Calendar.getInstance();
		fechaPedido.setTime(getFecha());
		final Calendar hoy = Calendar.getInstance();
		hoy.setTime(new Date());
		if (	fechaPedido.get(Calendar.DAY_OF_MONTH) == hoy.get(Calendar.DAY_OF_MONTH)
				&& fechaPedido.get(Calendar.MONTH) == hoy.get(Calendar.MONTH)
				&& fechaPedido.get(Calendar.YEAR) == hoy.get(Calendar.YEAR)
		) {
			return true;
		}
		return false;
	}
	
	
	public String getSerie() {
		return serie;
	}
	
	
	public Integer getNumero() {
		return numero;
	}
	
	
	public String getSerieNumero() {
		// Joins with '-', which parseNumeroSerie splits back: serie 'A' and numero 12 give 'A-12'
		// and then {'A','12'}.
		return serie +"-" + numero;
	}
	
	
	public Date getFecha() {
		return fecha;
	}
	
	
	public Vendedor getVendedor() {
		return vendedor;
	}
	
	
	public Cliente getCliente() {
		return cliente;
	}
	
	
	
	public Liquidacion getLiquidacion() {
		return liquidacion;
	}
	
	
	public Factura getFactura() {
		return factura;
	}
	
	public Maquina getMaquina() {
		return maquina;
	}
	
	
	public List<Entity> getLineaPedidos() {
		return getWorkspace().getEntities("lineapedido","id_pedido = " + getId(), null);
	}
	
	
	public Double getBaseImponible () {
		calcular ();
		return baseImponible;
	}
	

	public Double getTotalImpuestos () {
		calcular ();
		return totalImpuestos;
	}
	

	public Double getTotal () {
		calcular ();
		return totalPedido;
	}
	
	
	
	public Collection<Base> getBases () {
		calcular ();
		return bases.values();
	}
	
	
	
	
	/** Devuelve el total de kgs del pedido */
	public Double getTotalKgs() {
		final Acumulador acumulador = new Acumulador(2);
		for (final LineaPedido lineaPedido : (List<LineaPedido>) (List) getLineaPedidos()) {
			acumulador.add(lineaPedido.getTotalKgs());
		}
		return acumulador.getAcumulado();
	}
	
	
	
	
	
	/* Setters */
	
	
	public void setSerie(String serie) {
		this.serie = serie;
	}
	
	public void setNumero(Integer numero) {
		this.numero = numero;
	}
	
	public void setNumero(String numero) {
		setNumero (parseStringToInteger (numero));
	}
	
	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}
	
	public void setFecha(String fecha) {
		setFecha (parseStringToDate (fecha));
	}
	
	public void setVendedor(Vendedor vendedor) {
		this.vendedor = vendedor;
	}
	
	public void setVendedor(String vendedor) {
		Vendedor v = (Vendedor)getWorkspace().findEntity("vendedor",new String[]{vendedor});
		if (v == null) {
			v = (Vendedor)getWorkspace().findEntity("vendedor",null);
		}
		setVendedor (v);
	}

	public void setCliente(Cliente cliente) {
		final Cliente lastCliente = getCliente();
		this.cliente = cliente;
		// Hemos cambiado de cliente, o no teníamos cliente establecido
		// Se toma la primera máquina del cliente que tenga artículo
		if (cliente != null && (lastCliente == null || !cliente.getCodigo().equals(lastCliente.getCodigo()))) {
			final List<Entity> maquinas = cliente.getMaquinas();
			for (final Entity e : maquinas) {
				final Maquina m = (Maquina)e;
				if (m.getArticulo() != null) {
					setMaquina(m);
					break;
				}
			}
		}
	}
	
	public void setCliente(String cliente) {
		setCliente ((Cliente)getWorkspace().findEntity("cliente",new String[]{cliente}));
	}
	
	public void setLiquidacion(Liquidacion liquidacion) {
		this.liquidacion = liquidacion;
	}
	
	public void setFactura(Factura factura) {
		this.factura = factura;
	}
	
	
	public void setMaquina(final String codigoMaquina) {
		Log.i("Pedido", "Código de máquina " + codigoMaquina);
		setMaquina ((Maquina)getWorkspace().findEntity("maquina", new String[]{codigoMaquina}));
	}
	
	
	public void setMaquina (final Maquina maquina) {
		this.maquina = maquina;
	}
	
	public void setLiquidacion(String liquidacion) {
		setLiquidacion ((Liquidacion)getWorkspace().findEntity("liquidacion",Liquidacion.parseNumeroSerie(liquidacion)));
	}
	
	
	public void setFactura(String factura) {
		setFactura ((Factura)getWorkspace().findEntity("factura",Factura.parseNumeroSerie(factura)));
	}
	
	
	
	
	/** Utility method to split a string like series/number into its components */
	public static String[] parseNumeroSerie (String serieNumero) {
		// Separators are tried in the order '|', '-', '/', each at its last occurrence: 'A|B-3'
		// gives {'A','B-3'}, 'A-3' gives {'A','3'}, and text with none gives {'', '0'}.
		int idx = serieNumero.lastIndexOf('|');
		if (idx == -1) {
			idx = serieNumero.lastIndexOf('-');
		}
		if (idx == -1) {
			idx = serieNumero.lastIndexOf('/');
		}
		if (idx != -1) {
			return new String[] {serieNumero.substring(0,idx),serieNumero.substring(idx + 1)};
		} else {
			return new String [] {"","0"};
		}
	}
	
	
	public void setTotal (final Double total) {
		totalPedido = total;
	}
	
	
	public void setTotal (final String total) {
		setTotal (parseStringToDouble(total));
	}
	

	/**
	 * Clears the cache marker so the next getter rebuilds every figure; until then totalPedido
	 * holds the last sum the accumulator reached.
	 */
	public void recalculate () {
		baseImponible = null;
		setTotal(acumuladorTotalPedido.getAcumulado());
	}
	
	
	
	public boolean hayDemasiadosObsequios () {
		double cantidadObsequios = 0.0;
		double cantidadTotal = 0.0;
		for (final LineaPedido linea : (List<LineaPedido>) (List) getLineaPedidos()) {
			final Articulo articulo = linea.getArticulo();
			if (articulo != null && articulo.getPeso().doubleValue() != 0.0) {
				if (linea.getPrecio().doubleValue() == 0.0) {
					cantidadObsequios += linea.getCantidad();
				}
				cantidadTotal += linea.getCantidad();
			}
		}
		if (cantidadObsequios / cantidadTotal > 0.3) {
			return true;
		}
		return false;
	}
	
	
	protected void calcular () {
		
		// Rebuilds only when the cache is empty, so line changes are not seen until recalculate
		// runs.
		if (baseImponible == null) {
			bases = new TreeMap<String,Base>();
			for (LineaPedido linea : (List<LineaPedido>) (List) getLineaPedidos()) {
				Double recargo = 0.0;
				// Recargo applies only when the cliente's recargo flag is TRUE; otherwise every
				// line is keyed with 0.0.
				if (getCliente() != null && getCliente().getRecargo().equals(Boolean.TRUE)) {
					recargo = linea.getRecargoEquivalencia();
				}
				// Lines with the same IVA and recargo percentages share one key and so one Base,
				// which accumulates their line totals.
				final String key = StringFormater.formatEBCDIC(linea.getIva(),5,2) + StringFormater.formatEBCDIC(recargo, 5,2);
				Base base = bases.get(key);
				if (base == null) {
					base = new Base();
					base.setPorcentajeIva(linea.getIva());
					base.setPorcentajeRecargoEquivalencia(recargo);
					bases.put(key,base);
				}
				base.add(linea.getTotalLinea());	
			}

			// The accumulator is a reused field, so without this reset the previous run's total
			// would be added again.
			acumuladorTotalPedido.reset();
			final Acumulador acumuladorImpuestos = new Acumulador (Pedido.DECIMALS);
			final Acumulador acumuladorBase = new Acumulador (Pedido.DECIMALS);
			for (final Base base : bases.values()) {
				acumuladorBase.add (base.getBase());
				// Taxes per base are IVA plus recargo, and the pedido total sums each base's own
				// total.
				acumuladorImpuestos.add (base.getTotalIva().doubleValue() + base.getTotalRecargoEquivalencia().doubleValue());
				acumuladorTotalPedido.add (base.getTotal());
			}

			baseImponible = acumuladorBase.getAcumulado();
			totalImpuestos = acumuladorImpuestos.getAcumulado();
			totalPedido = acumuladorTotalPedido.getAcumulado();
		}
	}
	
	
}
