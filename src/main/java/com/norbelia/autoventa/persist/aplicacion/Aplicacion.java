/*
 * Holds application settings: server paths and credentials, the printer and its type, printing and
 * behaviour switches, a Bluetooth factor, and top and left margins for two kinds of document. Each
 * setting whose type is not String also has a String overload. That overload parses with the
 * inherited parseStringTo helper and then calls the typed setter, so both paths store into the
 * same field.
 */
package com.norbelia.autoventa.persist.aplicacion;

import com.norbelia.autoventa.persist.AbstractEntity;

public class Aplicacion extends AbstractEntity {
    
    private String codigo = "";
    private String rutaServidor = "";  
    /**
     * AplicacionMapping labels rutaServidor as the Internet path and rutaServidorLocal as the
     * office one; the two are independent fields.
     */
    private String rutaServidorLocal = "";     
    private String usuarioServidor = "";
    private String passwordServidor = "";
    private String passwordAdministrador = "";
    private String impresora = "";
    private String tipoImpresora = "";
    /**
     * The switches start at the inherited NULL_BOOLEAN value rather than a literal true or false.
     */
    private Boolean highResolution = NULL_BOOLEAN;  
    private Boolean imprimirCabecera = NULL_BOOLEAN;
    private Boolean imprimirRallas = NULL_BOOLEAN;    
    private Boolean modificarArticulos = NULL_BOOLEAN;
    private Boolean enDesarrollo = NULL_BOOLEAN;    
    /**
     * factorBluetooth starts at NULL_DOUBLE and the four margins at NULL_INTEGER, both inherited
     * from AbstractEntity.
     */
    private Double factorBluetooth = NULL_DOUBLE;
    /**
     * Margins come in top and left pairs, one pair for Pedido and one for Factura.
     * AplicacionMapping labels the Pedido pair as Albarán margins.
     */
    private Integer margenSuperiorPedido = NULL_INTEGER;
    private Integer margenIzquierdoPedido = NULL_INTEGER;    
    private Integer margenSuperiorFactura = NULL_INTEGER;
    private Integer margenIzquierdoFactura = NULL_INTEGER;
       
    /**
     * codigo is the first property AplicacionMapping registers. Empresa.setAplicacion looks an
     * Aplicacion up with a one-element code array.
     */
    public String getCodigo() {
        return codigo;
    }
    
    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getRutaServidor() {
        return rutaServidor;
    }

    public void setRutaServidor(String rutaServidor) {
        this.rutaServidor = rutaServidor;
    }
    
    public String getRutaServidorLocal() {
        return rutaServidorLocal;
    }
        
    public void setRutaServidorLocal(String rutaServidorLocal) {
        this.rutaServidorLocal = rutaServidorLocal;
        
    }

    public String getUsuarioServidor() {
        return usuarioServidor;
    }
    
    public void setUsuarioServidor(String usuarioServidor) {
        this.usuarioServidor = usuarioServidor;
    }

    public String getImpresora() {
        return impresora;
    }
    
    public void setImpresora(String impresora) {
        this.impresora = impresora;
    }

    public String getTipoImpresora() {
        return tipoImpresora;
    }
    
    public void setTipoImpresora(String tipoImpresora) {
        this.tipoImpresora = tipoImpresora;
    }

    public String getPasswordServidor() {
        return passwordServidor;
    }
    
    public void setPasswordServidor(String passwordServidor) {
        this.passwordServidor = passwordServidor;
    }
    
    public String getPasswordAdministrador() {
        return passwordAdministrador;
    }

    public void setPasswordAdministrador(String passwordAdministrador) {
        this.passwordAdministrador = passwordAdministrador;
    }
    
    public Boolean getHighResolution() {
        return highResolution;
    }
    
    public void setHighResolution(Boolean highResolution) {
        this.highResolution = highResolution;
    }

    /**
     * Parses the text with parseStringToBoolean and passes the result to the typed setter, so any
     * rule for unparseable text lives in that inherited helper.
     */
    public void setHighResolution(String valor) {
        setHighResolution(parseStringToBoolean(valor));
    }
    
    public Boolean getImprimirCabecera() {
        return imprimirCabecera;
    }

    public void setImprimirCabecera(Boolean imprimirCabecera) {
        this.imprimirCabecera = imprimirCabecera;
    }

    public void setImprimirCabecera(String valor) {
        setImprimirCabecera(parseStringToBoolean(valor));
    }    
    
    public Boolean getImprimirRallas() {
        return imprimirRallas;
    }

    public void setImprimirRallas(Boolean imprimirRallas) {
        this.imprimirRallas = imprimirRallas;
    }

    public void setImprimirRallas(String valor) {
        setImprimirRallas(parseStringToBoolean(valor));
    }
    
    public Boolean getModificarArticulos() {
        return modificarArticulos;
    }

    public void setModificarArticulos(Boolean modificarArticulos) {
        this.modificarArticulos = modificarArticulos;
    }

    public void setModificarArticulos(String valor) {
        setModificarArticulos(parseStringToBoolean(valor));
    }

    public Boolean getEnDesarrollo() {
        return enDesarrollo;
    }
    
    public void setEnDesarrollo(Boolean enDesarrollo) {
        this.enDesarrollo = enDesarrollo;
    }

    public void setEnDesarrollo(String valor) {
        setEnDesarrollo(parseStringToBoolean(valor));
    }
    
    public Double getFactorBluetooth() {
        return factorBluetooth;
    }
    
    public void setFactorBluetooth(Double factorBluetooth) {
        this.factorBluetooth = factorBluetooth;
    }

    /**
     * Parses with parseStringToDouble; how malformed numbers are treated is decided by that
     * helper, not here.
     */
    public void setFactorBluetooth(String valor) {
        setFactorBluetooth(parseStringToDouble(valor));
    }
    
    public Integer getMargenSuperiorFactura() {
        return margenSuperiorFactura;
    }

    public void setMargenSuperiorFactura(Integer margenSuperiorFactura) {
        this.margenSuperiorFactura = margenSuperiorFactura;
    }

    /**
     * The Integer margins parse with parseStringToInteger before reaching their typed setters.
     */
    public void setMargenSuperiorFactura(String valor) {
        setMargenSuperiorFactura(parseStringToInteger(valor));
    }
    
    public Integer getMargenSuperiorPedido() {
        return margenSuperiorPedido;
    }

    public void setMargenSuperiorPedido(Integer margenSuperiorPedido) {
        this.margenSuperiorPedido = margenSuperiorPedido;
    }

    public void setMargenSuperiorPedido(String valor) {
        setMargenSuperiorPedido(parseStringToInteger(valor));
    }
    
    public Integer getMargenIzquierdoPedido() {
        return margenIzquierdoPedido;
    }

    public void setMargenIzquierdoPedido(Integer margenIzquierdoPedido) {
        this.margenIzquierdoPedido = margenIzquierdoPedido;
    }

    public void setMargenIzquierdoPedido(String valor) {
        setMargenIzquierdoPedido(parseStringToInteger(valor));
    }
    
    public Integer getMargenIzquierdoFactura() {
        return margenIzquierdoFactura;
    }

    public void setMargenIzquierdoFactura(Integer margenIzquierdoFactura) {
        this.margenIzquierdoFactura = margenIzquierdoFactura;
    }

    public void setMargenIzquierdoFactura(String valor) {
        setMargenIzquierdoFactura(parseStringToInteger(valor));
    }    
        
}
