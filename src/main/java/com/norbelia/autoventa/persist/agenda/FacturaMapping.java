/*
 * Describes Factura for the persistence layer: its display names, entity name and class, XML
 * resource and reader, and the ordered property list with types and sizes. Invoices sort newest
 * first by fecha, then by numero. Serie and numero are the only properties with true as the fifth
 * argument, and they are also the two parts that Factura.parseNumeroSerie yields from a key. The
 * money properties are listed after the references.
 */
package com.norbelia.autoventa.persist.agenda;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.xml.EntityXmlReader;

import java.util.Date;

public class FacturaMapping extends EntityMapping {
    public FacturaMapping() {
	name = "Factura";
	plural = "Facturas";
	entityName = "factura";
	defaultOrder = "fecha desc, numero desc";
	entityClass = Factura.class;
	idXMLResource = R.raw.factura;
	entityXmlReader = new EntityXmlReader("factura", "facturas", "factura");
	add(new Property("serie", "Serie", String.class, 8, true, true));
	add(new Property("numero", "Número", Integer.class, 10, true, false));
	add(new Property("fecha", "Fecha", Date.class, 18, false, true));
	add(new Property("cliente", "Cliente", Cliente.class, 8, false, true));
	add(new Property("vendedor", "Vendedor", Vendedor.class, 8, false, true));
	add(new Property("liquidacion", "Liquidación", Liquidacion.class, 8, false, false));
	add(new Property("pedido", "Pedido", Pedido.class, 8, false, false));
	add(new Property("lecturaInicial", "Lectura Inicial", Integer.class, 10, false, false));
	add(new Property("lecturaFinal", "Lectura Final", Integer.class, 10, false, false));
	// Total and totalPendiente are the only properties built with a seventh argument. Their names
	// match setTotal and setTotalPendiente, whose String overloads parse text, and the latter
	// rounds amounts within ±0.03 to 0.
	add(new Property("total", "Total", Double.class, 8, false, false, false));
	add(new Property("totalPendiente", "Pendiente", Double.class, 8, false, false, false));
	add(new Property("observaciones", "Observaciones", String.class, 50, false, false));

    }
}
