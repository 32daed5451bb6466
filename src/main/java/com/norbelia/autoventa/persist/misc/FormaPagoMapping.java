/*
 * Registers the payment-method entity with its display names, default ordering by codigo, XML
 * resource and reader, and two properties: a five-character codigo and a description.
 */
package com.norbelia.autoventa.persist.misc;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.xml.EntityXmlReader;

public class FormaPagoMapping extends EntityMapping {

	public FormaPagoMapping() {
		super();
		name = "Forma de Pago";
		plural = "Formas de Pago";
		entityName = "formapago";
		defaultOrder = "codigo";
		entityClass = FormaPago.class;
		idXMLResource = R.raw.formapago;
		// The collection element name "formapagos" is built from entityName, so entityName must
		// already be set.
		entityXmlReader = new EntityXmlReader("formapago", entityName + "s", entityName);
		add(new Property("codigo", "Código", String.class, 5, true, true));
		add(new Property("descripcion", "Descripción", String.class, 50, false, true));
	}
}
