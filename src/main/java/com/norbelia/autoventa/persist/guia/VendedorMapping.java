/*
 * Describes the salesperson entity to the persistence layer: display names, entity name, default
 * sort by codigo, entity class, raw XML resource, an EntityXmlReader, and the list of properties
 * with their labels, types and sizes.
 */
package com.norbelia.autoventa.persist.guia;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.persist.aplicacion.Empresa;
import com.norbelia.autoventa.xml.EntityXmlReader;

import java.util.Date;

public class VendedorMapping extends EntityMapping {

	public VendedorMapping() {
		super();
		name = "Vendedor";
		// Appending "es" to "Vendedor" gives the plural "Vendedores".
		plural = name + "es";
		entityName = "vendedor";
		defaultOrder = "codigo";
		entityClass = Vendedor.class;
		idXMLResource = R.raw.vendedor;
		// Built after entityName is assigned because its element names come from it: "vendedores"
		// for the collection and "vendedor" for each record.
		entityXmlReader = new EntityXmlReader("vendedor", entityName + "es", entityName);
		add(new Property("codigo", "Código", String.class, 5, true, true));
		add(new Property("nombre", "Nombre", String.class, 50, false, true));
		add(new Property("email", "eMail", String.class, 30, false, false));
		add(new Property("serie", "Serie", String.class, 10, false, true));
		add(new Property("numeroFactura", "Número de Factura", Integer.class, 9, false, false));
		add(new Property("numeroPedido", "Número de Pedido", Integer.class, 9, false, false));
		add(new Property("numeroObsequio", "Número de Obsequio", Integer.class, 9, false, false));
		add(new Property("numeroReparacion", "Número de Reparación", Integer.class, 9, false, false));
		add(new Property("ultimaFecha", "Ultima Fecha", Date.class, 18, false, false));
		add(new Property("ultimoCliente", "Último cliente", String.class, 4, false, false));
		// Typed as Empresa, which matches Vendedor.setEmpresa(String), where the text is resolved
		// to an entity by key.
		add(new Property("empresa", "Empresa", Empresa.class, 20, false, false));
		add(new Property("totalPendiente", "Pendiente", Double.class, 8, false, false));
		add(new Property("saldoCaja", "Saldo Caja", Double.class, 8, false, false));
	}
}
