/*
 * Registers the lot entity, sorted by orden rather than codigo, with properties for the lot code,
 * order, owning article and expiry.
 */
package com.norbelia.autoventa.persist.stock;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.xml.EntityXmlReader;

public class LoteMapping extends EntityMapping {

	public LoteMapping() {

		super();
		name = "Lote";
		plural = name + "s";
		entityName = "lote";
		defaultOrder = "orden";
		entityClass = Lote.class;
		idXMLResource = R.raw.lote;
		entityXmlReader = new EntityXmlReader("lote", entityName + "s", entityName);
		// Unlike the other mappings here, three properties carry the first flag set: lote, orden
		// and articulo.
		add(new Property("lote", "Lote", String.class, 10, true, true));
		add(new Property("orden", "Orden", Integer.class, 10, true, false));
		add(new Property("articulo", "Artículo", Articulo.class, 10, true, true));
		add(new Property("caducidad", "Caducidad", String.class, 10, false, false));
	}
}
