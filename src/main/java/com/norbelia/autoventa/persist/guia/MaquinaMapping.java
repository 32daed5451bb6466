package com.norbelia.autoventa.persist.guia;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.persist.agenda.Liquidacion;
import com.norbelia.autoventa.persist.misc.Marca;
import com.norbelia.autoventa.persist.misc.TipoMaquina;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.xml.EntityXmlReader;

/**
 * Machines, keyed by codigo alone (Pedido and Reparacion look them up by it), read from the
 * maquinas/maquina elements.
 */
public class MaquinaMapping extends EntityMapping {

	public MaquinaMapping() {
		super();
		name = "Máquina";
		plural = "Máquinas";
		entityName = "maquina";
		defaultOrder = "codigo";
		entityClass = Maquina.class;
		idXMLResource = R.raw.maquina;
		// Comunicar reads the collection and entity tags from this reader when it sends machines,
		// so the XML read and the XML written share the maquinas/maquina names.
		entityXmlReader = new EntityXmlReader("maquina", entityName + "s", entityName);
		// Not required: machines created on the device are stored with an empty codigo.
		add(new Property("codigo", "Código", String.class, 10, true, false));
		// The text is resolved by the client's codigo, so this relies on clients having been
		// loaded earlier in the Workspace's order.
		add(new Property("cliente", "Cliente", Cliente.class, 8, false, false));
		// tipoMaquina and marca are checked by MaquinaPanel, not here.
		add(new Property("tipoMaquina", "Tipo", TipoMaquina.class, 20, false, false));
		add(new Property("marca", "Marca", Marca.class, 20, false, false));
		add(new Property("modelo", "Modelo", String.class, 40, false, false));
		add(new Property("numeroSerie", "Número de Serie", String.class, 30, false, false));
		add(new Property("numeroMaquina", "Número de Máquina", String.class, 15, false, false));
		add(new Property("numeroContrato", "Número de Contrato", String.class, 15, false, false));
		add(new Property("articulo", "Artículo", Articulo.class, 10, false, false));
		add(new Property("propia", "Propia", Boolean.class, 1, false, false));
		// Kept as a whole number. A reading with decimals does not fit this type.
		add(new Property("ultimaLectura", "Última Lectura", Integer.class, 10, false, false));
		add(new Property("liquidacion", "Liquidación", Liquidacion.class, 8, false, false));
	}
}
