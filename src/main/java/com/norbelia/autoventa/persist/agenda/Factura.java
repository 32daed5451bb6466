/*
 * An invoice whose lines and payments are fetched again from the workspace by id_factura on every
 * call. Its money totals are worked out lazily. A null baseImponible means the cached totals are
 * stale. Each total getter calls calcular, which groups the lines into Base objects by VAT and
 * surcharge key, sums the bases, taxes and green-point charge, and subtracts the payments to get
 * the pending amount. recalculate marks the cache stale, so the next getter computes everything
 * again. The per-method payment totals are not cached.
 */
package com.norbelia.autoventa.persist.agenda;

import com.norbelia.autoventa.persist.AbstractEntity;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityUtils;
import com.norbelia.autoventa.persist.aplicacion.Empresa;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.util.math.Acumulador;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Factura extends AbstractEntity {
    /**
     * Number of decimals used for rounding by Base and by the invoice accumulators.
     */
    public static int DECIMALS = 2;

    private String serie = "";
    private Integer numero = NULL_INTEGER;
    private Date fecha = new Date(System.currentTimeMillis());
    private Cliente cliente = null;
    private Vendedor vendedor = null;
    private Liquidacion liquidacion = null;
    private Pedido pedido = null;
    private Integer lecturaInicial = NULL_INTEGER;
    private Integer lecturaFinal = NULL_INTEGER;
    private String observaciones = "";
    /**
     * Cached results. calcular fills these, and the String setters can also fill total and
     * totalPendiente from loaded data.
     */
    private Double totalFactura = null;
    private Double totalImpuestos = null;
    private Double baseImponible = null;
    private Double totalPuntoVerde = null;
    private Double totalPendiente = null;
    /**
     * TreeMap keyed by the formatted pair of percentages, so getBases returns the groups in key
     * order.
     */
    private Map<String, Base> bases;
    /**
     * These are fields rather than locals, so recalculate can read the figures left by the last
     * calcular run.
     */
    private Acumulador acumuladorTotalFactura = new Acumulador(DECIMALS);
    private Acumulador acumuladorPendiente = new Acumulador(DECIMALS);

    /**
     * This goes through getTotalPendiente, so it can trigger calcular.
     */
    public boolean isPendiente() {
	return !getTotalPendiente().equals(NULL_DOUBLE);
    }

    /**
     * This is true when the invoice has a settlement, is pending, or has at least one payment with
     * a settlement. The payment loop stops at the first payment that has one.
     */
    public boolean isUpdatable() {
	boolean renderizable = getLiquidacion() != null || isPendiente();

	if (!renderizable) {
	    Iterator<Entity> cobros = getCobros().iterator();
	    while (!renderizable && cobros.hasNext()) {
		renderizable = ((Cobro) cobros.next()).getLiquidacion() != null;
	    }
	}
	return renderizable;
    }

    public String getSerie() {
	return serie;
    }

    public Integer getNumero() {
	return numero;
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

    public Pedido getPedido() {
	return pedido;
    }

    /**
     * No order is requested for the lines, unlike getCobros, which orders by fecha.
     */
    public List<Entity> getLineaFacturas() {
	return getWorkspace().getEntities("lineafactura",
		"id_factura = " + getId(), null);
    }

    public List<Entity> getCobros() {
	return getWorkspace().getEntities("cobro", "id_factura = " + getId(),
		"fecha");
    }

    /**
     * Needs a vendedor to be set. Otherwise the call fails on null.
     */
    public Empresa getEmpresa() {
	return getVendedor().getEmpresa();
    }

    public Double getBaseImponible() {
	calcular();
	return baseImponible;
    }

    public Double getTotalImpuestos() {
	calcular();
	return totalImpuestos;
    }

    public Double getTotal() {
	calcular();
	return totalFactura;
    }

    public Collection<Base> getBases() {
	calcular();
	return bases.values();
    }

    public Double getTotalPuntoVerde() {
	calcular();
	return totalPuntoVerde;
    }

    public Double getTotalPendiente() {
	calcular();
	return totalPendiente;
    }

    /**
     * Each call builds a fresh sum with 2 decimals from the current payments.
     */
    public Double getTotalEfectivo() {
	Acumulador acumulador = new Acumulador(2);
	for (Cobro c : (List<Cobro>) (List) getCobros()) {
	    if (c.isCobroEfectivo()) {
		acumulador.add(c.getImporte());
	    }
	}
	return acumulador.getAcumulado();
    }

    public Double getTotalTalones() {
	Acumulador acumulador = new Acumulador(2);
	for (Cobro c : (List<Cobro>) (List) getCobros()) {
	    if (c.isCobroTalones()) {
		acumulador.add(c.getImporte());
	    }
	}
	return acumulador.getAcumulado();
    }

    public Double getTotalTarjeta() {
	Acumulador acumulador = new Acumulador(2);
	for (Cobro c : (List<Cobro>) (List) getCobros()) {
	    if (c.isCobroTarjeta()) {
		acumulador.add(c.getImporte());
	    }
	}
	return acumulador.getAcumulado();
    }

    /**
     * Only cash and cheque payments are excluded here, so card payments are counted in this sum.
     */
    public Double getTotalOtrosCobros() {
	Acumulador acumulador = new Acumulador(2);
	for (Cobro c : (List<Cobro>) (List) getCobros()) {
	    if (!c.isCobroEfectivo() && !c.isCobroTalones()) {
		acumulador.add(c.getImporte());
	    }
	}
	return acumulador.getAcumulado();
    }

    /**
     * Sums the kilograms of every line, rounded to 2 decimals.
     */
    public Double getTotalKgs() {
	Acumulador acumulador = new Acumulador(2);
	for (LineaFactura lf : (List<LineaFactura>) (List) getLineaFacturas()) {
	    acumulador.add(lf.getTotalKgs());
	}
	return acumulador.getAcumulado();
    }

    public String getObservaciones() {
	return observaciones;
    }

    public Integer getLecturaInicial() {
	return lecturaInicial;
    }

    public Integer getLecturaFinal() {
	return lecturaFinal;
    }

    public void setSerie(String serie) {
	this.serie = serie;
    }

    public void setNumero(Integer numero) {
	this.numero = numero;
    }

    public void setNumero(String valor) {
	this.setNumero(parseStringToInteger(valor));
    }

    public void setFecha(Date fecha) {
	this.fecha = fecha;
    }

    public void setFecha(String valor) {
	this.setFecha(parseStringToDate(valor));
    }

    public void setVendedor(Vendedor vendedor) {
	this.vendedor = vendedor;
    }

    /**
     * When no vendedor matches the text, the lookup is tried again with a null key.
     */
    public void setVendedor(String valor) {
	Vendedor aux = (Vendedor) getWorkspace().findEntity("vendedor",
		new String[] { valor });

	if (aux == null)
	    aux = (Vendedor) getWorkspace().findEntity("vendedor", null);

	setVendedor(aux);
    }

    public void setCliente(Cliente cliente) {
	this.cliente = cliente;
    }

    public void setCliente(String valor) {
	setCliente((Cliente) getWorkspace().findEntity("cliente",
		new String[] { valor }));
    }

    public void setLiquidacion(Liquidacion liquidacion) {
	this.liquidacion = liquidacion;
    }

    public void setLiquidacion(String valor) {
	setLiquidacion((Liquidacion) getWorkspace().findEntity("liquidacion",
		Liquidacion.parseNumeroSerie(valor)));
    }

    public void setPedido(Pedido valor) {
	this.pedido = valor;
    }

    public void setPedido(String valor) {
	// Empty text clears the order without a lookup. The text must not be null, because length() is
	// called on it.
	setPedido(valor.length() > 0 ? (Pedido) getWorkspace().findEntity(
		"pedido", Pedido.parseNumeroSerie(valor)) : null);
    }

    /**
     * Splits at the last '|', for example "A|12" into {"A", "12"}. Text without '|' is split as
     * Pedido.parseNumeroSerie does, at '-' or '/', and with neither gives {"", "0"}.
     */
    public static String[] parseNumeroSerie(String clave) {
	int separador = clave.lastIndexOf('|');
	if (separador == -1) {
	    return Pedido.parseNumeroSerie(clave);
	}

	// Because the split is at the last '|', "A|B|12" gives {"A|B", "12"}.
	return new String[] { clave.substring(0, separador),
		clave.substring(separador + 1) };
    }

    public void setTotal(Double total) {
	this.totalFactura = total;
    }

    public void setTotal(String valor) {
	setTotal(parseStringToDouble(valor));
    }

    public void setTotalPendiente(Double importe) {
	// Amounts within ±0.03 are stored as 0. For example, 0.02 and -0.03 become 0, while 0.031 is
	// kept. A null amount fails on doubleValue.
	this.totalPendiente = importe.doubleValue() <= 0.030
		&& importe.doubleValue() >= -0.030 ? 0d : importe;
    }

    public void setTotalPendiente(String valor) {
	setTotalPendiente(parseStringToDouble(valor));
    }

    public void setObservaciones(String observaciones) {
	this.observaciones = observaciones;
    }

    public void setLecturaInicial(Integer valor) {
	this.lecturaInicial = valor;
    }

    public void setLecturaInicial(String valor) {
	setLecturaInicial(parseStringToInteger(valor));
    }

    public void setLecturaFinal(Integer valor) {
	this.lecturaFinal = valor;
    }

    public void setLecturaFinal(String valor) {
	setLecturaFinal(parseStringToInteger(valor));
    }

    /**
     * Clearing baseImponible makes the next total getter run calcular again. Until then, total and
     * pending hold the figures left in the accumulators by the previous run.
     */
    public void recalculate() {
	baseImponible = null;
	setTotal(acumuladorTotalFactura.getAcumulado());
	setTotalPendiente(acumuladorPendiente.getAcumulado());
    }

    /**
     * Among lines whose article has a non-zero peso, this tests whether the zero-priced quantity
     * is over 30% of the total quantity. For example, 4 free units out of 10 gives 0.4, which is
     * true. With no such lines the ratio is 0/0 = NaN, and the result is false.
     */
    public boolean hayDemasiadosObsequios() {
	double cantidadObsequios = 0;
	double totalCantidad = 0;

	for (LineaFactura lf : (List<LineaFactura>) (List) getLineaFacturas()) {
	    Articulo articulo = lf.getArticulo();
	    if (articulo != null && articulo.getPeso().doubleValue() != 0) {
		if (lf.getPrecio().doubleValue() == 0) {
		    cantidadObsequios += lf.getCantidad();
		}

		totalCantidad += lf.getCantidad();
	    }
	}

	return cantidadObsequios / totalCantidad > 0.30d;
    }

    /**
     * Only payments with a settlement are compared. Each one is checked against those already
     * kept, and a pair with an equal payment method and an exactly equal amount ends both loops
     * with true.
     */
    public boolean hayCobrosIguales() {
	List<Cobro> cobros = new ArrayList<Cobro>();
	Iterator<Entity> entityIterator = getCobros().iterator();
	boolean hayError = false;

	while (!hayError && entityIterator.hasNext()) {
	    Cobro cobro = (Cobro) entityIterator.next();

	    if (cobro.getLiquidacion() != null) {
		Iterator<Cobro> cobroIterator = cobros.iterator();

		while (!hayError && cobroIterator.hasNext()) {
		    Cobro otroCobro = cobroIterator.next();
		    hayError = EntityUtils.equals(cobro.getFormaPago(),
			    otroCobro.getFormaPago())
			    && cobro.getImporte().doubleValue() == otroCobro
				    .getImporte().doubleValue();
		}

		// A payment is kept for later comparisons only if it matched none of the earlier ones.
		if (!hayError) {
		    cobros.add(cobro);
		}
	    }
	}

	return hayError;
    }

    /**
     * Does nothing while baseImponible is set. Otherwise it rebuilds every cached total from the
     * current lines and payments.
     */
    protected void calcular() {
	if (baseImponible == null) {
	    // Agrupa las lineas por tipo de iva y recargo de equivalencia
	    bases = new TreeMap<String, Base>();
	    // Seven decimals keep each quantity times green-point product precise while they are
	    // summed.
	    Acumulador partidasPuntoVerde = new Acumulador(7);

	    for (LineaFactura lf : (List<LineaFactura>) (List) getLineaFacturas()) {
		if (lf.getArticulo() != null)
		    partidasPuntoVerde.add(lf.getCantidad()
			    * lf.getArticulo().getPuntoVerde());

		// The surcharge applies only when a client is set and its recargo is TRUE. Otherwise 0 is
		// used, so the line groups by VAT alone.
		Double recargoEquivalencia = getCliente() != null
			&& getCliente().getRecargo().equals(Boolean.TRUE) ? lf
			.getRecargoEquivalencia() : 0d;
		// The key joins both percentages formatted by StringFormater.formatEBCDIC with 5 and 2, so
		// lines with equal percentages share one Base.
		String clave = StringFormater
			.formatEBCDIC(lf.getIva(), 5, 2)
			+ StringFormater.formatEBCDIC(recargoEquivalencia, 5, 2);
		Base base = bases.get(clave);

		if (base == null) {
		    base = new Base();
		    base.setPorcentajeIva(lf.getIva());
		    base.setPorcentajeRecargoEquivalencia(recargoEquivalencia);
		    bases.put(clave, base);
		}

		base.add(lf.getTotalLinea());
	    }

	    // The field accumulator survives between runs. Without this reset, each new run would add
	    // onto the previous total.
	    acumuladorTotalFactura.reset();
	    Acumulador acumuladorImpuestos = new Acumulador(Factura.DECIMALS);
	    Acumulador acumuladorBase = new Acumulador(Factura.DECIMALS);

	    for (Base b : bases.values()) {
		acumuladorBase.add(b.getBase());
		// Taxes are rounded per Base before they are summed, so the total tax is a sum of rounded
		// group amounts.
		acumuladorImpuestos.add(b.getTotalIva().doubleValue()
			+ b.getTotalRecargoEquivalencia().doubleValue());
		acumuladorTotalFactura.add(b.getTotal());
	    }

	    baseImponible = acumuladorBase.getAcumulado();
	    totalImpuestos = acumuladorImpuestos.getAcumulado();
	    totalPuntoVerde = partidasPuntoVerde.getAcumulado();

	    // Pending starts at the invoice total, and each payment amount is subtracted from it in
	    // date order.
	    acumuladorPendiente.reset();
	    acumuladorPendiente.add(acumuladorTotalFactura.getAcumulado());
	    for (Cobro cobro : (List<Cobro>) (List) getCobros()) {
		acumuladorPendiente.substract(cobro.getImporte());
	    }

	    // Going through the setter applies the ±0.03 tolerance, so small leftovers become 0.
	    setTotalPendiente(acumuladorPendiente.getAcumulado());
	    totalFactura = acumuladorTotalFactura.getAcumulado();
	}
    }

    /**
     * Sums the quantity of lines whose article's familia equals the argument. Lines without an
     * article are skipped, and a null familia on an article would fail.
     */
    public Double getCantidadAgrupada(String familia) {
	Acumulador acumulador = new Acumulador(2);
	for (LineaFactura lf : (List<LineaFactura>) (List) getLineaFacturas()) {
	    if (lf.getArticulo() != null
		    && lf.getArticulo().getFamilia().equals(familia)) {
		acumulador.add(lf.getCantidad());
	    }
	}
	return acumulador.getAcumulado();
    }
}
