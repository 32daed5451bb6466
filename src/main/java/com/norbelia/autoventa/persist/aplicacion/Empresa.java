/*
 * Holds a company's identity, address and contact data, invoice and ecological texts, CCPAE codes,
 * a string of salesperson payment methods, a multi-client switch, and a link to the Aplicacion
 * settings. Most fields are plain strings. setAplicacion(String) resolves a code through the
 * workspace, and setMultiCliente(String) logs its text and then parses it.
 */
package com.norbelia.autoventa.persist.aplicacion;

import android.util.Log;

import com.norbelia.autoventa.persist.AbstractEntity;

public class Empresa extends AbstractEntity {   
    
    private String codigo = "";
    private String razonSocial = "";
    private String nombreComercial = "";    
    private String via = "";
    private String cif = "";
    private String codigoPostal = "";
    private String poblacion = "";
    private String provincia = "";
    private String telefono = "";
    private String fax = "";
    private String observacionesFactura = "";
    /**
     * Null until set; the String overload fills it with whatever the workspace lookup by code
     * returns.
     */
    private Aplicacion aplicacion = null;
    private String textoEcologico = "";
    private String codigoCcpae = "";
    private String codigoOperadorCcpae = "";
    /**
     * Kept as one string; this class neither splits nor validates it.
     */
    private String formasCobroVendedor = "";
    /**
     * Starts at the inherited NULL_BOOLEAN value; text input reaches it through
     * parseStringToBoolean.
     */
    private Boolean multiCliente  = NULL_BOOLEAN;
        
    public String getCodigo() {
        return codigo;
    }

    public String getRazonSocial() {
        return razonSocial;
    }
    
    public String getNombreComercial() {
        return nombreComercial;
    }

    public String getCif() {
        return cif;
    }
    
    public String getVia() {
        return via;
    }

    public String getCodigoPostal() {
        return codigoPostal;
    }
    
    public String getPoblacion() {
        return poblacion;
    }

    public String getProvincia() {
        return provincia;
    }
    
    public String getTelefono() {
        return telefono;
    }
    
    public String getFax() {
        return fax;
    }
    
    public Aplicacion getAplicacion(){
        return aplicacion;
    }
    
    public String getObservacionesFactura() {
        return observacionesFactura;
    }
    
    public String getTextoEcologico() {
        return textoEcologico;
    }
    
    public String getCodigoCcpae() {
        return codigoCcpae;
    }
    
    public String getCodigoOperadorCcpae() {
        return codigoOperadorCcpae;
    }    
    
    public String getFormasCobroVendedor() {
        return formasCobroVendedor;
    } 
    
    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setRazonSocial(String razonSocial) {
        this.razonSocial = razonSocial;
    }
    
    public void setNombreComercial(String nombreComercial) {
        this.nombreComercial = nombreComercial;
    }

    public void setCif(String cif) {
        this.cif = cif;
    }
    
    public void setVia(String via) {
        this.via = via;
    }

    public void setCodigoPostal(String codigoPostal) {
        this.codigoPostal = codigoPostal;
    }
    
    public void setPoblacion(String poblacion) {
        this.poblacion = poblacion;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }
    
    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }
    public void setFax(String fax) {
        this.fax = fax;
    }
    public void setAplicacion(Aplicacion aplicacion) {
        this.aplicacion = aplicacion;
    }

    public void setObservacionesFactura(String observacionesFactura) {
        this.observacionesFactura = observacionesFactura;
    }
    
    /**
     * Searches under the entity name "aplicacion" with the code as the only key, the same name
     * AplicacionMapping declares as its entityName.
     */
    public void setAplicacion(String codigo){
        setAplicacion((Aplicacion) getWorkspace().findEntity("aplicacion", new String[] {codigo}));       
    }
    
    public void setTextoEcologico(String textoEcologico) {
        this.textoEcologico = textoEcologico;
    }
    
    public void setCodigoCcpae(String codigoCcpae) {
        this.codigoCcpae = codigoCcpae;
    }
    
    public void setCodigoOperadorCcpae(String codigoOperadorCcpae) {
        this.codigoOperadorCcpae = codigoOperadorCcpae;
    }   
    
    public void setFormasCobroVendedor(String formasCobroVendedor) {
        this.formasCobroVendedor = formasCobroVendedor;
    }
    
    public void setMultiCliente(Boolean multiCliente) {
        this.multiCliente = multiCliente;
    }   
    
    public void setMultiCliente(String multiCliente) {
        // Writes the raw text to the Android log at info level under the tag "empresa", prefixed
        // with "MC", before parsing. Every call to this overload therefore leaves a log line.
        Log.i("empresa", "MC" + multiCliente);
        setMultiCliente(parseStringToBoolean(multiCliente));
    }   
    
    public Boolean getMultiCliente() {
        return multiCliente;
    }

}
