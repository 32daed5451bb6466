/*
 * Describes the order-line entity to the persistence layer: display names, entity name and class,
 * raw XML resource, XML element names and its property list with labels, types and widths.
 */
package com.norbelia.autoventa.persist.agenda;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.xml.EntityXmlReader;

public class LineaPedidoMapping extends EntityMapping {

	public LineaPedidoMapping() {

		// The display name reads as a delivery-note line while the entity name stays lineapedido.
		this.name = "Línea de Albarán";
		this.plural = "Líneas de Albarán";
		this.entityName = "lineapedido";
		this.entityClass = LineaPedido.class;
		this.idXMLResource = R.raw.lineapedido;
		this.entityXmlReader = new EntityXmlReader("lineapedido", "lineapedidos", "lineapedido");

		add(new Property("descripcion", "Descripción", String.class, 50, false, false));
		add(new Property("descripcionPublica", "Descripción Pública", String.class, 50, false, false));
		add(new Property("cantidad", "Cantidad", Double.class, 6, false, false));
		add(new Property("precio", "Precio", Double.class, 9, false, false));
		add(new Property("precioTarifa", "Precio Tarifa", Double.class, 9, false, false));
		// Width 5 for descuento, whereas the invoice-line mapping uses 6.
		add(new Property("descuento", "Descuento", Double.class, 5, false, false));
		add(new Property("iva", "Iva", Double.class, 5, false, false));
		add(new Property("recargoEquivalencia", "Recargo Equivalencia", Double.class, 5, false, false));
		// total carries a seventh boolean argument; LineaPedido has no total field and computes
		// the amount in getTotalLinea.
		add(new Property("total", "Total", Double.class, 8, false, false, false));

		add(new Property("articulo", "Artículo", Articulo.class, 10, false, false));
		
		add(new Property("lote", "Lote", String.class, 50, false, false));

		// pedido is the only property here whose sixth argument is true.
		add(new Property("pedido", "Pedido", Pedido.class, 10, false, true));
		
		

		// id is inherited from the base mapping and marked as the public key.
		getProperty("id").setPublicKey(true);

	}
}
