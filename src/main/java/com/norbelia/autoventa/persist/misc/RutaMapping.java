/*
 * Registers the route entity with a four-character codigo and a description, ordered by codigo and
 * loaded from its raw XML resource.
 */
package com.norbelia.autoventa.persist.misc;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.xml.EntityXmlReader;

public class RutaMapping extends EntityMapping {

	public RutaMapping() {
		super();
		name = "Ruta";
		plural = name + "s";
		entityName = "ruta";
		defaultOrder = "codigo";
		entityClass = Ruta.class;
		idXMLResource = R.raw.ruta;
		// The reader's collection element "rutas" is built from entityName, so the assignment
		// above has to come first.
		entityXmlReader = new EntityXmlReader("ruta", entityName + "s", entityName);
		add(new Property("codigo", "Código", String.class, 4, true, true));
		add(new Property("descripcion", "Descripción", String.class, 50, false, true));
	}
}
