/*
 * Describes Pedido to the persistence layer under the display names Albarán and Albaranes with a
 * short plural, the entity name 'pedido', its raw XML resource and class, ordering by fecha then
 * numero newest first, and one Property per field.
 */
package com.norbelia.autoventa.persist.agenda;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Maquina;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.xml.EntityXmlReader;

import java.util.Date;

public class PedidoMapping extends EntityMapping {

	
	public PedidoMapping () {
	
		name = "Albarán";
		
		plural = "Albaranes";
		
		shortPlural = "Alb.";
		
		entityName = "pedido";

		idXMLResource = R.raw.pedido;
		
		entityClass = Pedido.class;

		defaultOrder = "fecha desc, numero desc";
		
		entityXmlReader = new EntityXmlReader (
				"pedido",
				"pedidos",
				"pedido"
		);

		
		add (new Property ("serie", "Serie", String.class , 8, true, true));

		add (new Property ("numero", "Número", Integer.class , 10, true, false));

		add (new Property ("fecha", "Fecha", Date.class , 10, false, true));

		add (new Property ("cliente", "Cliente", Cliente.class , 8, false, true));
		
		add (new Property ("vendedor", "Vendedor", Vendedor.class , 8, false, true));
		
		add (new Property ("liquidacion", "Liquidaci\u00f3n", Liquidacion.class , 8, false, false));
		
		add (new Property ("maquina", "Máquina", Maquina.class , 8, false, false));
		
		add (new Property ("factura", "Factura", Factura.class , 8, false, false));
		
		// 'total' pairs with Pedido's getTotal, which runs calcular, and with setTotal, whose
		// stored value calcular replaces whenever its cache is empty.
		add (new Property ("total", "Total", Double.class , 8, false, false, false));
		
	}
	
}
