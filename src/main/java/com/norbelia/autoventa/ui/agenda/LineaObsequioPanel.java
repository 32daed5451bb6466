/*
 * Edits one gift line: an article picked from a list plus a quantity. A new line is linked to the
 * gift named by the intent's "master" extra. saveEntity copies the quantity and resolves the
 * article only when its code changed, defaulting the quantity to 1 for a zero-weight article, and
 * store requires both an article and a non-zero quantity before saving.
 */
package com.norbelia.autoventa.ui.agenda;

import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.agenda.LineaObsequio;
import com.norbelia.autoventa.persist.agenda.Obsequio;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.ui.EntityPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineaObsequioPanel extends EntityPanel {

    /**
     * Built on first use from every article, ordered by code, and reused for the life of the
     * panel.
     */
    private SimpleAdapter articulosAdapter;

    protected void configureFields() {
	LinearLayout layout = (LinearLayout) findViewById(R.id.layoutEntityFields);

	layout.setOrientation(LinearLayout.VERTICAL);

	layout.addView(createPickListField("articulo", getArticulosAdapter()));
	layout.addView(createField("cantidad"));
    }

    @Override
    protected Entity newEntity() {
	LineaObsequio lineaObsequio = (LineaObsequio) super.newEntity();

	Bundle extras = getIntent().getExtras();

	// The master id must start with "obsequio", and the gift id is the text after the last '|'.
	// For example, "obsequio|7" gives 7, and a non-numeric tail throws NumberFormatException.
	if (extras != null && extras.getString("master") != null) {
	    String masterId = extras.getString("master");

	    if (masterId.startsWith("obsequio")) {
		Integer id = Integer.valueOf(masterId.substring(masterId
			.lastIndexOf('|') + 1));
		Obsequio obsequio = (Obsequio) getWorkspace().getEntity(
			"obsequio", id);
		if (obsequio != null) {
		    lineaObsequio.setObsequio(obsequio);
		} else {
		    // If the gift is missing, the line is returned without a gift.
		    mostrarMensaje("No encuentro la entidad "
			    + extras.getString("master"));
		}
	    }
	}

	return lineaObsequio;
    }

    @Override
    public void saveEntity() {
	LineaObsequio lineaObsequio = (LineaObsequio) getSelectedEntity();

	lineaObsequio.setCantidad(parseStringToDouble(((EditText) findField("cantidad")).getText()
		.toString()));

	String codigo = ((AutoCompleteTextView) findField("articulo")).getText().toString();
	Articulo articulo = lineaObsequio.getArticulo();
	// The article is re-resolved only when a code was typed for a line with no article, or when it
	// differs from the current article's code.
	if ((codigo.length() > 0 && articulo == null)
		|| (articulo != null && !articulo.getCodigo().equals(codigo))) {
	    // If the code matches no article, the article stays null and store rejects the line.
	    lineaObsequio.setArticulo(codigo);
	    articulo = lineaObsequio.getArticulo();

	    // Quantity becomes 1 only for a zero-weight article whose quantity is still 0, so a typed
	    // quantity is kept.
	    if (articulo != null && articulo.getPeso().doubleValue() == 0d
		    && lineaObsequio.getCantidad().doubleValue() == 0d)
		lineaObsequio.setCantidad(Double.valueOf(1));
	}
    }

    @Override
    public void store() throws PersistenceException {
	LineaObsequio lineaObsequio = (LineaObsequio) getSelectedEntity();

	// The article is checked before the quantity, so only the first missing value is reported.
	if (lineaObsequio.getArticulo() == null)
	    throw new PersistenceException("Debe introducir artículo");
	if (lineaObsequio.getCantidad().doubleValue() == 0d)
	    throw new PersistenceException("Debe introducir cantidad");

	super.store();
    }

    @Override
    protected void loadValues() {
	// The quantity is shown with toString, so 2 appears as "2.0". A line without an article clears
	// the code and description fields.
	LineaObsequio lineaSalida = (LineaObsequio) getSelectedEntity();
	((EditText) findField("cantidad")).setText(lineaSalida.getCantidad().toString());
	if (lineaSalida.getArticulo() != null) {
	    ((AutoCompleteTextView) findField("articulo")).setText(lineaSalida.getArticulo().getCodigo());
	    ((TextView) findField("articulo_description")).setText(lineaSalida.getArticulo().getDescripcion());
	} else {
	    ((AutoCompleteTextView) findField("articulo")).setText("");
	    ((TextView) findField("articulo_description")).setText("");
	}
    }

    protected SimpleAdapter getArticulosAdapter() {
	if (articulosAdapter == null) {
	    // Each row holds code, description, public description and price, bound to the four grid
	    // items in order.
	    String[] from = { "rowid", "col_1", "col_2", "col_3" };
	    int[] to = { R.id.grid_item1, R.id.grid_item2, R.id.grid_item3, R.id.grid_item4 };
	    List<Map<String, String>> data = new ArrayList<Map<String, String>>();

	    for (Articulo articulo : (List<Articulo>) (List) getArticulos()) {
		Map<String, String> item = new HashMap<String, String>();
		item.put(from[0], articulo.getCodigo());
		item.put(from[1], articulo.getDescripcion());
		item.put(from[2], articulo.getDescripcionPublica());
		item.put(from[3], articulo.getPrecio().toString());
		data.add(item);
	    }
	    articulosAdapter = new SimpleAdapter(this, data, R.layout.picklist_articulo_row, from, to);
	}
	return articulosAdapter;
    }

    protected List<Entity> getArticulos() {
	return getWorkspace().getEntities("articulo", null, "codigo");
    }

    @Override
    protected EntityMapping getEntityMapping() {
	return getWorkspace().getMapping("lineaobsequio");
    }

}
