/*
 * Describes Obsequio to the persistence layer with display names including a short plural, the
 * entity name 'obsequio', its raw XML resource and class, and ordering by fecha then numero,
 * newest first.
 */
package com.norbelia.autoventa.persist.agenda;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.persist.guia.Cliente;
import com.norbelia.autoventa.persist.guia.Vendedor;
import com.norbelia.autoventa.xml.EntityXmlReader;

import java.util.Date;

public class ObsequioMapping extends EntityMapping {

	
	public ObsequioMapping () {
	
		name = "Obsequio";
		
		plural = "Obsequios";
		
		shortPlural = "Obs.";
		
		entityName = "obsequio";

		idXMLResource = R.raw.obsequio;

		entityClass = Obsequio.class;

		defaultOrder = "fecha desc, numero desc";
		
		entityXmlReader = new EntityXmlReader (
				"obsequio",
				"obsequios",
				"obsequio"
		);

		
		add (new Property ("serie", "Serie", String.class , 8, true, true));

		add (new Property ("numero", "N\u00famero", Integer.class , 10, true, false));

		add (new Property ("fecha", "Fecha", Date.class , 10, false, true));

		// Cliente, vendedor and liquidacion are typed with their entity classes, matching
		// Obsequio's typed setters, while its String setters resolve them through the workspace.
		add (new Property ("cliente", "Cliente", Cliente.class , 8, false, true));
		
		add (new Property ("vendedor", "Vendedor", Vendedor.class , 8, false, true));
		
		add (new Property ("liquidacion", "Liquidaci\u00f3n", Liquidacion.class , 8, false, false));
		
	}
	
}
