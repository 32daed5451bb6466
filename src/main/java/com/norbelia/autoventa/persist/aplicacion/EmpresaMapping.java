/*
 * Registers the company entity: display names, the entity name "empresa", ordering by codigo, its
 * XML reader and resource, and one Property per Empresa value, in the same order that Empresa
 * declares its fields.
 */
package com.norbelia.autoventa.persist.aplicacion;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.xml.EntityXmlReader;

public class EmpresaMapping extends EntityMapping {
    
    public EmpresaMapping() {
        name = "Empresa";
        plural = "Empresas";
        entityName = "empresa";
        defaultOrder = "codigo";
        entityClass = Empresa.class;
        idXMLResource = R.raw.empresa;
        entityXmlReader = new EntityXmlReader("empresa", "empresas", "empresa");
        add(new Property("codigo", "Código", String.class, 15, true, true));
        add(new Property("razonSocial", "Razón Social", String.class, 50, false, false));
        add(new Property("nombreComercial", "Nombre Comercial", String.class, 50, false, false));
        add(new Property("via", "Vía", String.class, 50, false, false));
        add(new Property("cif", "Cif", String.class, 15, false, false));
        add(new Property("codigoPostal", "Código Postal", String.class, 5, false, false));
        add(new Property("poblacion", "Población", String.class, 50, false, false));
        add(new Property("provincia", "Provincia", String.class, 40, false, false));
        add(new Property("telefono", "Teléfono", String.class, 15, false, false));
        add(new Property("fax", "Fax", String.class, 15, false, false));
        add(new Property("observacionesFactura", "Observaciones Factura", String.class, 80, false, false));
        // Typed by Aplicacion.class, a reference to another entity; Empresa.setAplicacion(String)
        // turns a code into that entity through the workspace.
        add(new Property("aplicacion", "Aplicación", Aplicacion.class, 20, false, false));        
        add(new Property("textoEcologico", "Texto Ecológico", String.class, 60, false, false));
        add(new Property("codigoCcpae", "Código CCPAE", String.class, 15, false, false));
        add(new Property("codigoOperadorCcpae", "Código Operador CCPAE", String.class, 15, false, false));
        add(new Property("formasCobroVendedor", "Formas Cobro Vendedor", String.class, 50, false, false));
        // multiCliente is the only Boolean property here, and Empresa's String overload for it
        // logs and then parses the incoming text.
        add(new Property("multiCliente", "Multi Cliente", Boolean.class, 1, false, false ));           
    }
}
