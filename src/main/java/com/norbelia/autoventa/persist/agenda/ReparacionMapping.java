/*
 * Describes how repair records are named, ordered and read from XML. It registers one Property for
 * each persisted value of Reparacion.
 */
package com.norbelia.autoventa.persist.agenda;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Maquina;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.xml.EntityXmlReader;

public class ReparacionMapping extends EntityMapping {
    
    public ReparacionMapping(){
        name = "Reparación";
        plural = "Reparaciones";
        entityName = "reparacion";
        // Newest dates come first, and within one date the higher number comes first.
        defaultOrder = "fecha desc, numero desc";
        entityClass = Reparacion.class;
        idXMLResource = R.raw.reparacion;
        entityXmlReader = new EntityXmlReader("reparacion", "reparaciones", "reparacion");
        add(new Property("serie", "Serie", String.class, 8, true, true));
        add(new Property("numero", "Número", Integer.class, 10, true, false));
        add(new Property("fecha", "Fecha", java.util.Date.class, 10, false, true));  
        add(new Property("descripcion", "Descripción", String.class, 80, false, false));   
        add(new Property("trabajoRealizado", "Trabajo Realizado", String.class, 80, false, false));
        // Cliente, vendedor, maquina and liquidacion are typed by entity class, and Reparacion has
        // a String setter for each that resolves a code through the workspace.
        add(new Property("cliente", "Cliente", Cliente.class, 8, false, true));          
        add(new Property("vendedor", "Vendedor", Vendedor.class, 8, false, true));
        add(new Property("maquina", "Máquina", Maquina.class, 8, false, false));        
        add(new Property("liquidacion", "Liquidación", Liquidacion.class, 8, false, false));
        // Named "total" to match getTotal and setTotal rather than the field totalReparacion. It
        // is the only Property here built with seven arguments.
        add(new Property("total", "Total", Double.class, 8, false, false, false));             
    }

}
