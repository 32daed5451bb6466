/*
 * Edit form for one Articulo. configureFields builds one input per attribute, loadValues copies
 * the selected entity into them, and saveEntity copies them back. All three look up the widgets by
 * the same string keys, so a key renamed in one place must be renamed in the others.
 */
package com.norbelia.autoventa.ui.stock;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.ui.EntityPanel;

public class ArticuloPanel extends EntityPanel {

	@Override
	protected void configureFields() {
		LinearLayout layout = (LinearLayout)findViewById(R.id.layoutEntityFields);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		layout.addView(createField("codigo"));
		layout.addView(createField("descripcion"));
		layout.addView(createField("descripcionpublica"));
		layout.addView(createField("precio"));
		layout.addView(createField("puntoverde"));
		layout.addView(createField("peso"));
		layout.addView(createField("iva"));
		layout.addView(createField("recargoequivalencia"));
		// controlLote is the only field made with createBooleanField, which is why saveEntity and
		// loadValues cast it to CheckBox and every other field to EditText.
		layout.addView(createBooleanField("controlLote"));
		
	}

	@Override
	public void saveEntity() {
		// Writes into the selected entity object. The five numeric fields go through
		// parseStringToDouble, while the three text fields are stored as typed.
		Articulo articulo = (Articulo)getSelectedEntity();		
		articulo.setCodigo(((EditText)findField("codigo")).getText().toString());
		articulo.setDescripcion(((EditText)findField("descripcion")).getText().toString());
		articulo.setDescripcionPublica(((EditText)findField("descripcionpublica")).getText().toString());
		articulo.setPrecio(parseStringToDouble(((EditText)findField("precio")).getText().toString()));
		articulo.setPuntoVerde(parseStringToDouble(((EditText)findField("puntoverde")).getText().toString()));
		articulo.setIva(parseStringToDouble(((EditText)findField("iva")).getText().toString()));
		articulo.setRecargoEquivalencia(parseStringToDouble(((EditText)findField("recargoequivalencia")).getText().toString()));
		articulo.setPeso(parseStringToDouble(((EditText)findField("peso")).getText().toString()));
		articulo.setControlLote(((CheckBox)findField("controlLote")).isChecked());
	}

	@Override
	protected void loadValues() {
		// toString is called on each numeric getter, so the entity must hold non-null numbers
		// before loading; for example, a null precio throws here.
		Articulo articulo = (Articulo)getSelectedEntity();
		((EditText)findField("codigo")).setText(articulo.getCodigo()); 		((EditText)findField("descripcion")).setText(articulo.getDescripcion());
		((EditText)findField("descripcionpublica")).setText(articulo.getDescripcionPublica());
		((EditText)findField("precio")).setText(articulo.getPrecio().toString());
		((EditText)findField("puntoverde")).setText(articulo.getPuntoVerde().toString());
		((EditText)findField("iva")).setText(articulo.getIva().toString());
		((EditText)findField("recargoequivalencia")).setText(articulo.getRecargoEquivalencia().toString());
		((EditText)findField("peso")).setText(articulo.getPeso().toString());
		((CheckBox)findField("controlLote")).setChecked(articulo.getControlLote());
	}


	@Override
	protected EntityMapping getEntityMapping() {
		// Uses the same "articulo" mapping key as the list panel.
		return getWorkspace().getMapping("articulo");
	}

}
