/*
 * Describes the invoice-line entity to the persistence layer. It sets the display names, the
 * entity name and class, the raw XML resource and the XML reader's element names, then declares
 * each property with its label, type and width. Properties are added in the order written.
 */
package com.norbelia.autoventa.persist.agenda;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.xml.EntityXmlReader;

public class LineaFacturaMapping extends EntityMapping {

	public LineaFacturaMapping() {

		this.name = "Línea de Factura";
		this.plural = "Líneas de Factura";
		this.entityName = "lineafactura";
		this.entityClass = LineaFactura.class;
		this.idXMLResource = R.raw.lineafactura;
		this.entityXmlReader = new EntityXmlReader("lineafactura", "lineafacturas", "lineafactura");

		add(new Property("descripcion", "Descripción", String.class, 50, false, false));
		add(new Property("descripcionPublica", "Descripción Pública", String.class, 50, false, false));
		add(new Property("cantidad", "Cantidad", Double.class, 6, false, false));
		add(new Property("precio", "Precio", Double.class, 9, false, false));
		add(new Property("precioTarifa", "Precio Tarifa", Double.class, 9, false, false));
		add(new Property("descuento", "Descuento", Double.class, 6, false, false));
		add(new Property("iva", "Iva", Double.class, 5, false, false));
		add(new Property("recargoEquivalencia", "Recargo Equivalencia", Double.class, 5, false, false));
		add(new Property("lote", "Lote", String.class, 50, false, false));
		// Unlike the other properties, total is declared with a seventh boolean argument;
		// LineaFactura has no total field and computes the amount in getTotalLinea.
		add(new Property("total", "Total", Double.class, 8, false, false, false));

		add(new Property("articulo", "Artículo", Articulo.class, 10, false, false));

		// factura is the only property here whose sixth argument is true.
		add(new Property("factura", "Factura", Factura.class, 10, false, true));

		// The id property is not added here, so it must already exist on the base mapping before
		// it is marked as the public key.
		getProperty("id").setPublicKey(true);

	}
}
