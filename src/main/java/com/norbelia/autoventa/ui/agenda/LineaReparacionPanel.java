/*
 * Edit screen for one repair line: it builds the input fields, fills them from the selected line,
 * writes edits back and checks the line before storing it. newEntity links a new line to the
 * repair named in the "master" intent extra. When the article code changes, saveEntity overwrites
 * the price, descriptions, VAT and surcharge with the article's values, and prefers the tariff
 * price for the repair's client when there is one. store rejects a line with no article or a zero
 * quantity, then stores it and recalculates the parent repair. The article picklist adapter is
 * built once on first use and then reused.
 */
package com.norbelia.autoventa.ui.agenda;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.agenda.LineaReparacion;
import com.norbelia.autoventa.persist.agenda.Reparacion;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.ui.EntityPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineaReparacionPanel extends EntityPanel {
	
	/**
	 * Built lazily by getArticulosAdapter; after the first call the same adapter and its row
	 * snapshot are returned.
	 */
	private SimpleAdapter articulosAdapter;
	
	@Override
	protected void configureFields() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layoutEntityFields);
		layout.setOrientation(LinearLayout.VERTICAL);
		
        // The picklist shows the rows of getArticulosAdapter, each keyed by article code, so the
        // text it holds is what saveEntity compares with the current article's codigo.
        layout.addView(createPickListField("articulo", getArticulosAdapter()));
        layout.addView(createField("cantidad"));
        layout.addView(createField("precio"));
        // The tariff-price field is added to the layout but hidden with GONE, so it takes no space
        // on screen.
        LinearLayout layoutPrecioTarifa = createField("precioTarifa");
        layoutPrecioTarifa.setVisibility(View.GONE);
        layout.addView(layoutPrecioTarifa);
        layout.addView(createField("descripcion"));
        layout.addView(createField("descripcionpublica"));
        layout.addView(createField("iva"));
        layout.addView(createField("recargoequivalencia"));
        layout.addView(createField("descuento"));
        
	}
	
	@Override
	protected Entity newEntity() {
		LineaReparacion entity = (LineaReparacion) super.newEntity();
		Bundle extras = getIntent().getExtras();
		// The master extra is a type prefix plus an id after the last '|'; for example
		// "reparacion|42" yields 42, and a non-numeric tail makes Integer.valueOf throw
		// NumberFormatException.
		if ((extras != null) && (extras.getString("master") != null)) {
			String id = extras.getString("master");
			// A master of any other type leaves the new line without a repair.
			if (id.startsWith("reparacion")) {
				Integer reparacionId = Integer.valueOf(id.substring(id.lastIndexOf('|') + 1));
				Reparacion reparacion = (Reparacion) getWorkspace().getEntity("reparacion", reparacionId);
				if (reparacion != null) {
					entity.setReparacion(reparacion);
				}
				else {
					// The line is still returned unlinked, so store later skips recalculating a
					// repair.
					mostrarMensaje("No encuentro la entidad " + extras.getString("master"));
				}
			}
		}
		return entity;
	}

	@Override
	public void saveEntity() {
		LineaReparacion linea = (LineaReparacion) getSelectedEntity();
		linea.setCantidad(parseStringToDouble(((EditText) findField("cantidad")).getText().toString()));
		linea.setPrecio(parseStringToDouble(((EditText) findField("precio")).getText().toString()));
		linea.setDescripcion(((EditText) findField("descripcion")).getText().toString());
		linea.setDescripcionPublica(((EditText) findField("descripcionpublica")).getText().toString());
		linea.setDescuento(parseStringToDouble(((EditText) findField("descuento")).getText().toString()));
		linea.setIva(parseStringToDouble(((EditText) findField("iva")).getText().toString()));
		linea.
			setRecargoEquivalencia(parseStringToDouble(((EditText) findField("recargoequivalencia")).getText().toString()));
		// The article code is read after the numeric fields so that a changed article can
		// overwrite the values just copied from the screen.
		String articuloValue = ((AutoCompleteTextView) findField("articulo")).getText().toString();
		Articulo articuloAnterior = linea.getArticulo();
		
		// True when a code is typed for a line with no article, or when the text differs from the
		// current article's code, cleared text included. For example, previous "A1" and text "" is
		// true, while no previous article and empty text is false. When the article is unchanged,
		// the price and texts the user typed are kept.
		if ((articuloValue.length() > 0 && articuloAnterior == null) || (articuloAnterior != null && !articuloAnterior.getCodigo().equals(articuloValue))) {
			// The line is set from the code, and the null check below covers a code that yields no
			// article.
			linea.setArticulo(articuloValue);
			Articulo articulo = linea.getArticulo();
			if (articulo != null) {
				// The quantity defaults to 1 only for an article with zero weight when none was
				// typed; a weighed article keeps 0, so store rejects the line until a quantity is
				// entered.
				if (articulo.getPeso() == 0.00 && linea.getCantidad() == 0.00) linea.setCantidad(new Double(1));
				
				// The article's base price replaces any typed price, and the client's tariff below
				// may replace it again.
				linea.setPrecio(articulo.getPrecio());
				linea.setDescripcion(articulo.getDescripcion());
				linea.setDescripcionPublica(articulo.getDescripcionPublica());
				linea.setIva(articulo.getIva());
				linea.setRecargoEquivalencia(articulo.getRecargoEquivalencia());
				Reparacion reparacion = linea.getReparacion();
				if (reparacion != null) {
					if (reparacion.getCliente() != null) {
						// A null or zero tariff keeps the base price. For example, a base of 10
						// with a client tariff of 12 stores 12.
						Double precioTarifa = articulo.getPrecio(reparacion.getCliente());
						if (precioTarifa != null) {
							if (precioTarifa != 0) {
								linea.setPrecio(precioTarifa);
								
								// The warning opens only when the article reports a different
								// tariff for this client. It cannot be cancelled, and show() does
								// not block, so saveEntity returns while it is still on screen.
								if (articulo.tienePrecioTarifaDiferente(reparacion.getCliente())) {
									
									//Mostrar un cuadro de dialogo
									Dialog dialog = new AlertDialog.Builder(this).setTitle("ATENCIÓN !!!")
											.setMessage("LA TARIFA DE ESTE ARTÍCULO HA SUBIDO : PRECIO, PRECIO ANTERIOR, DIFERENCIA. A ESTE CLIENTE NO LES ESTAS PIDIENDO A PRECIO DE TARIFA.")
											.setCancelable(false)
											.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											}).show();
									
									// The title view is looked up by resource identifier after
									// show(), because the dialog's views exist only once it is
									// shown; the title is then coloured red.
									TextView textView = (TextView) dialog.findViewById(dialog.getContext()
											.getResources().getIdentifier("android:id/alertTitle", null, null));
									textView.setTextColor(Color.RED);
								}
							}
						}
					}
				}
				
			}
		}
	}

	@Override
	public void store() throws PersistenceException {
		LineaReparacion linea = (LineaReparacion) getSelectedEntity();
		// Both checks run before super.store, so a failing line is neither persisted nor triggers
		// a repair recalculation.
		if (linea.getArticulo() == null) {
			throw new PersistenceException("Debe introducir artículo");
		}
		if (linea.getCantidad() == 0) {
			throw new PersistenceException("Debe introducir cantidad");
		}
		// The parent repair is recalculated only after the line has been stored.
		super.store();
		if (linea.getReparacion() != null) {
			linea.getReparacion().recalculate();
		}
	}

	@Override
	protected void loadValues() {
		LineaReparacion linea = (LineaReparacion) getSelectedEntity();
		((EditText) findField("cantidad")).setText(linea.getCantidad().toString());
		((EditText) findField("precio")).setText(linea.getPrecio().toString());
		((EditText) findField("descripcion")).setText(linea.getDescripcion());
		((EditText) findField("descripcionpublica")).setText(linea.getDescripcionPublica());
		((EditText) findField("descuento")).setText(linea.getDescuento().toString());
		((EditText) findField("iva")).setText(linea.getIva().toString());
		((EditText) findField("recargoequivalencia")).setText(linea.getRecargoEquivalencia().toString());
		// Both the code and the description view are cleared when there is no article, so text
		// from a previously shown line does not stay on screen.
		if (linea.getArticulo() != null) {
			((AutoCompleteTextView) findField("articulo")).setText(linea.getArticulo().getCodigo());
			((TextView) findField("articulo_description")).setText(linea.getArticulo().getDescripcion());
		}
		else {
			((AutoCompleteTextView) findField("articulo")).setText("");
			((TextView) findField("articulo_description")).setText("");
		}
	}
	
	@Override
	protected void setupFieldStatus() {
		// The description, VAT and surcharge are locked because saveEntity fills them from the
		// article. The public description is enabled explicitly so it stays editable.
		super.setupFieldStatus();
		findField("descripcion").setEnabled(false);
		findField("descripcion").setFocusable(false);
		findField("descripcion").setFocusableInTouchMode(false);
		findField("descripcionpublica").setEnabled(true);
		findField("descripcionpublica").setFocusable(true);
		findField("descripcionpublica").setFocusableInTouchMode(true);		
		findField("iva").setEnabled(false);
		findField("iva").setFocusable(false);
		findField("iva").setFocusableInTouchMode(false);
		findField("recargoequivalencia").setEnabled(false);
		findField("recargoequivalencia").setFocusable(false);
		findField("recargoequivalencia").setFocusableInTouchMode(false);
	}
	
	@Override
    protected EntityMapping getEntityMapping() {
        return getWorkspace().getMapping("lineareparacion");
    }
    
	/**
	 * Each article becomes one row. rowid (code), col_1 (description), col_2 (public description)
	 * and col_3 (price) map in order to grid_item1 through grid_item4. The list is captured on the
	 * first call only, so later article changes do not appear while this panel keeps the adapter.
	 */
	protected SimpleAdapter getArticulosAdapter() {
    	if (articulosAdapter == null) {
        	String[] headers = new String[] {"rowid", "col_1", "col_2", "col_3"}; // treat like a text file, column_1, column_2, etc.
            int[] ids = new int[] { R.id.grid_item1, R.id.grid_item2, R.id.grid_item3, R.id.grid_item4 }; // column order
            List<Map<String, String>> items = new ArrayList<Map<String, String>>();
            for (Entity entity : getArticulos()) {
            	Articulo articulo = (Articulo) entity;
            	Map<String, String> row = new HashMap<String, String>();
                row.put("rowid", articulo.getCodigo());
                row.put("col_1", articulo.getDescripcion());
                row.put("col_2", articulo.getDescripcionPublica());
                row.put("col_3", articulo.getPrecio().toString());
                items.add(row);
            }
            articulosAdapter = new SimpleAdapter(this, items, R.layout.picklist_articulo_row, headers, ids);
    	}
    	return articulosAdapter;
    }
    
    protected List<Entity> getArticulos() {
    	return getWorkspace().getEntities("articulo", null, "codigo");
    }

}
