/*
 * Describes Liquidacion to the persistence layer: singular and plural display names, the entity
 * name 'liquidacion' that Pedido and Obsequio pass to findEntity, the raw XML resource, the class
 * to build, newest-first ordering by fecha, and one Property per field, each named after a
 * Liquidacion getter.
 */
package com.norbelia.autoventa.persist.agenda;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.xml.EntityXmlReader;

import java.util.Date;

public class LiquidacionMapping extends EntityMapping {

	
	public LiquidacionMapping () {
	
		name = "Liquidaci\u00f3n";
		
		plural = "Liquidaciones";
		
		entityName = "liquidacion";

		idXMLResource = R.raw.liquidacion;

		entityClass = Liquidacion.class;

		defaultOrder = "fecha desc";
		
		entityXmlReader = new EntityXmlReader (
				"liquidacion",
				"liquidaciones",
				"liquidacion"
		);

		
		add (new Property ("serie", "Serie", String.class , 8, true, true));

		add (new Property ("numero", "Número", Integer.class , 10, true, true));

		add (new Property ("fecha", "Fecha", Date.class , 10, false, true));

		add (new Property ("ingresoBanco", "Ingreso Billetes Banco", Double.class , 8, false, false, true));
		
		add (new Property ("cerrada", "Cerrada", Boolean.class , 8, false, false));
		
		// These five total properties have getters on Liquidacion that run calcular, but
		// Liquidacion has no setters for them.
		add (new Property ("totalFacturacion", "Total Facturación", Double.class , 8, false, false, false));
		
		add (new Property ("totalCobrado", "Total Cobrado", Double.class , 8, false, false, false));
		
		add (new Property ("totalEfectivo", "Ingreso en Efectivo", Double.class , 8, false, false, false));
		
		add (new Property ("totalTalon", "Ingreso en Talón", Double.class , 8, false, false, false));
		
		add (new Property ("totalTarjeta", "Ingreso en Tarjeta de Crédito", Double.class , 8, false, false, false));
		
	}
	
}
