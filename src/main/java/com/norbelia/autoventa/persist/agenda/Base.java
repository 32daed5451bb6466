/*
 * Holds the taxable base for one pair of VAT and equivalence-surcharge percentages, and derives
 * the tax amounts and the total from it. Factura.calcular creates one per pair and feeds it line
 * amounts through add, which keeps the running base rounded to Factura.DECIMALS. Each tax amount
 * is the base times its percentage, and getTotal adds the base and both tax amounts.
 */
package com.norbelia.autoventa.persist.agenda;

import com.norbelia.autoventa.util.math.Acumulador;
import com.norbelia.autoventa.util.math.Calcular;

public class Base {
    private Double base;
    private Double porcentajeIva;
    private Double porcentajeRecargoEquivalencia;

    public void add(Double importe) {
	base = Calcular.round(getBase().doubleValue() + importe.doubleValue(), Factura.DECIMALS);
    }

    public void setBase(Double importe) {
	base = importe;
    }

    /**
     * An unset base is turned into 0 here, so add and the tax methods never see null.
     */
    public Double getBase() {
	if (base == null)
	    base = new Double(0);
	return base;
    }

    public void setPorcentajeIva(Double valor) {
	porcentajeIva = valor;
    }

    public Double getPorcentajeIva() {
	return porcentajeIva;
    }

    public void setPorcentajeRecargoEquivalencia(Double valor) {
	porcentajeRecargoEquivalencia = valor;
    }

    public Double getPorcentajeRecargoEquivalencia() {
	return porcentajeRecargoEquivalencia;
    }

    public Double getTotalIva() {
	return calcularPorcentaje(getPorcentajeIva());
    }

    public Double getTotalRecargoEquivalencia() {
	return calcularPorcentaje(getPorcentajeRecargoEquivalencia());
    }

    /**
     * The percentage must be set, because doubleValue is called on it. The product is rounded
     * twice, first to DECIMALS + 1 places (3) and then to DECIMALS places (2).
     */
    private Double calcularPorcentaje(Double porcentaje) {
	return Calcular
		.round(
			Calcular.round(
				getBase().doubleValue()
					* (porcentaje.doubleValue() / 100d),
				Factura.DECIMALS + 1).doubleValue(),
			Factura.DECIMALS);
    }

    public Double getTotal() {
	Acumulador acumulador = new Acumulador(Factura.DECIMALS);
	acumulador.add(getBase());
	acumulador.add(getTotalIva());
	acumulador.add(getTotalRecargoEquivalencia());

	return acumulador.getAcumulado();
    }
}
