/*
 * Registers the brand entity with a six-character codigo and a description, sorted by codigo and
 * read from its raw XML resource.
 */
package com.norbelia.autoventa.persist.misc;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.xml.EntityXmlReader;

public class MarcaMapping extends EntityMapping {

	public MarcaMapping() {
		super();
		name = "Marca";
		plural = name + "s";
		entityName = "marca";
		defaultOrder = "codigo";
		entityClass = Marca.class;
		idXMLResource = R.raw.marca;
		// entityName has to be assigned first, because the reader's collection element "marcas" is
		// derived from it.
		entityXmlReader = new EntityXmlReader("marca", entityName + "s", entityName);
		add(new Property("codigo", "Código", String.class, 6, true, true));
		add(new Property("descripcion", "Descripción", String.class, 40, false, true));
	}
}
