/*
 * Edits one invoice line in a form. newEntity prefills a new line from the invoice named by the
 * intent's "master" extra, loadValues copies the entity into the fields, saveEntity copies the
 * fields back, and store validates and saves the line. actualizarLineaFactura fills price,
 * descriptions and taxes from the article, uses the client's price when there is one, and shows a
 * warning dialog when the article reports a different client tariff. When the first line of an
 * invoice matches the order machine's article, store also adds a line for each zero-weight article
 * in the order, then recalculates the invoice. The lot field opens a pick list of the article's
 * lots in the overlay, cached in lotesAdapter until saveEntity changes the article.
 */
package com.norbelia.autoventa.ui.agenda;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.norbelia.autoventa.persist.EntityUtils;
import com.norbelia.autoventa.persist.PersistenceException;
import com.norbelia.autoventa.persist.agenda.Factura;
import com.norbelia.autoventa.persist.agenda.LineaFactura;
import com.norbelia.autoventa.persist.agenda.LineaPedido;
import com.norbelia.autoventa.persist.agenda.Pedido;
import com.norbelia.autoventa.persist.stock.Articulo;
import com.norbelia.autoventa.persist.stock.Lote;
import com.norbelia.autoventa.ui.EntityPanel;
import com.norbelia.autoventa.util.text.StringFormater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineaFacturaPanel extends EntityPanel implements View.OnFocusChangeListener,
	View.OnLongClickListener, AdapterView.OnItemClickListener {

    /**
     * Built on first use from every article, ordered by code, and reused for the life of the
     * panel.
     */
    private SimpleAdapter articulosAdapter;
    private SimpleAdapter lotesAdapter;

    /**
     * The lot list currently in the overlay, kept so seleccionarLote and onItemClick can remove
     * it.
     */
    private ListView lv;

    @Override
    protected void configureFields() {
	LinearLayout layout = (LinearLayout) findViewById(R.id.layoutEntityFields);
	layout.setOrientation(LinearLayout.VERTICAL);
	layout.addView(createPickListField("articulo", getArticulosAdapter()));
	layout.addView(createField("cantidad"));
	layout.addView(createField("precio"));
	// The tariff-price field is created but hidden.
	LinearLayout precioTarifa = createField("precioTarifa");
	precioTarifa.setVisibility(View.GONE);
	layout.addView(precioTarifa);
	layout.addView(createField("lote"));
	layout.addView(createField("descripcion"));
	layout.addView(createField("descripcionpublica"));
	layout.addView(createField("iva"));
	layout.addView(createField("recargoequivalencia"));
	layout.addView(createField("descuento"));
	// Lot pick-list listeners are attached only when editing, so a read-only view never opens the
	// overlay.
	if (!isView()) {
	    findField("lote").setOnLongClickListener(this);
	    findField("lote").setOnFocusChangeListener(this);
	}
    }

    @Override
    protected Entity newEntity() {
	LineaFactura lineaFactura = (LineaFactura) super.newEntity();

	Bundle extras = getIntent().getExtras();

	// The master id must start with "factura", and the invoice id is the text after the last '|'.
	// For example, "factura|12" gives 12, and a non-numeric tail makes Integer.valueOf throw
	// NumberFormatException.
	if (extras != null && extras.getString("master") != null) {
	    String masterId = extras.getString("master");

	    if (masterId.startsWith("factura")) {
		Integer id = Integer.valueOf(masterId.substring(masterId
			.lastIndexOf('|') + 1));
		Factura factura = (Factura) getWorkspace().getEntity(
			"factura", id);
		if (factura != null) {
		    lineaFactura.setFactura(factura);
		    // Only the first line of an invoice is prefilled with the machine's article, with
		    // quantity = final reading − initial reading, each truncated to int first. For
		    // example, 1500 − 1420 gives 80.0.
		    if (factura.getLineaFacturas().size() == 0) {
			Pedido pedido = factura.getPedido();
			if (pedido != null && pedido.getMaquina() != null
				&& pedido.getMaquina().getArticulo() != null) {
			    Articulo articulo = pedido.getMaquina()
				    .getArticulo();
			    lineaFactura.setArticulo(articulo);
			    lineaFactura.setCantidad(Double.valueOf(factura
				    .getLecturaFinal().intValue()
				    - factura.getLecturaInicial().intValue()));
			    actualizarLineaFactura(lineaFactura, articulo);
			}
		    }
		} else {
		    // If the invoice is missing, the line is still returned but has no invoice.
		    mostrarMensaje("No encuentro la entidad "
			    + extras.getString("master"));
		}
	    }
	}

	return lineaFactura;
    }

    @Override
    public void saveEntity() {
	LineaFactura lineaFactura = (LineaFactura) getSelectedEntity();

	// Numeric fields go through parseStringToDouble, and text fields are copied as typed.
	lineaFactura.setCantidad(parseStringToDouble(((EditText) findField("cantidad")).getText()
		.toString()));
	lineaFactura.setPrecio(parseStringToDouble(((EditText) findField("precio")).getText()
		.toString()));
	lineaFactura.setLote(((EditText) findField("lote")).getText().toString());
	lineaFactura.setDescripcion(((EditText) findField("descripcion")).getText().toString());
	lineaFactura.setDescripcionPublica(((EditText) findField("descripcionpublica")).getText()
		.toString());
	lineaFactura.setDescuento(parseStringToDouble(((EditText) findField("descuento"))
		.getText().toString()));
	lineaFactura.setIva(parseStringToDouble(((EditText) findField("iva")).getText().toString()));
	lineaFactura.setRecargoEquivalencia(parseStringToDouble(((EditText) findField("recargoequivalencia")).getText().toString()));

	String codigo = ((AutoCompleteTextView) findField("articulo")).getText().toString();
	Articulo articulo = lineaFactura.getArticulo();
	// The article is re-resolved only when a code was typed for a line with no article, or when
	// the typed code differs from the current article's code. Otherwise the price and other values
	// typed in the form are kept.
	if ((codigo.length() > 0 && articulo == null)
		|| (articulo != null && !articulo.getCodigo().equals(codigo))) {
	    // The line resolves the code to an article. If that gives null, nothing is filled in and
	    // store later rejects the line.
	    lineaFactura.setArticulo(codigo);
	    articulo = lineaFactura.getArticulo();
	    // The lot list is the article's, so it is built again for the new one.
	    lotesAdapter = null;
	    // For a new article this overwrites the price, descriptions and taxes just read from the
	    // fields.
	    if (articulo != null)
		actualizarLineaFactura(lineaFactura, articulo);
	}
    }

    /**
     * Quantity becomes 1 only for a zero-weight article with a quantity of 0, so a quantity the
     * user typed is never replaced. The price starts as the article's list price.
     */
    private void actualizarLineaFactura(LineaFactura lineaFactura, Articulo articulo) {
	if (articulo.getPeso().doubleValue() == 0d && lineaFactura.getCantidad().doubleValue() == 0d)
	    lineaFactura.setCantidad(Double.valueOf(1));
	lineaFactura.setPrecio(articulo.getPrecio());
	lineaFactura.setDescripcion(articulo.getDescripcion());
	lineaFactura.setDescripcionPublica(articulo.getDescripcionPublica());
	lineaFactura.setIva(articulo.getIva());
	lineaFactura.setRecargoEquivalencia(articulo.getRecargoEquivalencia());
	Factura factura = lineaFactura.getFactura();
	if (factura != null && factura.getCliente() != null) {
	    Double precioTarifa = articulo.getPrecio(factura.getCliente());
	    // A client price that is null or 0 leaves the list price in place.
	    if (precioTarifa != null && precioTarifa.doubleValue() != 0d) {
		lineaFactura.setPrecio(precioTarifa);
		if (articulo.tienePrecioTarifaDiferente(factura.getCliente())) {
		    // The message shows the list price as current and the client price as previous, with
		    // the difference taken as client price minus list price. For example, 2.20 against
		    // 2.50 prints a negative 0.3.
		    Dialog dialog = new AlertDialog.Builder(this)
			    .setTitle("ATENCIÓN !!!")
			    .setMessage("LA TARIFA DE ESTE ARTÍCULO HA SUBIDO"
				    + " : PRECIO ACTUAL : "
				    + StringFormater.format(articulo.getPrecio(), "##,###.##")
				    + ", PRECIO ANTERIOR : "
				    + StringFormater.format(precioTarifa, "##,###.##")
				    + ", DIFERENCIA : "
				    + StringFormater.format(precioTarifa.doubleValue()
					    - articulo.getPrecio().doubleValue(), "##,###.##")
				    + "."
				    + " A ESTE CLIENTE NO LES ESTAS FACTURANDO A PRECIO DE TARIFA.")
			    .setCancelable(false)
			    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
				    dialog.dismiss();
				}
			    }).show();
		    // The title view exists only once show() has run, so it is looked up afterwards by the
		    // platform's "alertTitle" id name.
		    TextView tv = (TextView) dialog.findViewById(dialog.getContext().getResources()
			    .getIdentifier("android:id/alertTitle", null, null));
		    tv.setTextColor(Color.RED);
		}
	    }
	}
    }

    @Override
    public void store() throws PersistenceException {
	LineaFactura lineaFactura = (LineaFactura) getSelectedEntity();

	// Checks run in order, and the first failure aborts the save with its message.
	if (lineaFactura.getArticulo() == null)
	    throw new PersistenceException("Debe introducir artículo");
	if (lineaFactura.getCantidad().doubleValue() == 0d)
	    throw new PersistenceException("Debe introducir cantidad");
	// A lot is required, and must belong to the article, only when the line needs barcodes.
	if (lineaFactura.needCodigosBarra() && lineaFactura.getLote().length() == 0)
	    throw new PersistenceException("Debe introducir lote");
	if (lineaFactura.needCodigosBarra()
		&& !lineaFactura.getArticulo().tieneLote(lineaFactura.getLote()))
	    throw new PersistenceException("Lote erróneo");

	Factura factura = lineaFactura.getFactura();
	// Taken before super.store(), so it records whether the invoice had lines before this line was
	// saved.
	boolean nuevaFactura = factura != null && factura.getLineaFacturas().size() == 0;

	super.store();

	if (factura != null) {
	    Pedido pedido = factura.getPedido();
	    // These extra lines are added only on the invoice's first line, and only when that line's
	    // article equals the order machine's article.
	    if (nuevaFactura
		    && pedido != null
		    && pedido.getMaquina() != null
		    && EntityUtils.equals(pedido.getMaquina().getArticulo(), lineaFactura.getArticulo())) {
		for (LineaPedido lineaPedido : (List<LineaPedido>) (List) pedido.getLineaPedidos()) {
		    Articulo articulo = lineaPedido.getArticulo();
		    // Each zero-weight order line becomes an invoice line with the order's quantity,
		    // filled by actualizarLineaFactura (which can show its dialog once per line) and
		    // stored through the workspace.
		    if (articulo != null && articulo.getPeso().doubleValue() == 0d) {
			LineaFactura lf = (LineaFactura) getWorkspace().newEntity("lineafactura");
			lf.setFactura(factura);
			lf.setArticulo(articulo);
			lf.setCantidad(lineaPedido.getCantidad());
			actualizarLineaFactura(lf, articulo);
			getWorkspace().store(getEntityMapping(), lf);
		    }
		}
	    }

	    // The invoice is recalculated after every save of a line that has an invoice.
	    factura.recalculate();
	}
    }

    @Override
    protected void loadValues() {
	// Doubles are shown with toString, so 1 appears as "1.0". A line without an article clears the
	// code and description fields.
	LineaFactura lineaSalida = (LineaFactura) getSelectedEntity();
	((EditText) findField("cantidad")).setText(lineaSalida.getCantidad().toString());
	((EditText) findField("precio")).setText(lineaSalida.getPrecio().toString());
	((EditText) findField("lote")).setText(lineaSalida.getLote());
	((EditText) findField("descripcion")).setText(lineaSalida.getDescripcion());
	((EditText) findField("descripcionpublica")).setText(lineaSalida.getDescripcionPublica());
	((EditText) findField("descuento")).setText(lineaSalida.getDescuento().toString());
	((EditText) findField("iva")).setText(lineaSalida.getIva().toString());
	((EditText) findField("recargoequivalencia")).setText(lineaSalida.getRecargoEquivalencia()
		.toString());
	if (lineaSalida.getArticulo() != null) {
	    ((AutoCompleteTextView) findField("articulo")).setText(lineaSalida.getArticulo().getCodigo());
	    ((TextView) findField("articulo_description")).setText(lineaSalida.getArticulo().getDescripcion());
	} else {
	    ((AutoCompleteTextView) findField("articulo")).setText("");
	    ((TextView) findField("articulo_description")).setText("");
	}
    }

    @Override
    protected void setupFieldStatus() {
	super.setupFieldStatus();
	LineaFactura lineaFactura = (LineaFactura) getSelectedEntity();
	// Lot is editable only when the line needs barcodes. Descriptions and taxes are always
	// read-only because they come from the article.
	findField("lote").setEnabled(lineaFactura.needCodigosBarra());
	findField("lote").setFocusable(lineaFactura.needCodigosBarra());
	findField("lote").setFocusableInTouchMode(lineaFactura.needCodigosBarra());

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

    @Override
    protected void setupComponents() {
	super.setupComponents();

	LineaFactura lineaFactura = (LineaFactura) getSelectedEntity();

	// In view mode lot and price are locked. When editing, price is locked when the line has a
	// fixed selling price.
	if (isView()) {
	    findField("lote").setEnabled(false);
	    findField("precio").setEnabled(false);
	} else {
	    findField("lote").setEnabled(lineaFactura.needCodigosBarra());
	    findField("precio").setEnabled(!lineaFactura.isPrecioFijoVenta());
	}
    }

    protected SimpleAdapter getArticulosAdapter() {
	if (articulosAdapter == null) {
	    // Each row holds code, description, public description and price, in that order, bound to
	    // the four grid items.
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

    protected SimpleAdapter getLotesAdapter() {
	// Cached from the first call until saveEntity changes the article.
	if (lotesAdapter == null) {
	    String[] from = { "rowid" };
	    int[] to = { R.id.grid_item1 };
	    List<Map<String, String>> data = new ArrayList<Map<String, String>>();

	    for (Lote lote : (List<Lote>) (List) getLotes()) {
		Map<String, String> item = new HashMap<String, String>();
		item.put(from[0], lote.getLote());
		data.add(item);
	    }
	    lotesAdapter = new SimpleAdapter(this, data, R.layout.picklist_lote_row, from, to);
	}
	return lotesAdapter;
    }

    protected List<Entity> getArticulos() {
	return getWorkspace().getEntities("articulo", null, "codigo");
    }

    /**
     * Returns the current article's lots, or a new empty list when there is no line, no article or
     * no lots.
     */
    protected List<Entity> getLotes() {
	LineaFactura lineaFactura = (LineaFactura) getSelectedEntity();
	if (lineaFactura != null && lineaFactura.getArticulo() != null
		&& !lineaFactura.getArticulo().getLotes().isEmpty())
	    return lineaFactura.getArticulo().getLotes();
	return new ArrayList<Entity>();
    }

    @Override
    protected EntityMapping getEntityMapping() {
	return getWorkspace().getMapping("lineafactura");
    }

    public boolean onLongClick(View v) {
	if (!getLotes().isEmpty()) {
	    Toast.makeText(this, "Seleccionar lote", Toast.LENGTH_LONG).show();
	    seleccionarLote();
	}
	// Returning false leaves the long press unconsumed.
	return false;
    }

    /**
     * Shows the overlay with a fresh list built from the cached lot adapter.
     */
    protected void seleccionarLote() {
	setDivVisible(true);
	// A list still in the overlay (a long press opens one, and the focus it gives opens another)
	// is replaced, as onItemClick removes only the last.
	getLayoutDiv().removeView(lv);
	lv = new ListView(this);
	lv.setAdapter(getLotesAdapter());
	getLayoutDiv().addView(lv, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	lv.setOnItemClickListener(this);
    }

    /**
     * The position is looked up again in getLotes(), which matches the adapter while the article
     * is the one the adapter was built from. The chosen lot's text fills the lot field.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	getLayoutDiv().removeView(lv);
	setDivVisible(false);
	((TextView) findField("lote")).setText(((Lote) getLotes().get(position)).getLote());
    }

    public void onFocusChange(View v, boolean hasFocus) {
	// The list opens on focus only when the article has lots and the lot field is empty, so an
	// existing lot is not prompted again.
	if (hasFocus && !getLotes().isEmpty() && v.equals(findField("lote"))) {
	    if (((TextView) findField("lote")).getText().toString().length() == 0)
		seleccionarLote();
	}
    }

}
