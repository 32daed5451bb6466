/*
 * Holds one price tier for an article: a quantity range (desde to hasta), a price and a discount,
 * plus the linked Articulo. Each numeric field has a Double setter and a String overload that
 * parses through the inherited parseStringToDouble. The article can be set directly or resolved
 * from its codigo through the workspace. Numeric fields start as NULL_DOUBLE rather than null.
 */
package com.norbelia.autoventa.persist.stock;

import com.norbelia.autoventa.persist.AbstractEntity;

public class TarifaArticulo extends AbstractEntity {

    private Articulo articulo = null;

    private Double desde = NULL_DOUBLE;

    private Double hasta = NULL_DOUBLE;

    private Double precio = NULL_DOUBLE;

    private Double descuento = NULL_DOUBLE;

    public Articulo getArticulo() {
        return articulo;
    }

    public Double getDesde() {
        return desde;
    }

    public Double getHasta() {
        return hasta;
    }

    public Double getPrecio() {
        return precio;
    }

    public Double getDescuento() {
        return descuento;
    }

    public void setDesde(Double desde) {
        this.desde = desde;
    }

    /**
     * Every String overload funnels into its Double setter, so both input paths store the value
     * through a single place.
     */
    public void setDesde(String cantidad) {
        setDesde(parseStringToDouble(cantidad));
    }

    public void setHasta(Double hasta) {
        this.hasta = hasta;
    }

    public void setHasta(String cantidad) {
        setHasta(parseStringToDouble(cantidad));
    }

    public void setPrecio(Double precio) {
        this.precio = precio;
    }

    public void setPrecio(String precio) {
        setPrecio(parseStringToDouble(precio));
    }

    public void setDescuento(Double descuento) {
        this.descuento = descuento;
    }

    public void setDescuento(String descuento) {
        setDescuento(parseStringToDouble(descuento));
    }

    public void setArticulo(Articulo articulo) {
        this.articulo = articulo;
    }

    /**
     * Resolves the codigo via the workspace "articulo" lookup as a single-element key and casts the
     * result to Articulo.
     */
    public void setArticulo(String codigo) {
        setArticulo((Articulo) getWorkspace().findEntity("articulo", new String[]{codigo}));
    }

}
