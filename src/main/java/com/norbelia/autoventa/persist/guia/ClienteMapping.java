package com.norbelia.autoventa.persist.guia;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.persist.agenda.Liquidacion;
import com.norbelia.autoventa.persist.misc.Ruta;
import com.norbelia.autoventa.xml.EntityXmlReader;

import java.util.Date;

/**
 * Clients, keyed by codigo alone (invoices, orders and machines look them up by it), read from the
 * clientes/cliente elements. Only codigo is required: ClientePanel checks the rest itself, and one
 * incomplete client from the office must not roll back the whole table.
 */
public class ClienteMapping extends EntityMapping {

	public ClienteMapping() {
		super();
		name = "Cliente";
		plural = name + "s";
		entityName = "cliente";
		defaultOrder = "codigo";
		entityClass = Cliente.class;
		idXMLResource = R.raw.cliente;
		// Comunicar reads the collection and entity tags from this same reader when sending
		// clients, so the XML read and the XML written share the clientes/cliente element names.
		entityXmlReader = new EntityXmlReader("cliente", entityName + "s", entityName);
		// The two flags make codigo both the key and the only required property. Every other
		// property here passes false for both.
		add(new Property("codigo", "Código", String.class, 5, true, true));
		add(new Property("razonSocial", "Razón Social", String.class, 50, false, false));
		add(new Property("nombreComercial", "Nombre Comercial", String.class, 50, false, false));
		add(new Property("cif", "Cif", String.class, 15, false, false));
		add(new Property("via", "Vía", String.class, 50, false, false));
		add(new Property("codigoPostal", "Código Postal", String.class, 5, false, false));
		add(new Property("poblacion", "Población", String.class, 50, false, false));
		add(new Property("provincia", "Provincia", String.class, 40, false, false));
		add(new Property("telefono", "Teléfono", String.class, 15, false, false));
		add(new Property("movil", "Móvil", String.class, 15, false, false));
		add(new Property("fax", "Fax", String.class, 15, false, false));
		add(new Property("correoElectronico", "Correo Electrónico", String.class, 50, false, false));
		add(new Property("enviarFactura", "Enviar Factura", Boolean.class, 1, false, false));
		add(new Property("observaciones", "Observaciones", String.class, 50, false, false));
		add(new Property("recargo", "Recargo Equivalencia", Boolean.class, 1, false, false));
		add(new Property("ordenRuta", "Orden Ruta", Integer.class, 5, false, false));
		add(new Property("ruta", "Ruta", Ruta.class, 20, false, false));
		add(new Property("fechaAlta", "Fecha Alta", Date.class, 10, false, false));
		// The office sends this value, and recalcularDeuda overwrites it with the sum of the
		// client's stored invoices.
		add(new Property("totalDeuda", "Total Deuda", Double.class, 8, false, false));
		add(new Property("consumoAnual", "Consumo Anual", Double.class, 8, false, false));
		add(new Property("consumoTrimestral", "Consumo Trimestral", Double.class, 8, false, false));
		// Null when the client has no vendedor (multi-client companies).
		add(new Property("vendedor", "Vendedor", Vendedor.class, 8, false, false));
		add(new Property("liquidacion", "Liquidación", Liquidacion.class, 8, false, false));
		// SIN_STATUS is 0, so status must not be required.
		add(new Property("status", "Estado", Integer.class, 2, false, false));
	}
}
