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
		layout.addView(createBooleanField("controlLote"));
		
	}

	@Override
	public void saveEntity() {
		Articulo usr = (Articulo)getSelectedEntity();		
		usr.setCodigo(((EditText)findField("codigo")).getText().toString());
		usr.setDescripcion(((EditText)findField("descripcion")).getText().toString());
		usr.setDescripcionPublica(((EditText)findField("descripcionpublica")).getText().toString());
		usr.setPrecio(parseStringToDouble(((EditText)findField("precio")).getText().toString()));
		usr.setPuntoVerde(parseStringToDouble(((EditText)findField("puntoverde")).getText().toString()));
		usr.setIva(parseStringToDouble(((EditText)findField("iva")).getText().toString()));
		usr.setRecargoEquivalencia(parseStringToDouble(((EditText)findField("recargoequivalencia")).getText().toString()));
		usr.setPeso(parseStringToDouble(((EditText)findField("peso")).getText().toString()));
		usr.setControlLote(((CheckBox)findField("controlLote")).isChecked());
	}

	@Override
	protected void loadValues() {
		Articulo usr = (Articulo)getSelectedEntity();
		((EditText)findField("codigo")).setText(usr.getCodigo()); 		((EditText)findField("descripcion")).setText(usr.getDescripcion());
		((EditText)findField("descripcionpublica")).setText(usr.getDescripcionPublica());
		((EditText)findField("precio")).setText(usr.getPrecio().toString());
		((EditText)findField("puntoverde")).setText(usr.getPuntoVerde().toString());
		((EditText)findField("iva")).setText(usr.getIva().toString());
		((EditText)findField("recargoequivalencia")).setText(usr.getRecargoEquivalencia().toString());
		((EditText)findField("peso")).setText(usr.getPeso().toString());
		((CheckBox)findField("controlLote")).setChecked(usr.getControlLote());
	}


	@Override
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("articulo");
	}

}
