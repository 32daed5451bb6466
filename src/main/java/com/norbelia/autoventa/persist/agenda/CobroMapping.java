/*
 * Describes Cobro for the persistence layer: its display names, entity name and class, sort order,
 * XML resource and reader, and the properties with their types and sizes. Fecha and factura are
 * the properties created with true as their last argument.
 */
package com.norbelia.autoventa.persist.agenda;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.persist.misc.FormaPago;
import com.norbelia.autoventa.xml.EntityXmlReader;

import java.util.Date;

public class CobroMapping extends EntityMapping {
    public CobroMapping() {
	name = "Cobro";
	plural = "Cobros";
	defaultOrder = "fecha";
	entityName = "cobro";
	entityClass = Cobro.class;
	// This replaces the "fecha" order assigned a few lines above, so payments sort newest first
	// and then by invoice id.
	defaultOrder = "fecha desc, id_factura desc";	
	idXMLResource = R.raw.cobro;
	entityXmlReader = new EntityXmlReader("cobro", "cobros", "cobro");
	add(new Property("fecha", "Fecha", Date.class, 10, false, true));
	add(new Property("importe", "Importe", Double.class, 9, false, false));
	add(new Property("formaPago", "Forma de Pago", FormaPago.class, 20, false, false));
	add(new Property("factura", "Factura", Factura.class, 10, false, true));
	add(new Property("liquidacion", "Liquidación", Liquidacion.class, 8, false, false));
	// The inherited id property is marked as the public key.
	getProperty("id").setPublicKey(true);
    }
}
