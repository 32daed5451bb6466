/*
 * Describes the ultimaventa table: its entity class, its XML reader for ultimaventas/ultimaventa,
 * its default order by fecha descending, and one Property per field of UltimaVenta.
 */
package com.norbelia.autoventa.persist.guia;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.xml.EntityXmlReader;

import java.util.Date;

/**
 * Last sales per client, newest first, read from the ultimaventas/ultimaventa elements.
 */
public class UltimaVentaMapping extends EntityMapping {

	public UltimaVentaMapping() {
		super();
		name = "Última Venta";
		plural = "Últimas Ventas";
		entityName = "ultimaventa";
		defaultOrder = "fecha desc";
		entityClass = UltimaVenta.class;
		idXMLResource = R.raw.ultimaventa;
		entityXmlReader = new EntityXmlReader("ultimaventa", entityName + "s", entityName);
		// cliente is the only property whose last flag is set.
		add(new Property("cliente", "Cliente", Cliente.class, 8, false, true));
		// Not required: a sale with no articulo is shown as an empty line.
		add(new Property("articulo", "Artículo", Articulo.class, 10, false, false));
		add(new Property("fecha", "Fecha", Date.class, 10, false, false));
		add(new Property("cantidad", "Cantidad", Double.class, 6, false, false));
		add(new Property("precio", "Precio", Double.class, 9, false, false));
		add(new Property("precioTarifa", "Precio Tarifa", Double.class, 9, false, false));
		// Keyed by its own id, like tarifa, so Comunicar's load deletes the whole table and
		// refills it with the server's rows.
		getProperty("id").setPublicKey(true);
	}
}
