/*
 * Describes TarifaArticulo to the persistence layer. It sets the display names, the entity name,
 * the default ordering by article, the entity class, the raw XML resource and the reader for it,
 * and then registers the five properties in the order shown.
 */
package com.norbelia.autoventa.persist.stock;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.Property;
import com.norbelia.autoventa.xml.EntityXmlReader;

public class TarifaArticuloMapping extends EntityMapping {

    public TarifaArticuloMapping() {
        name = "Tarifa Artículos";
        plural = "Tarifas Artículos";
        entityName = "tarifaarticulo";
        // Names the articulo property that is registered below.
        defaultOrder = "articulo";
        entityClass = TarifaArticulo.class;
        idXMLResource = R.raw.tarifaarticulo;
        entityXmlReader = new EntityXmlReader("tarifaarticulo", "tarifaarticulos", "tarifaarticulo");
        add(new Property("desde", "Desde", Double.class, 10, true, false));
        add(new Property("hasta", "Hasta", Double.class, 10, true, false));
        // articulo is typed as the Articulo entity class, matching
        // TarifaArticulo.setArticulo(String), which resolves a codigo to an entity.
        add(new Property("articulo", "Artículo", Articulo.class, 10, true, true));
        // Precio and descuento pass false for both boolean flags, while the range bounds and the
        // article pass true for the first one.
        add(new Property("precio", "Precio", Double.class, 10, false, false));
        add(new Property("descuento", "Descuento", Double.class, 10, false, false));
    }

}
