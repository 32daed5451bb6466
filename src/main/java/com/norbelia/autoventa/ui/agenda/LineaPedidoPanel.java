/*
 * Edits or shows one pedido line: it builds the field form, moves values between the form and the
 * LineaPedido, and fills defaults from the chosen articulo. loadValues fills the form from the
 * entity. saveEntity writes the form back and, when the articulo code changed, takes precio,
 * descripcion, iva and recargo from the articulo and from the pedido's cliente. store then
 * validates, saves and recalculates the pedido. The lote field offers the articulo's lots in the
 * overlay div, opened by a long press or by focus on an empty field. Both pick-list adapters are
 * built on first use, and lotesAdapter is dropped whenever the articulo changes.
 */
package com.norbelia.autoventa.ui.agenda;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelia.autoventa.R;
import com.norbelia.autoventa.persist.Entity;
import com.norbelia.autoventa.persist.EntityMapping;
import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.agenda.LineaPedido;
import com.norbelia.autoventa.persist.agenda.Pedido;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.persist.stock.Lote;
import com.norbelia.autoventa.ui.EntityPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineaPedidoPanel extends EntityPanel implements View.OnFocusChangeListener, View.OnLongClickListener, AdapterView.OnItemClickListener {

	/**
	 * Built on first use by getArticulosAdapter and kept for the life of the panel.
	 */
	private SimpleAdapter articulosAdapter;
	/**
	 * Holds the lots of the current articulo; null means it must be built again from getLotes.
	 */
	private SimpleAdapter lotesAdapter;
	/**
	 * The ListView currently placed in the overlay div, if any; seleccionarLote and onItemClick
	 * use it to remove the old list.
	 */
	private ListView lv;

	protected void configureFields() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layoutEntityFields);
		layout.setOrientation(LinearLayout.VERTICAL);

		View input;

		input = createPickListField("articulo", getArticulosAdapter());
		layout.addView(input);

		input = createField("cantidad");
		layout.addView(input);

		input = createField("precio");
		layout.addView(input);
		
		// precioTarifa is created like the other fields but hidden, so it takes no space in the
		// form.
		LinearLayout divPrecioTarifa = createField("precioTarifa");
		divPrecioTarifa.setVisibility(View.GONE);
		layout.addView(divPrecioTarifa);
		
		input = createField("lote");
		layout.addView(input);

		input = createField("descripcion");
		layout.addView(input);
		
		input = createField("descripcionpublica");
		layout.addView(input);
		
		input = createField("iva");
		layout.addView(input);
		
		input = createField("recargoequivalencia");
		layout.addView(input);
		
		input = createField("descuento");
		layout.addView(input);
		
		// In view mode the lote field gets no listeners, so no lot list can open.
		if (!isView()) {
			findField("lote").setOnLongClickListener(this);
			findField("lote").setOnFocusChangeListener(this);
		}
	}

	/**
	 * Links a new line to the pedido named in the "master" extra, so "pedido|7" loads pedido 7; if
	 * there is no match, the line is returned with no pedido and a message is shown.
	 */
	protected Entity newEntity() {
		LineaPedido entity = (LineaPedido)super.newEntity();
		
		Bundle data = getIntent().getExtras();

		if (data != null) {
			if (data.getString("master")!=null) {
				String entitySpec = data.getString("master");
				if (entitySpec.startsWith("pedido")) {
					Integer rowId = Integer.valueOf(entitySpec.substring(entitySpec.lastIndexOf('|')+1));
					Pedido pedido = (Pedido)getWorkspace().getEntity("pedido", rowId);
					if (pedido!=null) { 
						entity.setPedido(pedido);
					} else {
						mostrarMensaje("No encuentro la entidad "+data.getString("master"));
					}
				}
			}
		}
		return entity;
	}

	@Override
	public void saveEntity() {

		LineaPedido linea = (LineaPedido) getSelectedEntity();

		// Form values are copied first, so when the articulo changes the defaults below overwrite
		// what was typed in precio, descripcion, iva and recargo.
		linea.setCantidad(parseStringToDouble(((EditText) findField("cantidad")).getText().toString()));
		linea.setPrecio(parseStringToDouble((((EditText) findField("precio")).getText().toString())));
		linea.setDescripcion(((EditText) findField("descripcion")).getText().toString());
		linea.setLote(((EditText) findField("lote")).getText().toString());
		linea.setDescripcionPublica(((EditText) findField("descripcionpublica")).getText().toString());
		linea.setDescuento(parseStringToDouble(((EditText) findField("descuento")).getText().toString()));
		linea.setIva(parseStringToDouble(((EditText) findField("iva")).getText().toString()));
		linea.setRecargoEquivalencia(parseStringToDouble(((EditText) findField("recargoequivalencia")).getText().toString()));
		
		String codigo = ((AutoCompleteTextView)findField("articulo")).getText().toString();
		
		Articulo articulo = linea.getArticulo();
		// The articulo counts as changed when a code is typed for a line with none, or when the
		// code differs from the current one; the same code leaves every default untouched.
		if ((codigo.length()>0 && articulo==null) ||  (articulo!=null && !articulo.getCodigo().equals(codigo))) {
			linea.setArticulo(codigo);
			articulo = linea.getArticulo();
			// The lote list is the articulo's, so it is built again for the new one.
			lotesAdapter = null;
			if (articulo!=null) {
				// Example: an articulo with peso 0 on a line with cantidad 0 gets cantidad 1; with
				// a peso, or with a cantidad already typed, cantidad stays as entered.
				if (articulo.getPeso()==0 && linea.getCantidad()==0) {
					// Sin gestion de peso: cantidad por defecto
					linea.setCantidad(Double.valueOf(1));
				}
				// Precio por defecto
				linea.setPrecio(articulo.getPrecio());
				linea.setDescripcion(articulo.getDescripcion());
				linea.setDescripcionPublica(articulo.getDescripcionPublica());
				linea.setIva(articulo.getIva());
				linea.setRecargoEquivalencia(articulo.getRecargoEquivalencia());
				
				// Precio para el cliente
				Pedido pedido = linea.getPedido();
				if (pedido!=null && pedido.getCliente()!=null) {
					// A client price of null or 0 keeps the articulo's general price set above.
					Double precio = articulo.getPrecio(pedido.getCliente());
					if (precio!=null && precio!=0) {
						linea.setPrecio(precio);
						// The warning appears only when the client price was applied and the
						// articulo reports a different tarifa price for that cliente.
						if (articulo.tienePrecioTarifaDiferente(pedido.getCliente())) {
							
							Dialog dialog = new AlertDialog.Builder(this).setTitle("ATENCIÓN !!!")
							.setMessage("LA TARIFA DE ESTE ARTÍCULO HA SUBIDO : PRECIO, PRECIO ANTERIOR, DIFERENCIA. A ESTE CLIENTE NO LES ESTAS PIDIENDO A PRECIO DE TARIFA.")
							.setCancelable(false)
							.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							})
							.show();
							
							// The title view is looked up by the platform's alertTitle id after
							// show() so that it can be colored red.
							TextView textView = (TextView) dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
							textView.setTextColor(Color.RED);
						}
					}
				}
			}
		}
	}
	
	@Override
	public void store() throws PersistenceException {
		LineaPedido linea = (LineaPedido) getSelectedEntity();
		
		// The checks run in this order and stop at the first failure, before anything is stored:
		// articulo, then lote when needCodigosBarra, then a non-zero cantidad.
		if (linea.getArticulo()==null) {
			throw new PersistenceException("Debe introducir artículo");
		}
		if (linea.needCodigosBarra() && linea.getLote().length()==0) {
			throw new PersistenceException("Debe introducir lote");
		}
		if (linea.getCantidad()==0) {
			throw new PersistenceException("Debe introducir cantidad");
		}
		
		super.store();
	
		// The pedido is recalculated only after super.store returns, since an exception from the
		// checks or from super.store skips this step.
		if (linea.getPedido() != null) {
			linea.getPedido().recalculate();
		}
	}

	@Override
	protected void loadValues() {
		LineaPedido linea = (LineaPedido) getSelectedEntity();

		((EditText) findField("cantidad")).setText(linea.getCantidad().toString());
		((EditText) findField("precio")).setText(linea.getPrecio().toString());
		((EditText) findField("lote")).setText(linea.getLote());
		((EditText) findField("descripcion")).setText(linea.getDescripcion());
		((EditText) findField("descripcionpublica")).setText(linea.getDescripcionPublica());
		((EditText) findField("descuento")).setText(linea.getDescuento().toString());
		((EditText) findField("iva")).setText(linea.getIva().toString());
		((EditText) findField("recargoequivalencia")).setText(linea.getRecargoEquivalencia().toString());
		
		// The articulo field shows only the code, and articulo_description shows its description;
		// a line with no articulo clears both.
		if (linea.getArticulo() != null) {
			((AutoCompleteTextView) findField("articulo")).setText(linea.getArticulo().getCodigo());
			((TextView) findField("articulo_description")).setText(linea.getArticulo().getDescripcion());
		} else {
			((AutoCompleteTextView) findField("articulo")).setText("");
			((TextView) findField("articulo_description")).setText("");
		}
	}

	@Override
	protected void setupFieldStatus() {
		super.setupFieldStatus();
		LineaPedido linea = (LineaPedido) getSelectedEntity();
		// lote can be edited only for lines that need barcodes; the fields below are read-only
		// because saveEntity fills them from the articulo.
		findField("lote").setEnabled(linea.needCodigosBarra());
		findField("lote").setFocusable(linea.needCodigosBarra());
		findField("lote").setFocusableInTouchMode(linea.needCodigosBarra());
		
		findField("descripcion").setEnabled(false);
		findField("descripcion").setFocusable(false);
		findField("descripcion").setFocusableInTouchMode(false);
		findField("descripcionpublica").setEnabled(false);
		findField("descripcionpublica").setFocusable(false);
		findField("descripcionpublica").setFocusableInTouchMode(false);
		findField("iva").setEnabled(false);
		findField("iva").setFocusable(false);
		findField("iva").setFocusableInTouchMode(false);
		findField("recargoequivalencia").setEnabled(false);
		findField("recargoequivalencia").setFocusable(false);
		findField("recargoequivalencia").setFocusableInTouchMode(false);
	}
	
	protected void setupComponents() {
		super.setupComponents();
		
		LineaPedido linea = (LineaPedido) getSelectedEntity();
		// In view mode lote stays disabled even when the line needs barcodes.
		if (isView()) {
			findField("lote").setEnabled(false);
		} else {	
			findField("lote").setEnabled(linea.needCodigosBarra());
		}
	}

	
	protected SimpleAdapter getArticulosAdapter() {
		if (articulosAdapter == null) {
			// Each map key feeds the view at the same index: codigo goes to grid_item1,
			// descripcion to grid_item2, the public description to grid_item3, and precio as text
			// to grid_item4.
			String[] fields = { "rowid", "col_1", "col_2", "col_3" };
			int[] controls = { R.id.grid_item1, R.id.grid_item2,
					R.id.grid_item3 , R.id.grid_item4 };

			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			// The raw cast treats every entity from getArticulos as an Articulo.
			for (Articulo articulo : (List<Articulo>) (List) getArticulos()) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("rowid", articulo.getCodigo());
				item.put("col_1", articulo.getDescripcion());
				item.put("col_2", articulo.getDescripcionPublica());
				item.put("col_3", articulo.getPrecio().toString());
				list.add(item);
			}
			articulosAdapter = new SimpleAdapter(this, list,
					R.layout.picklist_articulo_row, fields, controls);
		}
		return articulosAdapter;
	}

	
	protected SimpleAdapter getLotesAdapter() {
		// Also cached on first use, until saveEntity changes the articulo.
		if (lotesAdapter == null) {
			String[] fields = { "rowid" };
			int[] controls = { R.id.grid_item1 };
			
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			// Each row holds only the lot text, under the key "rowid".
			for (Lote lote : (List<Lote>) (List) getLotes()) {				
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("rowid", lote.getLote());
				list.add(item);
			}
			lotesAdapter = new SimpleAdapter(this, list,R.layout.picklist_lote_row, fields, controls);
		}
		return lotesAdapter;
	}

	protected List<Entity> getArticulos() {
		return getWorkspace().getEntities("articulo", null, "codigo");
	}
	
	/**
	 * Never returns null: a missing line, a missing articulo or an empty lot list all give a new
	 * empty list.
	 */
	protected List<Entity> getLotes() {
		LineaPedido linea = (LineaPedido) getSelectedEntity();
		
		if (linea!=null && linea.getArticulo()!=null && !linea.getArticulo().getLotes().isEmpty()) {
			return linea.getArticulo().getLotes();
		} else {
			return new ArrayList<Entity>();
		}
	}
	
	protected EntityMapping getEntityMapping() {
		return getWorkspace().getMapping("lineapedido");
	}
	
	/**
	 * Returns false, so the long click is not reported as consumed; when the articulo has no lots,
	 * nothing opens.
	 */
	public boolean onLongClick(View view) {
		if (!getLotes().isEmpty()) {
			Toast.makeText(this, "Seleccionar lote", Toast.LENGTH_LONG).show();
			seleccionarLote();
		}
		return false;
	}	

	protected void seleccionarLote() {
		setDivVisible(true);
		
		// A list still in the overlay (a long press opens one, and the focus it gives opens
		// another) is replaced, as onItemClick removes only the last.
		getLayoutDiv().removeView(lv);
		lv = new ListView(this);
		lv.setAdapter(getLotesAdapter());
		// The list fills the overlay div in width and height.
		getLayoutDiv().addView(lv, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The listener is set on the new list each time, since the previous list was removed from
		// the div.
		lv.setOnItemClickListener(this);
	}
	
	/**
	 * position indexes getLotes directly, which matches the cached adapter as long as the articulo
	 * has not changed since the adapter was built.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		getLayoutDiv().removeView(lv);
		setDivVisible(false);
		
		((TextView) findField("lote")).setText(((Lote) getLotes().get(position)).getLote());
	}

	/**
	 * Opens the list only when lote gains focus while empty and the articulo has lots, so
	 * returning to a filled field does not reopen it.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && !getLotes().isEmpty() && v.equals(findField("lote"))) {
			if (((TextView) findField("lote")).getText().toString().length()==0)
				seleccionarLote();
		}
	}
}
