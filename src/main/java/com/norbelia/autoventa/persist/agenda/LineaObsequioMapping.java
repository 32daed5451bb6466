/*
 * Describes the gift-line entity: display names, entity name and class, raw XML resource, XML
 * element names, and its three declared properties.
 */
package com.norbelia.autoventa.persist.agenda;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.xml.EntityXmlReader;

public class LineaObsequioMapping extends EntityMapping {

	public LineaObsequioMapping() {

		this.name = "Línea de Obsequio";
		this.plural = "Líneas de Obsequio";
		this.entityName = "lineaobsequio";
		this.entityClass = LineaObsequio.class;
		this.idXMLResource = R.raw.lineaobsequio;
		this.entityXmlReader = new EntityXmlReader("lineaobsequio", "lineaobsequios", "lineaobsequio");

		add(new Property("cantidad", "Cantidad", Double.class, 6, false, false));

		add(new Property("articulo", "Artículo", Articulo.class, 10, false, false));

		// obsequio is the only property here whose sixth argument is true, as with the parent link
		// of the other line mappings.
		add(new Property("obsequio", "Obsequio", Obsequio.class, 10, false, true));

		// id comes from the base mapping and is marked as the public key.
		getProperty("id").setPublicKey(true);

	}
}
