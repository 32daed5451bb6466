/*
 * Registers the machine-type entity with a four-character codigo and a description, ordered by
 * codigo. Its plural is set literally, since adding a suffix to name would give "Tipo de
 * Máquinas".
 */
package com.norbelia.autoventa.persist.misc;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.xml.EntityXmlReader;

public class TipoMaquinaMapping extends EntityMapping {

	public TipoMaquinaMapping() {
		super();
		name = "Tipo de Máquina";
		plural = "Tipos de Máquina";
		entityName = "tipomaquina";
		defaultOrder = "codigo";
		entityClass = TipoMaquina.class;
		idXMLResource = R.raw.tipomaquina;
		// All three reader names derive from entityName: "tipomaquina", "tipomaquinas" and
		// "tipomaquina".
		entityXmlReader = new EntityXmlReader(entityName, entityName + "s", entityName);
		add(new Property("codigo", "Código", String.class, 4, true, true));
		add(new Property("descripcion", "Descripción", String.class, 40, false, true));
	}
}
