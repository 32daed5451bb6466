/*
 * Registers the template entity, keyed by a ten-character codigo and sorted by it, with
 * description, price, quantity and lot properties and an XML reader for its raw resource.
 */
package com.norbelia.autoventa.persist.misc;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.xml.EntityXmlReader;

public class PlantillaMapping extends EntityMapping {

	public PlantillaMapping() {
		super();
		name = "Plantilla";
		plural = name + "s";
		entityName = "plantilla";
		defaultOrder = "codigo";
		entityClass = Plantilla.class;
		idXMLResource = R.raw.plantilla;
		entityXmlReader = new EntityXmlReader("plantilla", entityName + "s", entityName);
		// Only codigo has both boolean flags set to true; every other property here has both set
		// to false.
		add(new Property("codigo", "Código", String.class, 10, true, true));
		add(new Property("descripcion", "Descripción", String.class, 50, false, false));
		add(new Property("precio", "Precio", Double.class, 10, false, false));
		add(new Property("cantidad", "Cantidad", Double.class, 8, false, false));
		add(new Property("lote", "Lote", String.class, 50, false, false));
	}
}
