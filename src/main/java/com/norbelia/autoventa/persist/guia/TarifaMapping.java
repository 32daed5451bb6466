package com.norbelia.autoventa.persist.guia;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.xml.EntityXmlReader;

/**
 * Client prices, read from the tarifas/tarifa elements; the cliente is the owning parent.
 */
public class TarifaMapping extends EntityMapping {

	public TarifaMapping() {
		super();
		name = "Tarifa";
		plural = name + "s";
		entityName = "tarifa";
		// Groups the prices by client, then by articulo.
		defaultOrder = "id_cliente, id_articulo";
		entityClass = Tarifa.class;
		idXMLResource = R.raw.tarifa;
		entityXmlReader = new EntityXmlReader("tarifa", entityName + "s", entityName);
		// cliente is the only required property. Because the key is id, CargarTask empties the
		// whole tarifa table and reloads it on every Cargar.
		add(new Property("cliente", "Cliente", Cliente.class, 8, false, true));
		add(new Property("articulo", "Artículo", Articulo.class, 10, false, false));
		add(new Property("precio", "Precio", Double.class, 10, false, false));
		// Keyed by its own id, like the line tables: an unknown articulo must not break the key.
		getProperty("id").setPublicKey(true);
	}
}
