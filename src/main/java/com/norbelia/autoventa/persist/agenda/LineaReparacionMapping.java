/*
 * Describes the repair-line entity to the persistence layer. It sets display names, the entity
 * name and class, the raw XML resource and XML element names, then declares properties in order
 * with labels, types and widths.
 */
package com.norbelia.autoventa.persist.agenda;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.xml.EntityXmlReader;

public class LineaReparacionMapping extends EntityMapping {

	public LineaReparacionMapping() {

		this.name = "Línea de Reparación";
		this.plural = "Líneas de Reparación";
		this.entityName = "lineareparacion";
		this.entityClass = LineaReparacion.class;
		this.idXMLResource = R.raw.lineareparacion;
		this.entityXmlReader = new EntityXmlReader("lineareparacion", "lineareparaciones", "lineareparacion");

		add(new Property("descripcion", "Descripción", String.class, 50, false, false));
		add(new Property("descripcionPublica", "Descripción Pública", String.class, 50, false, false));
		add(new Property("cantidad", "Cantidad", Double.class, 6, false, false));
		add(new Property("precio", "Precio", Double.class, 9, false, false));
		add(new Property("precioTarifa", "Precio Tarifa", Double.class, 9, false, false));
		add(new Property("descuento", "Descuento", Double.class, 5, false, false));
		add(new Property("iva", "Iva", Double.class, 5, false, false));
		add(new Property("recargoEquivalencia", "Recargo Equivalencia", Double.class, 5, false, false));
		// total takes a seventh boolean argument; LineaReparacion has no total field and computes
		// the amount in getTotalLinea.
		add(new Property("total", "Total", Double.class, 8, false, false, false));

		add(new Property("articulo", "Artículo", Articulo.class, 10, false, false));

		// reparacion is the only property here whose sixth argument is true.
		add(new Property("reparacion", "Reparacion", Reparacion.class, 10, false, true));

		// id comes from the base mapping and is marked as the public key.
		getProperty("id").setPublicKey(true);

	}
}
