/*
 * Describes the article entity: display names, entity name, default sort by codigo, class, raw XML
 * resource and reader. It also lists fifteen properties covering code, descriptions, prices, tax
 * rates, weight, flags, tariff date and family.
 */
package com.norbelia.autoventa.persist.stock;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.xml.EntityXmlReader;

import java.util.Date;

public class ArticuloMapping extends EntityMapping {

	public ArticuloMapping() {
		super();
		name = "Artículo";
		plural = name + "s";
		entityName = "articulo";
		defaultOrder = "codigo";
		entityClass = Articulo.class;
		idXMLResource = R.raw.articulo;
		// Element names derive from entityName: "articulos" for the collection and "articulo" for
		// each record.
		entityXmlReader = new EntityXmlReader(entityName, entityName + "s", entityName);
		add(new Property("codigo", "Código", String.class, 10, true, true));
		add(new Property("descripcion", "Descripción", String.class, 50, false, false));
		add(new Property("descripcionPublica", "Descripcion Pública", String.class, 50, false, false));
		add(new Property("precio", "Precio", Double.class, 10, false, false));
		add(new Property("puntoVerde", "Punto Verde", Double.class, 15, false, false));
		add(new Property("iva", "Iva", Double.class, 5, false, false));
		add(new Property("recargoEquivalencia", "Recargo Equivalencia", Double.class, 5, false, false));
		add(new Property("peso", "Peso", Double.class, 5, false, false));
		// Each Boolean property from here on has size 1 and a matching setter on Articulo that
		// parses text, such as setControlLote(String).
		add(new Property("controlLote", "Control Lote", Boolean.class, 1, false, false));
		add(new Property("fechaTarifa", "Fecha Tarifa", Date.class, 10, false, false));
		add(new Property("ecologico", "Ecológico", Boolean.class, 1, false, false));
		add(new Property("productoUe", "Producto (UE)", Boolean.class, 1, false, false));
		add(new Property("precioFijoVenta", "Precio Fijo Venta", Boolean.class, 1, false, false));
		add(new Property("agruparCantidades", "Agrupar Cantidades", Boolean.class, 1, false, false));
		add(new Property("familia", "Familia", String.class, 15, false, false));
	}
}
