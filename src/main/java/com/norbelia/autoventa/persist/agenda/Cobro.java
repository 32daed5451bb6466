/*
 * A payment recorded against an invoice, with its date, amount, payment method and optional
 * settlement. Each reference has a String setter that looks the entity up in the workspace by
 * entity name, so records loaded as text can be linked to objects. The is* predicates classify the
 * payment by its method's code.
 */
package com.norbelia.autoventa.persist.agenda;

import com.norbelia.autoventa.persist.AbstractEntity;
import com.norbelia.autoventa.persist.misc.FormaPago;

import java.util.Date;

public class Cobro extends AbstractEntity {
    /**
     * Defaults to the moment the object is created.
     */
    private Date fecha = new Date(System.currentTimeMillis());
    /**
     * Starts as the NULL_DOUBLE sentinel and not as null.
     */
    private Double importe = NULL_DOUBLE;
    private Factura factura = null;
    private FormaPago formaPago = null;
    private Liquidacion liquidacion = null;

    public Date getFecha() {
	return fecha;
    }

    public Double getImporte() {
	return importe;
    }

    public Factura getFactura() {
	return factura;
    }

    public Liquidacion getLiquidacion() {
	return liquidacion;
    }

    public FormaPago getFormaPago() {
	return formaPago;
    }

    public void setFecha(Date fecha) {
	this.fecha = fecha;
    }

    public void setFecha(String valor) {
	setFecha(parseStringToDate(valor));
    }

    public void setImporte(Double importe) {
	this.importe = importe;
    }

    public void setImporte(String valor) {
	setImporte(parseStringToDouble(valor));
    }

    public void setFactura(Factura factura) {
	this.factura = factura;
    }

    /**
     * The text holds serie and numero joined by '|'. Factura.parseNumeroSerie splits it at the
     * last '|', or at '-' or '/' when it has none.
     */
    public void setFactura(String valor) {
	setFactura((Factura) getWorkspace().findEntity("factura",
		Factura.parseNumeroSerie(valor)));
    }

    public void setLiquidacion(Liquidacion valor) {
	this.liquidacion = valor;
    }

    /**
     * The text is split into its key parts by Liquidacion.parseNumeroSerie before the lookup.
     */
    public void setLiquidacion(String valor) {
	setLiquidacion((Liquidacion) getWorkspace().findEntity("liquidacion",
		Liquidacion.parseNumeroSerie(valor)));
    }

    public void setFormaPago(FormaPago forma) {
	this.formaPago = forma;
    }

    /**
     * A payment method is looked up by a single key value, which is the text as given.
     */
    public void setFormaPago(String valor) {
	setFormaPago((FormaPago) getWorkspace().findEntity("formapago",
		new String[] { valor }));
    }

    /**
     * This is true only when a method is set and its code is exactly "EV". A missing method gives
     * false and not an exception. The same pattern uses "TV" for cheques and "TPV" for card
     * payments.
     */
    public boolean isCobroEfectivo() {
	return getFormaPago() != null
		&& getFormaPago().getCodigo().equals("EV");
    }

    public boolean isCobroTalones() {
	return getFormaPago() != null
		&& getFormaPago().getCodigo().equals("TV");
    }

    public boolean isCobroTarjeta() {
	return getFormaPago() != null
		&& getFormaPago().getCodigo().equals("TPV");
    }
}
