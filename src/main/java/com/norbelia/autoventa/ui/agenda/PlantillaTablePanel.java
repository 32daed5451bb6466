/*
 * Shows every plantilla line as an editable row of cantidad, lote and precio, and returns
 * RESULT_OK to its caller once the lotes are complete. Edits reach the plantilla entities only
 * through the focus listener: when a field loses focus, the row position stored in its tag selects
 * the entity to update. Enviar first clears focus so the last edit is saved, then checks each line
 * before finishing. The list's scroll state is kept across recreation by saving it in the bundle
 * and reapplying it in onResume after a new adapter is set.
 */
package com.norbelia.autoventa.ui.agenda;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelia.autoventa.Main;
import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.Workspace;
import com.norbelia.autoventa.persist.misc.Plantilla;

import java.util.Iterator;
import java.util.List;

public class PlantillaTablePanel extends Activity implements View.OnClickListener {
	
    /**
     * Bundle key for the list view's saved state.
     */
    private static final String LIST_STATE = "listState";

    /**
     * Holds the list state between onRestoreInstanceState and onResume, which applies it once and
     * then clears it.
     */
    private Parcelable listState = null;

    private BaseAdapter adapter;

	/**
	 * First cantidad field created; it gets the initial focus, and while it is set no later row
	 * requests focus.
	 */
	private EditText firstEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.plantilla_factura);

		Button buttonEnviar = (Button) findViewById(R.id.buttonEnviar);
		buttonEnviar.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		if (v.getId() == R.id.buttonEnviar) {
			// The field still being typed in saves its value as it loses the focus.
			getListView().clearFocus();
			if (comprobarLote()) {
				setResult(RESULT_OK); 
				finish();
			}
			else {
				Toast.makeText(getApplicationContext(), 
							   "Falta introducir lote", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Stops at the first failing line. A line passes if it has no cantidad, takes no lote, or has
	 * a non-empty lote; so only a line with a cantidad, a lote needed and an empty lote field
	 * fails.
	 */
	private boolean comprobarLote() {
		boolean resul = true;
		Iterator<Entity> iter = getEntities().iterator();
		while (resul && iter.hasNext()) {
			Plantilla p = (Plantilla)iter.next();
			if (p.getCantidad().equals(Entity.NULL_DOUBLE) ||
				p.getLote().equals(PedidoTablePanel.NO_LOTE) ||
				(!p.getLote().equals(PedidoTablePanel.NO_LOTE) && p.getLote().length() > 0) 
				) {
				resul = true;
			}
			else {
				resul = false;
			}
		}	
		return resul;
	}
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        this.listState = state.getParcelable(LIST_STATE);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE, listState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter on each resume re-reads the plantilla entities for every row.
        this.adapter = configureAdapter();
        getListView().setAdapter(adapter);
        if (this.listState != null) {
            getListView().onRestoreInstanceState(listState);
        }
        this.listState = null;
        // Lets the edit fields inside the rows take focus rather than the rows themselves.
        getListView().setItemsCanFocus(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }
    
    protected Workspace getWorkspace() {
        return Main.getWorkspace();
    }

    private ListView getListView() {
        return (ListView) findViewById(R.id.listview);
    }

    protected ArrayAdapter configureAdapter() {
        return new PlantillaArticulosAdapter(this);
    }
        
    /**
     * Each call asks the workspace again for all plantilla entities, unfiltered and unsorted; the
     * adapter and the focus listener use it by position.
     */
    protected List<Entity> getEntities() {
        return getWorkspace().getEntities("plantilla", null, null);
    }
    
    protected class PlantillaArticulosAdapter extends ArrayAdapter implements View.OnFocusChangeListener {
    	
    	private Context context;
    	    	
        public PlantillaArticulosAdapter(Context context) {
            super(context, R.layout.plantilla_linea_factura_row);
            this.context = context;
        }

        @Override
        public int getCount() {
            return getEntities().size();
        }

        @Override
        public Object getItem(int position) {
            return getEntities().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return Long.valueOf(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// A new row view is inflated for every call; convertView is not reused.
        	Plantilla plant = (Plantilla)getEntities().get(position);
        	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		View rowView = inflater.inflate(R.layout.plantilla_linea_factura_row, parent, false);

    		TextView txArticulo = (TextView)rowView.findViewById(R.id.grid_articulo);
    		EditText edtCantidad = (EditText)rowView.findViewById(R.id.grid_cantidad);
    		EditText edtLote = (EditText)rowView.findViewById(R.id.grid_lote);
    		EditText edtPrecio = (EditText)rowView.findViewById(R.id.grid_precio);
    		
    		if (firstEditText == null) {
    			firstEditText = edtCantidad;    			
    			firstEditText.requestFocus();
    			firstEditText.requestFocusFromTouch();
    		}
    		
    		txArticulo.setText(plant.getCodigo() + " " + plant.getDescripcion());    		
    		edtCantidad.setText(plant.getCantidad().toString());   		
    		// The tag carries the row position that onFocusChange uses to find the entity.
    		edtCantidad.setTag(Integer.valueOf(position));    	    	
    		edtCantidad.setSelectAllOnFocus(true);
    		edtCantidad.setOnFocusChangeListener(this);
    		
    		// Lines with no lote get a disabled lote field with no listener, so their lote stays
    		// "-" and passes the lote check.
    		if (plant.getLote().equals(PedidoTablePanel.NO_LOTE)) {
    			edtLote.setEnabled(false);
    		}
    		else {
    			edtLote.setText(plant.getLote());
    			edtLote.setSelectAllOnFocus(true);
    			edtLote.setTag(Integer.valueOf(position));
    			edtLote.setOnFocusChangeListener(this);
    		}
    		
    		edtPrecio.setText(plant.getPrecio().toString());
    		edtPrecio.setSelectAllOnFocus(true);
    		edtPrecio.setTag(Integer.valueOf(position));
    		edtPrecio.setOnFocusChangeListener(this);
    	
    		return rowView;    
        }

   		public void onFocusChange(View v, boolean hasFocus) {
   			if (!hasFocus) {
   				// Values are saved when a field loses focus; Enviar takes it from the field still
   				// focused.
   				int position = ((Integer)v.getTag()).intValue();
   				// Positions past the end of the current list are ignored.
   				if (position != -1) {
   					if (position >= getEntities().size())
   						return;
   					Plantilla plant = (Plantilla)getEntities().get(position);
   	   				switch (v.getId()) {
   					case R.id.grid_cantidad: 
   						// Text that is empty or not numeric is no cantidad, as on a line not chosen.
   						plant.setCantidad(((EditText)v).getText().toString());
   						if (plant.getCantidad() == null)
   							plant.setCantidad(Entity.NULL_DOUBLE);
   						break;
   					case R.id.grid_lote:
   						plant.setLote(((EditText)v).getText().toString());
   						break;
   					case R.id.grid_precio:
   						plant.setPrecio(((EditText)v).getText().toString());
   						break;
   	   				}
   	   				// Writes the updated entity back into the list returned by getEntities at the
   	   				// same position.
   	   				getEntities().set(position, plant);
   				}
   			}   			
   		}
    }           
}
