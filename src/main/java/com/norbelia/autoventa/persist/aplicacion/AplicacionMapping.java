/*
 * Registers the application settings entity: its display names, the entity name used in workspace
 * lookups, ordering by codigo, the XML reader and resource, and one Property per Aplicacion
 * setting.
 */
package com.norbelia.autoventa.persist.aplicacion;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.xml.EntityXmlReader;

public class AplicacionMapping extends EntityMapping {
    
    public AplicacionMapping(){
        name = "Aplicación";
        plural = "Aplicaciones";
        // Empresa.setAplicacion passes this same name to findEntity, so the two strings must
        // agree.
        entityName = "aplicacion";
        defaultOrder = "codigo";
        entityClass = Aplicacion.class;
        idXMLResource = R.raw.aplicacion;
        entityXmlReader = new EntityXmlReader("aplicacion", "aplicaciones", "aplicacion");
        add(new Property("codigo", "Código", String.class, 15, true, true));
        // Each first argument spells an Aplicacion getter and setter pair, for example
        // "rutaServidor" with getRutaServidor and setRutaServidor.
        add(new Property("rutaServidor", "Ruta Servidor (Internet)", String.class, 80, false, false)); 
        add(new Property("rutaServidorLocal", "Ruta Servidor (Oficina)", String.class, 80, false, false));          
        add(new Property("usuarioServidor", "Usuario Servidor", String.class, 15, false, false));
        add(new Property("passwordServidor", "Password Servidor", String.class, 15, false, false));
        add(new Property("passwordAdministrador", "Password Administrador", String.class, 15, false, false));        
        add(new Property("impresora", "Impresora", String.class, 17, false, false));
        add(new Property("tipoImpresora", "Tipo Impresora", String.class, 10, false, false));
        add(new Property("highResolution", "Alta Resolución", Boolean.class, 1, false, false));
        add(new Property("imprimirCabecera", "Imprimir Cabecera", Boolean.class, 1, false, false));
        add(new Property("imprimirRallas", "Imprimir Rallas", Boolean.class, 1, false, false));
        add(new Property("modificarArticulos", "Modificar Artículos", Boolean.class, 1, false, false));
        add(new Property("enDesarrollo", "En Desarrollo", Boolean.class, 1, false, false));        
        add(new Property("factorBluetooth", "Factor Bluetooth", Double.class, 8, false, false));
        // The label text calls these Albarán margins, while the property names keep Pedido.
        add(new Property("margenSuperiorPedido", "Margen superior (Albarán)", Integer.class, 2, false, false));
        add(new Property("margenIzquierdoPedido", "Margen izquierdo (Albarán)", Integer.class, 2, false, false));    
        add(new Property("margenSuperiorFactura", "Margen superior (Factura)", Integer.class, 2, false, false));
        add(new Property("margenIzquierdoFactura", "Margen izquierdo (Factura)", Integer.class, 2, false, false));        
    }
        
}
